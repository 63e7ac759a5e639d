/*
 * Drives the path from the news list into the article reader, against the local content server and
 * with night mode on. It taps a row's more button and hands the started intent to the pager
 * activity. It then waits until the article WebView has been given HTML, and checks the base URL,
 * the dark body class and that the listed page sections were stripped. After that it tries the
 * share button, a link no app can open, and the Back control that closes the reader.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.bravazo.technews.Helpers.ConstantHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void rowOpensTheArticleParsedWithoutTheRemovedPartsInNightMode() throws Exception {
        Servers.content();
        // commit, not apply, so the value is written before any activity below is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_settings_night_mode", "On").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.news_list_recyclerview);
        assertTrue(StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Position 1 is the second row; the test expects that index to travel as the string extra
        // "position" and to become the pager's current item.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_btn_more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("position"));

        ScreenSlidePagerActivity reader = Robolectric.buildActivity(ScreenSlidePagerActivity.class, next).setup().visible().get();
        ViewPager pager = reader.findViewById(R.id.newsPager);
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem on a position the pager already holds gives back the existing fragment,
        // so this is the view on screen.
        View article = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        WebView web = article.findViewById(R.id.detail_web_view);
        // The HTML arrives only after the article is fetched, so waitFor polls until the shadow
        // has recorded a loadDataWithBaseURL call; a time-out gives null and fails at the next
        // line.
        ShadowWebView.LoadDataWithBaseURL page = StartTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals(ConstantHelper.SITE_URL + "/phone-makers-race-5g/", page.baseUrl);
        assertTrue(page.data.contains("Phone Makers Race To 5G"));
        assertTrue(page.data.contains("<body class=\"dark\">"));
        for (String removed : new String[]{"read-next", "subscribe-form", "post-full-comments", "site header", "article-comments"})
            assertFalse(removed, page.data.contains(removed));

        article.findViewById(R.id.news_detail_fab).performClick();
        // The share button starts a chooser, so the share intent itself is wrapped in
        // EXTRA_INTENT; its text is the title, a blank line, then the article URL.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Phone Makers Race To 5G\n\n" + ConstantHelper.SITE_URL + "/phone-makers-race-5g/", share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, Robolectric throws when startActivity finds no matching
        // activity, so the unknown scheme fails and the toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unknown:article"));
        assertEquals("Oh snap! It seems you do not have an app to open this link.", ShadowToast.getTextOfLatestToast());

        ArrayList<View> back = new ArrayList<>();
        // The Back control is found by its content description rather than by id.
        article.findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(reader.isFinishing());
    }
}
