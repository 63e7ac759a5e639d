/*
 * Turns a list of News items into swipeable pages, one ScreenSlidePageFragment per item. Night
 * mode, AMP, instant-app, text size and the classes array are captured once in the constructor and
 * passed unchanged to every page it creates.
 */
package net.bravazo.technews.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Fragments.ScreenSlidePageFragment;

public class NewsSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Adapter that packages all the news items into a list of fragments
     * that can be swiped through
     */
    private ArrayList<News> mDataSource;
    private boolean mNightMode, mUseAMP, mIsInstantApp;
    private int mTextSize;
    private String[] mClasses;

    public NewsSlidePagerAdapter(FragmentManager fm, ArrayList<News> dataSource,
                                 boolean nightMode, boolean useAMP, boolean isInstantApp,
                                 int textSize, String[] classes) {
        super(fm);
        mDataSource = dataSource;
        mNightMode = nightMode;
        mUseAMP = useAMP;
        mIsInstantApp = isInstantApp;
        mTextSize = textSize;
        mClasses = classes;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size, so adding or removing items changes how many
        // pages can be swiped.
        return mDataSource.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The pager calls this when it needs a page. There are no setters, so a new adapter is
        // needed for different display settings.
        return ScreenSlidePageFragment.getInstance(mDataSource.get(i), mNightMode, mUseAMP,
                mIsInstantApp, mTextSize, mClasses);
    }
}
