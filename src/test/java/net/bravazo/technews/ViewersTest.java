/*
 * Tests the two viewers a deep link can lead to. followLink feeds a VIEW intent to
 * DeepLinkHandlerActivity and returns what it starts: a link to another host goes to
 * ExternalLinkViewerActivity, and a content image on the site goes to ImageViewerActivity. The
 * tests then check the web view's URL, open-with and copy, the no-connection placeholder, the
 * loaded image, and that a downward swipe closes the viewer.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravazo.technews.Helpers.ConstantHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /**
     * The handler is only built and set up, never shown; where it routes is read from the shadow's
     * next started intent.
     */
    private static Intent followLink(String url) {
        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void outsideLinkLoadsInTheWebViewOpensWithAndCopiesOrShowsTheOfflineNotice() throws Exception {
        Servers.content();
        // The test expects this local address to be routed as an outside link.
        String url = "http://localhost:2368/";
        Intent next = followLink(url);
        assertEquals(ExternalLinkViewerActivity.class.getName(), next.getComponent().getClassName());
        ExternalLinkViewerActivity viewer = Robolectric.buildActivity(ExternalLinkViewerActivity.class, next).setup().visible().get();
        WebView web = viewer.findViewById(R.id.external_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        shadowOf(viewer).clickMenuItem(R.id.external_appbar_action_openwith);
        // Open-with sends the same URL on as the intent data.
        assertEquals(url, shadowOf(viewer).getNextStartedActivity().getDataString());
        viewer.findViewById(R.id.externalFab).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With no active network, a freshly built viewer for the same intent must show the
        // no-internet placeholder instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExternalLinkViewerActivity offline = Robolectric.buildActivity(ExternalLinkViewerActivity.class, next).setup().get();
        assertEquals(offline.getString(R.string.MSG_MAIN_NO_INTERNET), ((TextView) offline.findViewById(R.id.external_offline_placeholder)).getText().toString());
    }

    @Test
    public void imageLinkShowsTheImageAndASwipeDownCloses() throws Exception {
        Servers.content();
        Intent next = followLink(ConstantHelper.SITE_URL + "/content/images/phone-makers-race-5g.png");
        assertEquals(ImageViewerActivity.class.getName(), next.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, next).setup().visible().get();
        // The progress bar goes away when the image load ends, and a missing alert dialog is taken
        // to mean the load did not fail.
        assertTrue(StartTest.waitFor(() -> viewer.findViewById(R.id.imageviewerProgressBar).getVisibility() == View.GONE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageviewer_placeholder)).getDrawable());

        // The three events share one down time and move 800 pixels down with only 10 pixels of
        // sideways drift, a downward swipe that should finish the activity.
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 105, 500, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 900, 0));
        assertTrue(viewer.isFinishing());
    }
}
