package net.bravazo.technews;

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
import net.bravazo.technews.Helpers.StorageHelper;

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
        ArrayList<News> newsList = new ArrayList<>(db.GetNews(type));
        db.close();

        if (slug != null) {
            position = -1;
            for (int i = 0; i < newsList.size(); i++) {
                if (slug.equals(newsList.get(i).getSlug())) position = i;
            }
            if (position < 0) {
                Toast.makeText(this, R.string.MSG_MAIN_NO_URL_FOUND, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        boolean nightMode = !"Off".equals(CommonHelper.getStringPreference("key_settings_night_mode", "Off", this));
        boolean useAmp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_settings_use_amp", false);
        String[] classes = CommonHelper.getStringPreference(getString(R.string.config_app_article_class_list),
                CommonHelper.getFilterClassListByProvider("Techie"), this).split("~");

        ViewPager pager = findViewById(R.id.newsPager);
        pager.setAdapter(new NewsSlidePagerAdapter(getSupportFragmentManager(), newsList, nightMode, useAmp,
                InstantApps.isInstantApp(this), 100, classes));
        pager.setCurrentItem(position);
    }
}
