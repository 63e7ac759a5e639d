package net.bravazo.technews;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.Parse;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.tabs.TabLayout;

import net.bravazo.technews.Fragments.BottomNavigationDrawerFragment;
import net.bravazo.technews.Fragments.LiveFragment;
import net.bravazo.technews.Fragments.NewsFragment;
import net.bravazo.technews.Fragments.OfflineFragment;
import net.bravazo.technews.Fragments.TechroomFragment;

public class MainActivity extends AppCompatActivity {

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
        setSupportActionBar(bottomAppBar);
        bottomAppBar.setNavigationOnClickListener(v ->
                new BottomNavigationDrawerFragment().show(getSupportFragmentManager(), "drawer"));

        ViewPager pager = findViewById(R.id.mainViewPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1: return new TechroomFragment();
                    case 2: return new LiveFragment();
                    case 3: return new OfflineFragment();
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
        pager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }
}
