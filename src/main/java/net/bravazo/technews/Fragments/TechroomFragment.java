/*
 * Shows articles of the techroom type in a grid. It fills the grid first from the local store, and
 * goes to the network when that store is empty, on a swipe, or when the user scrolls to the
 * bottom. onCreateView must run before onActivityCreated, because the latter sets the layout
 * manager and adapter on the RecyclerView found there. newsList is shared by the adapter, the
 * loaders and every click listener, and the listeners find their item by an index stored as a view
 * tag. Each load re-sorts the list in reverse natural order of News and notifies the adapter; the
 * save action parses an article page and stores it as the offline body.
 */
package net.bravazo.technews.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravazo.technews.Adapters.TechroomAdapter;
import net.bravazo.technews.AsyncTasks.CommonAsyncTask;
import net.bravazo.technews.AsyncTasks.DocumentParserAsyncTask;
import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Entities.NewsResult;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.R;
import net.bravazo.technews.ScreenSlidePagerActivity;

import org.jsoup.nodes.Document;

public class TechroomFragment extends Fragment {

    private TechroomAdapter adapter;

    private RecyclerView techroomRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<News> newsList;
    private StorageHelper techNewsDb;
    /**
     * Read once in onActivityCreated, so a change in settings is seen only when this fragment is
     * created again.
     */
    private boolean useAmp = false;
    /**
     * Class names handed to the document parser when saving. They come from a string preference
     * split on ~, with the Techie provider's list as the default. For example, a stored value a~b
     * gives two entries.
     */
    private String[] classes;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getContext() != null) {
            techNewsDb = new StorageHelper(getContext());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            useAmp = sharedPreferences.getBoolean("key_settings_use_amp", false);

            classes = CommonHelper.getStringPreference(getString(R.string.config_app_article_class_list), CommonHelper.getFilterClassListByProvider("Techie"), getContext()).split("~");

            // The column count comes from the screen's display metrics, so wider screens get more
            // columns.
            GridLayoutManager techRoomLayoutManager = new GridLayoutManager(getContext(), CommonHelper.calculateNoOfColumns(getResources().getDisplayMetrics()));
            techroomRecyclerView.setLayoutManager(techRoomLayoutManager);
        }

        // The list is created even without a context, and the adapter holds this same instance.
        // Adding to or clearing newsList and then calling notifyDataSetChanged is how every load
        // reaches the screen.
        newsList = new ArrayList<>();
        adapter = new TechroomAdapter(newsList, mShareClickListener, mSaveClickListener, mMoreClickListener, mCopyLinkListener);
        // Stable ids require the adapter to return the same id for an article across
        // notifyDataSetChanged calls, which lets RecyclerView keep item views when the list is
        // re-sorted.
        adapter.setHasStableIds(true);
        techroomRecyclerView.setAdapter(adapter);
        techroomRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom edge. Once the scroll has come to
                // rest there, older items are requested using the publish time of the last item
                // after the reverse sort.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && newsList != null && newsList.size() > 0 && !recyclerView.canScrollVertically(1)) {
                    refresh(newsList.get(newsList.size() - 1).getPublishedAt());
                }
            }
        });

        // Initial load from the local store; mode 0 falls back to the network when nothing is
        // stored.
        SetNews(null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_techroom, container, false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.techroom_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_blue, R.color.google_yellow, R.color.google_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(null);
            }
        });

        techroomRecyclerView = rootView.findViewById(R.id.techroom_list_recyclerview);
        techroomRecyclerView.setHasFixedSize(true);
        techroomRecyclerView.setItemViewCacheSize(15);
        techroomRecyclerView.setDrawingCacheEnabled(true);
        techroomRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        return rootView;
    }

    /**
     * A null publishedBefore asks the task for the newest items, as on a swipe. A publish time
     * asks for items older than it, as the bottom-of-list listener does. The spinner is shown
     * first and hidden only after a non-null result arrives while the fragment is still attached
     * to an activity.
     */
    private void refresh(final String publishedBefore) {
        if (mSwipeRefreshLayout != null) {
            // Show swiperefresh
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Execute the async task
        new CommonAsyncTask(getActivity(), new CommonAsyncTask.OnPostExecuteListener() {
            public void onPostExecute(NewsResult result) {
                if(result != null && getActivity() != null) {
                    if(result.getMessage() != null) {
                        // The message is shown on a view looked up in the host activity, so that
                        // activity must contain mainCoordinatorLayout.
                        Snackbar.make(getActivity().findViewById(R.id.mainCoordinatorLayout), result.getMessage(), Snackbar.LENGTH_LONG).show();
                    }

                    // Set news list
                    SetNews(result, 1);

                    // The spinner is cleared after the list has been updated, through
                    // runOnUiThread so it works whichever thread the task calls back on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mSwipeRefreshLayout != null) {
                                // Hide swiperefresh
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }, "techroom", publishedBefore).execute();
    }

    /**
     * Mode 0 replaces the list with what is stored locally. Any other mode appends the result's
     * items to what is already shown, so a load of older items extends the list instead of
     * replacing it. A null result, or a result without a list, changes nothing.
     */
    private void SetNews(final NewsResult result, final int mode) {
        if(mode == 0) {
            // Fetch data from localDB on add to array list
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                // The reload is posted to a Handler on the calling thread, so it runs after the
                // current lifecycle callback returns. An empty store triggers a network refresh
                // for the newest items; a store with items does not.
                if (newsList != null) {
                    newsList.clear();
                    newsList.addAll(techNewsDb.GetNews("techroom"));
                    Collections.sort(newsList, Collections.<News>reverseOrder());
                    adapter.notifyDataSetChanged();

                    if(newsList.size() == 0) {
                        refresh(null);
                    }
                }
                }
            });
        } else {
            // Fetch data from API and set add to array list
            if(result != null) {
                if(result.getNewsList() != null && newsList != null) {
                    newsList.addAll(result.getNewsList());
                    Collections.sort(newsList, Collections.<News>reverseOrder());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a plain-text share of the title, a blank line and the article URL. A
     * copy-to-clipboard activity is added to the chooser as an extra choice through
     * EXTRA_INITIAL_INTENTS. The item index comes from the share button's tag.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, view.getContext().getString(R.string.app_name));
            News news = newsList.get((Integer) view.getTag(R.id.news_btn_share));
            if(news != null) {
                String shareBody = news.getTitle() + "\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + news.getNakedUrl());

                Intent copyIntent = new Intent(view.getContext(), CopyToClipboardActivity.class);
                copyIntent.setData(Uri.parse(news.getNakedUrl()));

                Intent chooserIntent = Intent.createChooser(shareIntent, "Share with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { copyIntent });

                view.getContext().startActivity(chooserIntent);
            }
        }
    };

    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saving starts only for an article that has no body yet, and it needs connectivity.
            // The page URL is either the cached AMP one or the plain one, depending on useAmp.
            final int position = (Integer)view.getTag(R.id.news_btn_save);
            final News news = newsList.get(position);
            if(news != null && news.getDescription() == null) {
                if(CommonHelper.getConnectivityStatus(view.getContext())) {
                    new DocumentParserAsyncTask(useAmp ? news.getCachedAmpUrl() : news.getNakedUrl(), news.getNewsProvider(), classes, new DocumentParserAsyncTask.OnPostExecuteListener() {
                        @Override
                        public void onPostExecute(Document doc) {
                            if (doc != null && techNewsDb != null) {
                                // news was captured at click time, so the list may change during the
                                // asynchronous parse.
                                long result = techNewsDb.SetDescription(news.getId(), doc.toString());
                                // A positive result from SetDescription means the store was
                                // updated. Only then does the in-memory item get the same body, so
                                // the card shows it as saved. A zero result shows no toast at all.
                                if (result > 0) {
                                    news.setDescription(doc.toString());
                                    if(getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), "Article saved successfully!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A null document, or a store reference that is gone, shows the
                                // failure toast on the UI thread while the fragment is still
                                // attached.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Oops! Something went wrong while saving for offline.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).execute();
                } else {
                    Toast.makeText(view.getContext(), R.string.MSG_MAIN_NO_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(view.getContext(), "The article is already offline available", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On card click deep link to ScreenSlidePagerActivity
            final Intent intent = new Intent(view.getContext(), ScreenSlidePagerActivity.class);
            // The title tag must hold two parts joined by -, read as position and type, and both
            // are passed on as strings. For example, a tag 4-abc passes 4 and abc. A tag without -
            // fails on splitValue[1].
            String [] splitValue = ((String)view.getTag(R.id.news_list_title)).split("-");
            intent.putExtra("position", splitValue[0]);
            intent.putExtra("type", splitValue[1]);
            view.getContext().startActivity(intent);
        }
    };

    /**
     * Copies the title, a blank line and the plain URL, the same text the share action sends. It
     * reads the index from the share button's tag, so the long-pressed view must carry that tag.
     * Returning true consumes the long press, so no click follows.
     */
    private View.OnLongClickListener mCopyLinkListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Get selected new from newsList
            News news = newsList.get((Integer) view.getTag(R.id.news_btn_share));

            // If news is not null set it to clipboard
            if(news != null) {
                ClipboardManager clipboard = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("URL", news.getTitle() + "\n\n" + news.getNakedUrl());

                if(clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(view.getContext(), "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }
    };

    /**
     * COMPLETE reloads the local list and also fetches the newest items, LOCAL only reloads from
     * the store, and ONLINE only fetches; null or any other value reloads nothing. The local
     * reload is posted, while the fetch starts at once. Scrolling to the top does not depend on
     * the type and is skipped before the view exists.
     */
    public void scrollToTopAndRefresh(String refreshTypeUserRequested, boolean scrollToTop) {
        if (refreshTypeUserRequested != null && refreshTypeUserRequested.equals("COMPLETE")) {
            SetNews(null, 0);
            refresh(null);
        } else if (refreshTypeUserRequested != null && refreshTypeUserRequested.equals("LOCAL")) {
            SetNews(null, 0);
        } else if (refreshTypeUserRequested != null && refreshTypeUserRequested.equals("ONLINE")) {
            refresh(null);
        }

        if (scrollToTop && techroomRecyclerView != null) {
            techroomRecyclerView.smoothScrollToPosition(0);
        }
    }
}
