/*
 * Exercises MainActivity's news, techroom and offline tabs under Robolectric, against the content
 * server prepared by Servers.content() and the local StorageHelper database. Covers paging at the
 * end of the list, pull to refresh, reloading on tab reselect, saving a row for offline reading,
 * and delivery of the offline task's result on the main thread.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import net.bravazo.technews.AsyncTasks.CommonAsyncTask;
import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Opens MainActivity on the given tab index and waits until the list's adapter has rows; in
     * these tests 0 is news, 1 techroom and 3 offline.
     */
    private static RecyclerView filledList(int page, int listId) throws Exception {
        Servers.content();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", page)).setup().visible().get();
        RecyclerView list = main.findViewById(listId);
        assertTrue(StartTest.waitFor(() -> list.getAdapter().getItemCount() > 0));
        return list;
    }

    /**
     * Needs the row to be bound, which is why callers scroll to it and idle the main looper first.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.news_list_title)).getText().toString();
    }

    @Test
    public void newsScrolledToTheEndLoadsEarlierPostsAndPullToRefreshRepeatsNone() throws Exception {
        RecyclerView list = filledList(0, R.id.news_list_recyclerview);
        // The first page holds 15 posts; reaching the last one, index 14, loads 2 earlier posts
        // for 17 in all.
        assertEquals(15, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(14);
        // Steps the main looper through 100 frames of 16 ms so the smooth scroll actually runs to
        // the end.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(StartTest.waitFor(() -> list.getAdapter().getItemCount() == 17));
        list.scrollToPosition(16);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tablet Sales Slip Again", title(list, 16));

        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // Feeds a drag state straight to the list's first scroll listener and checks that this
        // alone does not start a refresh.
        ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(list, "mScrollListeners").get(0)
                .onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        assertFalse(pull.isRefreshing());
        // The refresh listener is called directly; the count afterwards is still 17, so refreshed
        // posts are not added twice.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        assertTrue(StartTest.waitFor(() -> !pull.isRefreshing()));
        assertEquals(17, list.getAdapter().getItemCount());
    }

    @Test
    public void reselectingTheNewsTabReloadsItAndAFailedSaveSaysSo() throws Exception {
        RecyclerView list = filledList(0, R.id.news_list_recyclerview);
        // A row written straight to storage shows up only after reselecting the news tab reloads
        // from storage, making 16 rows.
        new StorageHelper(RuntimeEnvironment.getApplication()).InsertNews(new News(0, "Stored Elsewhere", null, null,
                "stored-elsewhere", "Techie", "2017-01-01T00:00:00.000+00:00", "news", "u-stored"));
        ((TabLayout) list.getRootView().findViewById(R.id.mainTabs)).getTabAt(0).select();
        assertTrue(StartTest.waitFor(() -> list.getAdapter().getItemCount() == 16));

        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stored Elsewhere", title(list, 15));
        // Saving this row for offline must end in the failure toast.
        list.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.news_btn_save).performClick();
        assertTrue(StartTest.waitFor(() -> "Oops! Something went wrong while saving for offline.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void offlineTabEmptiedInStorageShowsNoRowsAfterAPull() throws Exception {
        StorageHelper db = new StorageHelper(RuntimeEnvironment.getApplication());
        // InsertNews returns the new row id, cast to int for SetDescription; a row with a
        // description is what the offline tab lists.
        db.SetDescription((int) db.InsertNews(new News(0, "A", null, null, "a", "Techie", "2019-01-01T00:00:00.000+00:00", "news", "ua")), "<p>a</p>");
        RecyclerView offline = filledList(3, R.id.offline_list_recyclerview);
        // Clears every description in storage while the tab is open; after a pull and 100 ms of
        // looper time, no row views remain.
        db.CleanAllDescriptions();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(offline.getParent(), "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, offline.getChildCount());
    }

    @Test
    public void offlineLoadReportsOnTheMainThread() throws Exception {
        // With no active network, the task's result must still reach the callback on the main
        // looper and carry a message.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        boolean[] onMain = new boolean[1];
        new CommonAsyncTask(RuntimeEnvironment.getApplication(), result -> onMain[0] = Looper.myLooper() == Looper.getMainLooper() && result.getMessage() != null, "news", null).execute();
        assertTrue(StartTest.waitFor(() -> onMain[0]));
    }

    @Test
    public void techroomTabListsTechroomPosts() throws Exception {
        RecyclerView list = filledList(1, R.id.techroom_list_recyclerview);
        // The techroom tab lists 5 posts with this title first.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Our Favourite Desk Gadgets", title(list, 0));
    }

    @Test
    public void rowSharesAndSavesForOfflineWhichTheOfflineTabOpensAndDeletes() throws Exception {
        RecyclerView list = filledList(0, R.id.news_list_recyclerview);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.news_btn_share).performClick();
        // The share button starts a chooser; the real share intent sits in its EXTRA_INTENT, and
        // its text ends with the post's path.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/open-source-licence-debate/"));

        List<Runnable> held = new ArrayList<>();
        // Background tasks are held instead of run, so the save is still pending while a newer row
        // is inserted and the tab reloaded, moving the saved post off row 0.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        row.findViewById(R.id.news_btn_save).performClick();
        StorageHelper db = new StorageHelper(RuntimeEnvironment.getApplication());
        db.InsertNews(new News(0, "Newer", null, null, "newer", "Techie", "2030-01-01T00:00:00.000+00:00", "news", "u-newer"));
        ((TabLayout) list.getRootView().findViewById(R.id.mainTabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Newer", title(list, 0));
        // Running the held tasks and restoring the executor lets the save finish; it must store
        // the post clicked earlier, with a description holding the article markup.
        held.forEach(Runnable::run);
        ShadowPausedAsyncTask.reset();
        assertTrue(StartTest.waitFor(() -> db.GetNews("offline").size() == 1));
        assertTrue(db.GetNews("offline").get(0).getDescription().contains("post-full-title"));

        RecyclerView offline = filledList(3, R.id.offline_list_recyclerview);
        assertEquals("Open Source Licence Debate Heats Up", title(offline, 0));
        // In the offline tab, a title tap opens the reader with type "offline", and the save
        // button removes the row and its stored copy.
        offline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_list_title).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("offline", open.getStringExtra("type"));
        offline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_btn_save).performClick();
        assertTrue(StartTest.waitFor(() -> offline.getAdapter().getItemCount() == 0));
        assertEquals(0, db.GetNews("offline").size());
    }
}
