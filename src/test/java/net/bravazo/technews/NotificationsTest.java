/*
 * Follows push messages from TechieFirebaseMessagingService to the system notification, to
 * storage, and through NotificationsActivity, where a tap opens the link and a long press deletes
 * it. A second test checks that a config_update message only sets a preference, which the next
 * MainActivity start turns into a one-time snackbar pointing at the store.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import net.bravazo.technews.FCM.TechieFirebaseMessagingService;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void pushIsShownStoredListedOpenedAndDeleted() throws Exception {
        Servers.content();
        String url = ConstantHelper.SITE_URL + "/phone-makers-race-5g/";
        // The message data carries title, body, type "internal" and the article url, the same
        // fields NotificationsActivity later opens.
        Robolectric.setupService(TechieFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "5G is here").addData("body", "Phone makers race").addData("type", "internal")
                .addData("url", url).build());
        Context app = RuntimeEnvironment.getApplication();
        // The first notification posted has the message title, a large icon, and a tap intent for
        // DeepLinkHandlerActivity with the url as its uri extra.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("5G is here", shadowOf(shown).getContentTitle().toString());
        assertNotNull(shown.getLargeIcon());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkHandlerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("uri"));
        Thread.sleep(1000);
        Robolectric.setupService(TechieFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Later").addData("body", "Another").addData("type", "internal")
                .addData("url", ConstantHelper.SITE_URL + "/tablet-sales-slip/").build());
        // After a second message, the first notification's tap intent still holds its own url, so
        // each notification keeps a separate intent.
        assertEquals(url, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("uri"));
        // Deletes the stored notification listed first; the remaining row is "5G is here", so the
        // list comes newest first.
        new StorageHelper(app).DeleteNotification(new StorageHelper(app).GetNotifications().get(0).getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app bar notifications item starts NotificationsActivity, and the test builds the
        // screen from that intent.
        shadowOf(main).clickMenuItem(R.id.main_appbar_action_notifications);
        Intent next = shadowOf(main).getNextStartedActivity();
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, next).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.notificationsList);
        list.measure(0, 0);
        // Laid out so the list's child views exist before they are read and clicked.
        list.layout(0, 0, 1080, 1920);
        assertEquals("5G is here", ((TextView) list.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.notification_body).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeepLinkHandlerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("uri"));

        // The long press returns true and removes the row from both the adapter and storage.
        assertTrue(list.getChildAt(0).findViewById(R.id.notification_body).performLongClick());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, new StorageHelper(app).GetNotifications().size());

        // A message without type or url is still stored, and tapping it starts nothing because
        // open returns early.
        Robolectric.setupService(TechieFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "Hello").addData("body", "A plain message").build());
        NotificationsActivity plain = Robolectric.buildActivity(NotificationsActivity.class).setup().visible().get();
        RecyclerView plainList = plain.findViewById(R.id.notificationsList);
        plainList.measure(0, 0);
        plainList.layout(0, 0, 1080, 1920);
        plainList.getChildAt(0).findViewById(R.id.notification_body).performClick();
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void appUpdateMessageIsToldOnceAtTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(TechieFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("type", "config_update").build());
        // The update message sets the config_app_update flag and is not stored as a notification.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.config_app_update), false));
        assertEquals(0, new StorageHelper(app).GetNotifications().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The next start shows the snackbar; its action opens the store's market URL and clears
        // the flag, so the notice appears only once.
        assertEquals("A new version of the app is out", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals("market://details?id=net.bravazo.technews", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.config_app_update), false));
    }
}
