/*
 * Opens the article reader: a ViewPager over the stored news of one type, started at a given
 * position or at the article whose slug came from a link. If a linked slug is not in storage,
 * fetchPost asks the content server for that one post, stores it, reloads the list for the post's
 * type and shows it. When nothing is found, it shows a toast and finishes instead. showNews reads
 * the night-mode, AMP and article-class preferences and hands them with the list to
 * NewsSlidePagerAdapter.
 */
package net.bravazo.technews;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.instantapps.InstantApps;

import java.util.ArrayList;

import net.bravazo.technews.Adapters.NewsSlidePagerAdapter;
import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.Models.ApiResult;
import net.bravazo.technews.Models.Post;
import net.bravazo.technews.Network.GetDataService;
import net.bravazo.technews.Network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenSlidePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        // Extras are strings: position, type ("news", "techroom" or "offline") and, from a link, slug.
        String type = getIntent().getStringExtra("type");
        String slug = getIntent().getStringExtra("slug");
        int position = Integer.parseInt(getIntent().getStringExtra("position"));

        StorageHelper db = new StorageHelper(this);
        // The list is copied and the helper closed at once, so the pager works only on this copy.
        ArrayList<News> newsList = new ArrayList<>(db.GetNews(type));
        db.close();

        // A slug overrides the position extra: for example, a slug stored at index 3 of this
        // type's list opens page 3.
        if (slug != null) {
            position = indexOfSlug(newsList, slug);
            // A post not stored yet is fetched from the content server and stored under its tag.
            if (position < 0) {
                fetchPost(slug);
                return;
            }
        }
        showNews(newsList, position);
    }

    /**
     * Linear search by exact slug that returns the first match, or -1, which callers treat as not
     * stored.
     */
    private static int indexOfSlug(ArrayList<News> newsList, String slug) {
        for (int i = 0; i < newsList.size(); i++) {
            if (slug.equals(newsList.get(i).getSlug())) return i;
        }
        return -1;
    }

    private void fetchPost(String slug) {
        RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class)
                .getEarlierNewsByPublishedDate(ConstantHelper.REST_KEY, ConstantHelper.REST_FIELDS,
                        ConstantHelper.REST_CLIENT_LIMIT, "slug:" + slug, ConstantHelper.REST_CLIENT_ORDER,
                        ConstantHelper.REST_CLIENT_INCLUDE)
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        if (response.body() == null || response.body().getPosts() == null
                                || response.body().getPosts().isEmpty()) {
                            runOnUiThread(() -> notFound());
                            return;
                        }
                        Post p = response.body().getPosts().get(0);
                        // The post is stored under its primary tag's slug, or under "news" when it
                        // has none, and the list is reloaded for that same type so the new row can
                        // be found in it.
                        String type = (p.getPrimaryTag() != null) ? p.getPrimaryTag().getSlug() : "news";
                        StorageHelper db = new StorageHelper(ScreenSlidePagerActivity.this);
                        // The row is built from the fetched post with id 0, a null description and
                        // the fixed provider "Techie".
                        db.InsertNews(new News(0, p.getTitle(), null, p.getFeatureImage(), p.getSlug(),
                                "Techie", p.getPublishedAt(), type, p.getUuid()));
                        ArrayList<News> newsList = new ArrayList<>(db.GetNews(type));
                        db.close();
                        // Looked up again because the row's place in the reloaded list depends on
                        // the stored order; -1 here still ends in notFound.
                        int position = indexOfSlug(newsList, slug);
                        runOnUiThread(() -> {
                            if (position < 0) notFound();
                            else showNews(newsList, position);
                        });
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        runOnUiThread(() -> notFound());
                    }
                });
    }

    /**
     * Every failure path of the link lookup ends here with a short toast and finish, so no empty
     * reader stays open.
     */
    private void notFound() {
        Toast.makeText(this, R.string.MSG_MAIN_NO_URL_FOUND, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showNews(ArrayList<News> newsList, int position) {
        // "System" and "Auto" follow the configuration that AppCompatDelegate has applied.
        String night = CommonHelper.getStringPreference("key_settings_night_mode", "Off", this);
        // For example, "On" gives true and "Off" gives false; any other value is true only when
        // the current uiMode has its night bits set to UI_MODE_NIGHT_YES.
        boolean nightMode = "On".equals(night) || (!"Off".equals(night)
                && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        boolean useAmp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_settings_use_amp", false);
        // The stored article class list, or the provider default, is one string split on "~", so
        // "a~b" becomes two entries.
        String[] classes = CommonHelper.getStringPreference(getString(R.string.config_app_article_class_list),
                CommonHelper.getFilterClassListByProvider("Techie"), this).split("~");

        ViewPager pager = findViewById(R.id.newsPager);
        pager.setAdapter(new NewsSlidePagerAdapter(getSupportFragmentManager(), newsList, nightMode, useAmp,
                InstantApps.isInstantApp(this), 100, classes));
        // Set after the adapter so the position refers to the new list's pages.
        pager.setCurrentItem(position);
    }
}
