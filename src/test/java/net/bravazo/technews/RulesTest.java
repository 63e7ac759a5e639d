/*
 * Pins down helper rules and the content server's query handling without any screen. It covers how
 * CommonHelper tags a link by its shape, how the list filter string is built, how the server
 * treats filter, order and limit, and how StorageHelper derives the offline list from saved
 * descriptions.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.Models.ApiResult;
import net.bravazo.technews.Models.Post;
import net.bravazo.technews.Network.GetDataService;
import net.bravazo.technews.Network.RetrofitClientInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parseUrlTypesEachKindOfLink() {
        Context context = RuntimeEnvironment.getApplication();
        String site = ConstantHelper.SITE_URL;
        // Each result is a kind and a value joined by a tilde: the bare site is base, a single
        // path segment is news, a segment under techroom is techroom, a path under content keeps
        // the whole path, and another host is default with its full URL.
        assertEquals("base~" + site, CommonHelper.parseUrl(Uri.parse(site), context));
        assertEquals("news~some-post", CommonHelper.parseUrl(Uri.parse(site + "/some-post/"), context));
        assertEquals("techroom~a-review", CommonHelper.parseUrl(Uri.parse(site + "/techroom/a-review/"), context));
        assertEquals("content~/content/images/a.png", CommonHelper.parseUrl(Uri.parse(site + "/content/images/a.png"), context));
        assertEquals("default~https://elsewhere.example/x", CommonHelper.parseUrl(Uri.parse("https://elsewhere.example/x"), context));
    }

    @Test
    public void filtersAskForTheTagAndPostsBeforeTheDateInUtc() {
        // A null date gives only the tag filter. With a date, the offset time is moved to UTC and
        // quoted after published_at:<, so 10:30 at +02:00 becomes 08:30:00.
        assertEquals("tag:news", CommonHelper.getFiltersByTypeAndPublishedDate("news", null));
        assertEquals("tag:techroom+published_at:<'2019-03-20 08:30:00'",
                CommonHelper.getFiltersByTypeAndPublishedDate("techroom", "2019-03-20T10:30:00.000+02:00"));
    }

    @Test
    public void contentServerAppliesFilterOrderAndLimit() throws Exception {
        Servers.content();
        // The filter joins the tag and date part to a title match on 5g with a comma. The expected
        // list holds the three techroom posts plus the news post whose title has 5G, so the comma
        // widens the match; results come oldest first and are capped at four.
        ApiResult result = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class)
                .getEarlierNewsByPublishedDate(ConstantHelper.REST_KEY, ConstantHelper.REST_FIELDS, "4",
                        "tag:techroom+published_at:<'2019-06-01 00:00:00',title:~'5g'", "published_at asc",
                        ConstantHelper.REST_CLIENT_INCLUDE).execute().body();
        List<String> titles = new ArrayList<>();
        for (Post post : result.getPosts()) titles.add(post.getTitle() + "/" + post.getPrimaryTag().getSlug());
        assertEquals(Arrays.asList("Inside Our Review Lab/techroom", "How We Test Phone Batteries/techroom",
                "Building A Home Server/techroom", "Phone Makers Race To 5G/news"), titles);
        // With the wrong key the server answers 401 even though every other argument is null.
        assertEquals(401, RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class)
                .getEarlierNewsByPublishedDate("wrong", null, null, null, null, null).execute().code());
    }

    @Test
    public void savedDescriptionsMakeTheOfflineListAndCleaningEmptiesIt() {
        StorageHelper db = new StorageHelper(RuntimeEnvironment.getApplication());
        // InsertNews returns the new row id, cast to int for SetDescription; only this row gets a
        // description.
        int id = (int) db.InsertNews(new News(0, "A", null, null, "a", "Techie", "2019-01-01T00:00:00.000+00:00", "news", "u1"));
        db.InsertNews(new News(0, "B", null, null, "b", "Techie", "2019-01-02T00:00:00.000+00:00", "news", "u2"));
        // A row joins the offline list only once it has a description, so two fresh rows still
        // give none.
        assertTrue(db.GetNews("offline").isEmpty());
        db.SetDescription(id, "<p>saved</p>");
        assertEquals("A", db.GetNews("offline").get(0).getTitle());
        assertEquals(1, db.GetNews("offline").size());
        // Cleaning clears the descriptions but keeps the rows, so the offline list empties while
        // both stay under news.
        db.CleanAllDescriptions();
        assertTrue(db.GetNews("offline").isEmpty());
        assertEquals(2, db.GetNews("news").size());
    }
}
