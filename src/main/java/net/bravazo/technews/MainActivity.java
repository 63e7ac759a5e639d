/*
 * Sets up the main screen. It initializes Parse for the live feed, installs the bottom app bar as
 * the action bar with a drawer button, and pages four fragments under tabs. The adapter, the TABS
 * titles and the reselect handler all rely on the same position order: News, Techroom, Live,
 * Offline. The starting tab comes from the "page" extra, a pending update flag shows a snackbar,
 * and the menu opens search and notifications.
 */
package net.bravazo.technews;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.parse.Parse;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import net.bravazo.technews.Fragments.BottomNavigationDrawerFragment;
import net.bravazo.technews.Fragments.LiveFragment;
import net.bravazo.technews.Fragments.NewsFragment;
import net.bravazo.technews.Fragments.OfflineFragment;
import net.bravazo.technews.Fragments.TechroomFragment;
import net.bravazo.technews.Helpers.CommonHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * The order here must match getItem, since the tab titles and the page count both come from
     * this array.
     */
    private static final String[] TABS = {"News", "Techroom", "Live", "Offline"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The live feed's Parse server (servers/parse) on this machine, as the settings name it;
        // a second call is ignored by Parse.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url)).build());
        setContentView(R.layout.activity_main);

        BottomAppBar bottomAppBar = findViewById(R.id.bottomAppBar);
        // Making the bottom bar the action bar is what lets onCreateOptionsMenu inflate its menu
        // into it.
        setSupportActionBar(bottomAppBar);
        bottomAppBar.setNavigationOnClickListener(v ->
                new BottomNavigationDrawerFragment().show(getSupportFragmentManager(), "drawer"));

        ViewPager pager = findViewById(R.id.mainViewPager);
        // With this behavior only the visible page's fragment is resumed, while the others stay
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1: return new TechroomFragment();
                    case 2: return new LiveFragment();
                    case 3: return new OfflineFragment();
                    // Position 0 and any unexpected position both give the news list.
                    default: return new NewsFragment();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        TabLayout tabs = findViewById(R.id.mainTabs);
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting a tab scrolls the shown list to the top and reloads it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                // id>:<position>", so this finds the fragment of the reselected tab. A page not
                // yet created gives null, and the live tab matches none of the branches, so in
                // both cases nothing happens.
                Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + tab.getPosition());
                if (shown instanceof NewsFragment) ((NewsFragment) shown).scrollToTopAndRefresh("COMPLETE", true);
                else if (shown instanceof TechroomFragment) ((TechroomFragment) shown).scrollToTopAndRefresh("COMPLETE", true);
                else if (shown instanceof OfflineFragment) ((OfflineFragment) shown).scrollToTopAndRefresh();
            }
        });
        // The starting page comes from the "page" extra and is 0 (News) when the extra is absent.
        pager.setCurrentItem(getIntent().getIntExtra("page", 0));

        // Set by a "config_update" message: tells once that a new version is out.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.config_app_update), false)) {
            Snackbar.make(findViewById(R.id.mainCoordinatorLayout), R.string.MSG_MAIN_APP_UPDATE, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.MSG_MAIN_APP_UPDATE_ACTION, v -> startActivity(CommonHelper.rateApplication(this)))
                    .show();
            // The flag is cleared right after the snackbar is shown, even if the user dismisses it
            // unread.
            CommonHelper.setBooleanPreference(getString(R.string.config_app_update), false, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_appbar_actions, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.main_appbar_action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes to SearchActivity under SearchManager.QUERY; returning true stops
                // the view's own search handling.
                startActivity(new Intent(MainActivity.this, SearchActivity.class).putExtra(SearchManager.QUERY, query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default behavior, so nothing is searched
                // until the query is submitted.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_appbar_action_notifications) {
            startActivity(new Intent(this, NotificationsActivity.class));
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
