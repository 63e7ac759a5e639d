/*
 * Tests the live tab of MainActivity, which reads its event from Parse config and lists that
 * event's LivePosts. It runs against a Parse server prepared by Servers.parse() and driven over
 * its REST API by Servers.parseRest. Each test that changes server state puts it back in a finally
 * block, so later tests start from the same config and posts.
 */
package net.bravazo.technews;

import static net.bravazo.technews.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Prepares both servers and opens MainActivity at page 2, the live tab.
     */
    private static MainActivity liveTab() throws Exception {
        Servers.content();
        Servers.parse();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 2);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    @Test
    public void liveTabShowsTheHistoryThenPostsSavedWhileOpenAndOpensAnImage() throws Exception {
        MainActivity main = liveTab();
        RecyclerView list = main.findViewById(R.id.livePostList);
        // The event starts with 3 posts, which the list must show before anything changes.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        Thread.sleep(1000);

        // The new post points at the config's current_event, so it belongs to the event the tab is
        // showing.
        String event = new JSONObject(Servers.parseRest("GET", "/config", null)).getJSONObject("params").getString("current_event");
        String id = new JSONObject(Servers.parseRest("POST", "/classes/LivePosts",
                "{\"body\":\"The new phone is on stage now.\",\"image\":\"\",\"event\":{\"__type\":\"Pointer\",\"className\":\"LiveEvents\",\"objectId\":\"" + event + "\"}}")).getString("objectId");
        try {
            // A post saved while the tab is open must appear without a reload; it is deleted in
            // finally even if the wait fails.
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));
        } finally {
            Servers.parseRest("DELETE", "/classes/LivePosts/" + id, null);
        }
        // Dropping back to 3 rows shows that deletions reach the open list too.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));

        list.measure(0, 0);
        // Measured and laid out at 1080 by 1920 so the rows get view holders that can be clicked.
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 3; i++) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Of the three rows clicked, the started activity taken first must be the image viewer,
        // with a uri ending in the live image path.
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("uri").endsWith("/content/images/live-1.png"));
    }

    @Test
    public void liveTabShowsTheNoticeWithoutAnEventAndRetryFindsOne() throws Exception {
        Servers.parse();
        // With live_event_available false, the tab must show its overlay and the no-event notice;
        // turning it back on and tapping check hides the overlay.
        Servers.parseRest("PUT", "/config", "{\"params\":{\"live_event_available\":false}}");
        try {
            MainActivity main = liveTab();
            View overlay = main.findViewById(R.id.live_placeholder);
            TextView notice = main.findViewById(R.id.live_placeholder_text);
            assertTrue(waitFor(() -> "No live event right now. Check back soon!".equals(notice.getText().toString())));
            assertEquals(View.VISIBLE, overlay.getVisibility());

            Servers.parseRest("PUT", "/config", "{\"params\":{\"live_event_available\":true}}");
            main.findViewById(R.id.live_placeholder_check).performClick();
            assertTrue(waitFor(() -> overlay.getVisibility() == View.GONE));
        } finally {
            Servers.parseRest("PUT", "/config", "{\"params\":{\"live_event_available\":true}}");
        }
    }

    @Test
    public void liveTabShowsTheRetryWhenTheConfigCannotBeFetched() throws Exception {
        Servers.parse();
        // MainActivity is created once before the static fields of the Parse request classes are
        // read and replaced.
        Robolectric.buildActivity(MainActivity.class).create();
        Class<?> command = Class.forName("com.parse.ParseRESTCommand");
        Class<?> request = Class.forName("com.parse.ParseRequest");
        URL server = ReflectionHelpers.getStaticField(command, "server");
        long delay = ReflectionHelpers.callStaticMethod(request, "getDefaultInitialRetryDelay");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so Parse requests to that URL fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            ReflectionHelpers.setStaticField(command, "server", new URL("http://127.0.0.1:" + closed.getLocalPort() + "/parse/"));
        }
        // A 1 ms initial retry delay makes the failing config fetch give up quickly; the saved
        // server and delay are restored in finally.
        ReflectionHelpers.callStaticMethod(request, "setDefaultInitialRetryDelay", ClassParameter.from(long.class, 1L));
        try {
            MainActivity main = liveTab();
            View overlay = main.findViewById(R.id.live_placeholder);
            // Hidden progress with the overlay still shown is the retry state; restoring the
            // server and tapping check then hides the overlay.
            assertTrue(waitFor(() -> main.findViewById(R.id.live_placeholder_progress).getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, overlay.getVisibility());

            ReflectionHelpers.setStaticField(command, "server", server);
            main.findViewById(R.id.live_placeholder_check).performClick();
            assertTrue(waitFor(() -> overlay.getVisibility() == View.GONE));
        } finally {
            ReflectionHelpers.setStaticField(command, "server", server);
            ReflectionHelpers.callStaticMethod(request, "setDefaultInitialRetryDelay", ClassParameter.from(long.class, delay));
        }
    }
}
