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

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void articleLinkOpensTheReaderAtItsSlug() throws Exception {
        Servers.content();
        new StorageHelper(RuntimeEnvironment.getApplication()).InsertNews(new News(0, "Phone Makers Race To 5G", null, null,
                "phone-makers-race-5g", "Techie", "2019-05-02T10:10:00.000+00:00", "news", "u5g"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantHelper.SITE_URL + "/phone-makers-race-5g/"));
        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, link).setup().get();
        Intent next = shadowOf(handler).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news", next.getStringExtra("type"));
        assertEquals("phone-makers-race-5g", next.getStringExtra("slug"));
        ScreenSlidePagerActivity reader = Robolectric.buildActivity(ScreenSlidePagerActivity.class, next).setup().get();
        assertFalse(reader.isFinishing());
        ViewPager pager = reader.findViewById(R.id.newsPager);
        assertEquals(1, pager.getAdapter().getCount());
        WebView web = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.detail_web_view);
        assertTrue(StartTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Phone Makers Race To 5G"));
    }

    @Test
    public void liveLinkOpensTheLiveTabAndCommunityLinkTheBrowser() {
        Intent live = shadowOf(Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantHelper.SITE_URL + "/live/"))).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(2, live.getIntExtra("page", -1));
        Intent community = shadowOf(Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/t/1"))).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://portal.example/t/1", community.getDataString());
    }
}
