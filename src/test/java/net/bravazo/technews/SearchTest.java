/*
 * Follows a search from the app bar through to the results and their two gestures. Submitting a
 * query starts SearchActivity, whose list is filled from the content server. A tap goes through
 * DeepLinkHandlerActivity into the reader. A long press starts CopyToClipboardActivity, which puts
 * the link on the clipboard and finishes.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void queryFromTheAppBarListsMatchingPostsThatOpenAndCopy() throws Exception {
        Servers.content();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Toolbar bar = main.findViewById(R.id.bottomAppBar);
        ((SearchView) bar.getMenu().findItem(R.id.main_appbar_action_search).getActionView()).setQuery("test phone", true);
        // setQuery with submit set to true fires the query listener, which the test expects to
        // start SearchActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, next).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.searchResultList);
        assertTrue(StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Of the server's posts, exactly one is expected to match this query.
        assertEquals(1, list.getAdapter().getItemCount());
        // The list has no real window size here, so it is measured and laid out by hand before
        // getChildAt can return a row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("How We Test Phone Batteries", ((TextView) list.getChildAt(0).findViewById(R.id.search_result_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConstantHelper.SITE_URL + "/how-we-test-phone-batteries/", open.getStringExtra("uri"));
        // The row's uri extra goes to the deep-link handler, whose next started intent opens the
        // reader; the pager adapter is set later, so the test polls for it.
        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, open).setup().get();
        ScreenSlidePagerActivity reader = Robolectric.buildActivity(ScreenSlidePagerActivity.class, shadowOf(handler).getNextStartedActivity()).setup().get();
        assertTrue(StartTest.waitFor(() -> ((ViewPager) reader.findViewById(R.id.newsPager)).getAdapter() != null));
        assertFalse(reader.isFinishing());

        // The same row is long-pressed, so the copied text must equal the link opened above.
        assertTrue(list.getChildAt(0).performLongClick());
        Intent copy = shadowOf(screen).getNextStartedActivity();
        assertEquals(CopyToClipboardActivity.class.getName(), copy.getComponent().getClassName());
        CopyToClipboardActivity copier = Robolectric.buildActivity(CopyToClipboardActivity.class, copy).setup().get();
        assertTrue(copier.isFinishing());
        assertEquals(open.getStringExtra("uri"), ((ClipboardManager) copier.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
