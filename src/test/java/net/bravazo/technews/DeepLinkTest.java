/*
 * Checks how site links move through DeepLinkHandlerActivity under Robolectric. Article links must
 * reach ScreenSlidePagerActivity, which either fetches an unstored post from the content server
 * prepared by Servers.content() or reports that no link was found. The live page and outside links
 * are routed elsewhere.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Starts the handler with a site link, asserts that its next started activity is the reader,
     * and builds the reader from that same intent so its extras are exactly what the handler sent.
     */
    private static ScreenSlidePagerActivity follow(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantHelper.SITE_URL + path));
        Intent next = shadowOf(Robolectric.buildActivity(DeepLinkHandlerActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenSlidePagerActivity.class, next).setup().get();
    }

    @Test
    public void articleLinkNotStoredIsFetchedAndOpensTheReader() throws Exception {
        Servers.content();
        ScreenSlidePagerActivity reader = follow("/phone-makers-race-5g/");
        ViewPager pager = reader.findViewById(R.id.newsPager);
        // The adapter is set only after the asynchronous fetch, so the test waits for it before
        // checking that the activity was not finished.
        assertTrue(StartTest.waitFor(() -> pager.getAdapter() != null));
        assertFalse(reader.isFinishing());
        assertEquals(1, pager.getAdapter().getCount());
        // The post is found in storage under type "news", the type the reader reloaded after
        // storing it.
        assertEquals("Phone Makers Race To 5G", new StorageHelper(reader).GetNews("news").get(0).getTitle());
        // Instantiates page 0's fragment to reach its web view, then waits until HTML containing
        // the title has been loaded into it.
        WebView web = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.detail_web_view);
        assertTrue(StartTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Phone Makers Race To 5G"));
    }

    @Test
    public void articleLinkTheServerDoesNotKnowSaysNoLinkFound() throws Exception {
        Servers.content();
        ScreenSlidePagerActivity reader = follow("/no-such-article/");
        // An unknown slug makes notFound show its toast and finish the reader.
        assertTrue(StartTest.waitFor(reader::isFinishing));
        assertEquals("No link found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveLinkOpensTheLiveTabAndCommunityLinkTheBrowser() {
        Intent live = shadowOf(Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantHelper.SITE_URL + "/live/"))).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), live.getComponent().getClassName());
        // The live path opens MainActivity at page 2, the live tab; a link on another host is
        // passed on as a plain ACTION_VIEW with the same data.
        assertEquals(2, live.getIntExtra("page", -1));
        Intent community = shadowOf(Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/t/1"))).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://portal.example/t/1", community.getDataString());
    }
}
