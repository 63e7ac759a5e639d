/*
 * Shows the "news" articles from local storage in a grid, fetches more from the network on
 * pull-to-refresh or when the list is scrolled to the bottom, and lets each card be shared,
 * copied, opened or saved for offline reading. onCreateView wires up the swipe layout and
 * RecyclerView, then onActivityCreated reads preferences, attaches the grid and adapter and loads
 * the stored list. newsList is the single list that the adapter, the scroll listener and every
 * click handler read. SetNews refills or extends it, and each change is followed by a reverse sort
 * and notifyDataSetChanged. Click handlers find their article through the adapter position stored
 * in the view's tag.
 */
package net.bravazo.technews.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravazo.technews.Adapters.NewsAdapter;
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

public class NewsFragment extends Fragment {
    private RecyclerView newsRecyclerView;
    private NewsAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StorageHelper techNewsDb;
    /**
     * Shared with the adapter by reference, so changes made here appear after
     * notifyDataSetChanged; it stays null until onActivityCreated, and SetNews and the scroll
     * listener check for that.
     */
    private List<News> newsList;
    /**
     * Read from the "key_settings_use_amp" preference; when true, saving an article parses its
     * cached AMP URL instead of its plain URL.
     */
    private boolean useAmp = false;
    /**
     * Filter class list passed to DocumentParserAsyncTask, read from a preference as one string
     * and split on "~"; when the preference is unset, the default comes from CommonHelper for the
     * "Techie" provider.
     */
    private String[] classes;

    public NewsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so newsRecyclerView has already been found; without a
        // context, the storage helper, preferences and layout manager are left unset.
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            techNewsDb = new StorageHelper(getContext());
            useAmp = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("key_settings_use_amp", false);

            classes = CommonHelper.getStringPreference(getString(R.string.config_app_article_class_list),
                    CommonHelper.getFilterClassListByProvider("Techie"),
                    getContext()
            ).split("~");

            //Grid
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), CommonHelper.calculateNoOfColumns(getResources().getDisplayMetrics()));

            //Attach the grid layout to the RecyclerView
            newsRecyclerView.setLayoutManager(layoutManager);
        }

        //Init News
        newsList = new ArrayList<>();
        // The adapter holds newsList itself, so later loads only change the list and notify the
        // adapter instead of replacing it.
        adapter = new NewsAdapter(newsList, mShareClickListener, mSaveClickListener, mMoreClickListener, mCopyLinkListener);
        // Stable ids let RecyclerView match existing item views by id on notifyDataSetChanged,
        // which relies on the adapter's getItemId.
        adapter.setHasStableIds(true);
        newsRecyclerView.setAdapter(adapter);
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // There is nothing to page from while the list is missing or empty.
                if (!(newsList != null && newsList.size() > 0)) {
                    return;
                }

                // canScrollVertically(1) is false once the bottom is reached; the load starts once
                // the scroll has come to rest. The last item after the reverse sort supplies the
                // date passed on as maxDate.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    refresh(newsList.get(newsList.size() - 1).getPublishedAt());
                }
            }
        });

        // Shows the stored articles first; SetNews goes online only if storage returns none.
        SetNews(null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.news_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_blue, R.color.google_yellow, R.color.google_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A null maxDate asks for the newest articles rather than a page older than a
                // given date.
                refresh(null);
            }
        });

        //Setup the recycler VerticalView
        newsRecyclerView = rootView.findViewById(R.id.news_list_recyclerview);

        //Add a fixed size
        newsRecyclerView.setHasFixedSize(true);
        // Keeps up to 15 off-screen item views bound, so scrolling back to them does not rebind
        // them.
        newsRecyclerView.setItemViewCacheSize(15);//To speed up scroll
        newsRecyclerView.setDrawingCacheEnabled(true);
        newsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        return rootView;
    }

    /**
     * maxDate is null for a full refresh and is the last item's published date when paging. The
     * spinner is hidden again only when a non-null result arrives while the fragment still has an
     * activity.
     */
    private void refresh(String maxDate) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        new CommonAsyncTask(getActivity(), new CommonAsyncTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute(NewsResult result) {
                if (result != null && getActivity() != null) {
                    // The message is shown in addition to merging the result, not instead of it.
                    if (result.getMessage() != null) {
                        Snackbar.make(getActivity().findViewById(R.id.mainCoordinatorLayout),
                                result.getMessage(),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                    // Appends the fetched articles; the reverse sort inside SetNews then orders
                    // them together with the existing ones.
                    SetNews(result, 1);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }, "news", maxDate).execute();
    }

    /**
     * A fromType of 0 reloads the list from storage, and any other value appends the result's
     * articles. The storage path is posted to a Handler on the current thread's looper, so it runs
     * after the current callback returns, for example after onActivityCreated has finished.
     */
    private void SetNews(NewsResult result, int fromType) {
        if (fromType == 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    if (newsList != null) {
                        newsList.clear();
                        newsList.addAll(techNewsDb.GetNews("news"));

                        // Reverse of the natural order of News, so the item that the scroll
                        // listener reads last is the one that compares lowest.
                        Collections.sort(newsList, Collections.<News>reverseOrder());
                        adapter.notifyDataSetChanged();

                        // An empty store triggers a network fetch, whose result is later merged
                        // through the other branch.
                        if (newsList.size() == 0) {
                            if (getActivity() != null) {
                                refresh(null);
                            }
                        }
                    }
                }
            });
        } else {
            // A null result, or a result without a list, leaves both the list and the adapter
            // untouched.
            if (result != null) {
                if (result.getNewsList() != null && newsList != null) {
                    newsList.addAll(result.getNewsList());

                    Collections.sort(newsList, Collections.<News>reverseOrder());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A dataSource of "COMPLETE" reloads storage and then fetches online, "LOCAL" only reloads
     * storage, and "ONLINE" only fetches; null or any other value loads nothing. The scroll to the
     * top still happens whenever it is requested and the view exists.
     */
    public void scrollToTopAndRefresh(String dataSource, boolean scrollToTop) {
        if (dataSource != null && dataSource.equals("COMPLETE")) {
            SetNews(null, 0);
            refresh(null);

        } else if (dataSource != null && dataSource.equals("LOCAL")) {
            SetNews(null, 0);

        } else if (dataSource != null && dataSource.equals("ONLINE")) {
            refresh(null);
        }

        if (scrollToTop && newsRecyclerView != null) {
            newsRecyclerView.smoothScrollToPosition(0);
        }
    }

    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getString(R.string.app_name));

            // The share button's tag holds its adapter position as an Integer, used here as an
            // index into newsList.
            final News news = newsList.get((Integer) v.getTag(R.id.news_btn_share));
            if (news != null) {
                // The shared text is the title, a blank line, then the plain URL.
                String shareMessage = news.getTitle() + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage + news.getNakedUrl());

                // Added as an extra entry in the chooser, with the URL as its intent data, so the
                // link can also be copied from there.
                Intent copyIntent = new Intent(v.getContext(), CopyToClipboardActivity.class);
                copyIntent.setData(Uri.parse(news.getNakedUrl()));

                Intent chooser = Intent.createChooser(intent, "Share with");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{copyIntent});
                v.getContext().startActivity(chooser);
            }
        }
    };

    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final int newsPos = (Integer) v.getTag(R.id.news_btn_save);
            final News news = newsList.get(newsPos);
            // A non-null description marks an article as already saved, so only unsaved articles
            // are downloaded.
            if (news != null && news.getDescription() == null) {
                if (CommonHelper.getConnectivityStatus(v.getContext())) { //Internet
                    // Parses the AMP or plain page, depending on useAmp, with the provider and
                    // filter classes; the parsed document's HTML then becomes the stored
                    // description.
                    new DocumentParserAsyncTask(
                            useAmp ? news.getCachedAmpUrl() : news.getNakedUrl(),
                            news.getNewsProvider(),
                            classes,
                            new DocumentParserAsyncTask.OnPostExecuteListener() {
                                @Override
                                public void onPostExecute(Document document) {
                                    // A failed parse or a missing storage helper only shows a
                                    // failure toast.
                                    if (document == null || techNewsDb == null) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "Oops! Something went wrong while saving for offline.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        return;
                                    }

                                    // Only a positive row count from storage updates the in-memory
                                    // article, which keeps it in step with the database; a count
                                    // of zero shows nothing.
                                    if (techNewsDb.SetDescription(news.getId(), document.toString()) > 0) {
                                        news.setDescription(document.toString());

                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Rebinds all cards so they read the updated
                                                    // description.
                                                    adapter.notifyDataSetChanged();
                                                    Toast.makeText(getActivity(), "Article saved successfully!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                    ).execute();

                } else { //No Internet
                    Toast.makeText(v.getContext(), R.string.MSG_MAIN_NO_INTERNET, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(v.getContext(), "The article is already offline available", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ScreenSlidePagerActivity.class);

            // The title's tag is a string of the form position-type, split on "-"; both parts are
            // passed to the pager activity as string extras.
            String idsPassed = (String) v.getTag(R.id.news_list_title);
            String items[] = idsPassed.split("-");
            intent.putExtra("position", items[0]);
            intent.putExtra("type", items[1]);

            v.getContext().startActivity(intent);
        }
    };

    private View.OnLongClickListener mCopyLinkListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            // Uses the same share-button tag index as the share listener.
            News news = newsList.get((Integer) v.getTag(R.id.news_btn_share));

            if (news != null) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("URL", news.getTitle() + "\n\n" + news.getNakedUrl());

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            // Returning true consumes the long press, so a normal click is not delivered as well.
            return true;
        }
    };
}
