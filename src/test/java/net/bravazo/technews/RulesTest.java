package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parseUrlTypesEachKindOfLink() {
        Context context = RuntimeEnvironment.getApplication();
        String site = ConstantHelper.SITE_URL;
        assertEquals("base~" + site, CommonHelper.parseUrl(Uri.parse(site), context));
        assertEquals("news~some-post", CommonHelper.parseUrl(Uri.parse(site + "/some-post/"), context));
        assertEquals("techroom~a-review", CommonHelper.parseUrl(Uri.parse(site + "/techroom/a-review/"), context));
        assertEquals("content~/content/images/a.png", CommonHelper.parseUrl(Uri.parse(site + "/content/images/a.png"), context));
        assertEquals("default~https://elsewhere.example/x", CommonHelper.parseUrl(Uri.parse("https://elsewhere.example/x"), context));
    }

    @Test
    public void savedDescriptionsMakeTheOfflineListAndCleaningEmptiesIt() {
        StorageHelper db = new StorageHelper(RuntimeEnvironment.getApplication());
        int id = (int) db.InsertNews(new News(0, "A", null, null, "a", "Techie", "2019-01-01T00:00:00.000+00:00", "news", "u1"));
        db.InsertNews(new News(0, "B", null, null, "b", "Techie", "2019-01-02T00:00:00.000+00:00", "news", "u2"));
        assertTrue(db.GetNews("offline").isEmpty());
        db.SetDescription(id, "<p>saved</p>");
        assertEquals("A", db.GetNews("offline").get(0).getTitle());
        assertEquals(1, db.GetNews("offline").size());
        db.CleanAllDescriptions();
        assertTrue(db.GetNews("offline").isEmpty());
        assertEquals(2, db.GetNews("news").size());
    }
}
