/*
 * Lists the articles saved for offline reading in a grid, reloading them from storage under the
 * "offline" key on start, on pull-to-refresh or when asked from outside. onCreateView finds the
 * swipe layout, placeholder text and RecyclerView, and onActivityCreated then attaches the grid
 * and adapter and loads the list. newsList is the single list shared by the adapter and the click
 * handlers, and a placeholder text is shown while it is empty. Cards can be shared, copied, opened
 * in the pager or deleted, and a delete removes the article from storage before removing it from
 * the list.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravazo.technews.Adapters.OfflineAdapter;
import net.bravazo.technews.AsyncTasks.DatabaseAsyncTask;
import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.R;
import net.bravazo.technews.ScreenSlidePagerActivity;

public class OfflineFragment extends Fragment {
    private RecyclerView offlineRecyclerView;
    private OfflineAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView offlinePlaceholder;
    private StorageHelper techNewsDb;
    /**
     * Shared with the adapter by reference, and null until onActivityCreated.
     */
    private List<News> newsList;

    public OfflineFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so offlineRecyclerView and the placeholder have already
        // been found.
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            techNewsDb = new StorageHelper(getContext());

            //Grid
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), CommonHelper.calculateNoOfColumns(getResources().getDisplayMetrics()));

            //Attach the grid layout to the RecyclerView
            offlineRecyclerView.setLayoutManager(layoutManager);
        }

        //Init News
        newsList = new ArrayList<>();
        adapter = new OfflineAdapter(newsList, mShareClickListener, mDeleteClickListener, mMoreClickListener, mCopyLinkListener);
        offlineRecyclerView.setAdapter(adapter);

        // Fills the list only after the adapter is attached, so notifyDataSetChanged has something
        // to update.
        SetNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_offline, container, false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.offline_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_blue, R.color.google_yellow, R.color.google_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //Set-up the help text
        offlinePlaceholder = rootView.findViewById(R.id.offline_offline_placeholder);

        //Setup the recycler VerticalView
        offlineRecyclerView = rootView.findViewById(R.id.offline_list_recyclerview);

        //Add a fixed size
        offlineRecyclerView.setHasFixedSize(true);

        return rootView;
    }

    /**
     * SetNews only posts the reload, so the spinner is switched off before the posted reload runs
     * rather than after it.
     */
    private void refresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        SetNews();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posted to a Handler on the current thread's looper, so the storage read runs after the
     * current callback returns. Both branches notify the adapter, so the cleared list is shown
     * even when storage returns no articles.
     */
    private void SetNews() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (newsList != null) {
                    newsList.clear();
                    newsList.addAll(techNewsDb.GetNews("offline"));

                    // The placeholder is toggled by whether storage returned any articles, and
                    // sorting is needed only when it did.
                    if (newsList.size() > 0) {
                        Collections.sort(newsList, Collections.<News>reverseOrder());
                        adapter.notifyDataSetChanged();
                        hidePlaceholder();
                    } else {
                        adapter.notifyDataSetChanged();
                        showPlaceholder();
                    }
                }
            }
        });
    }

    /**
     * Scrolls first, then reloads from storage.
     */
    public void scrollToTopAndRefresh() {
        if (offlineRecyclerView != null) {
            offlineRecyclerView.smoothScrollToPosition(0);
        }

        refresh();
    }

    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getString(R.string.app_name));

            // The share button's tag holds the adapter position used to index newsList.
            final News news = newsList.get((Integer) v.getTag(R.id.news_btn_share));
            if (news != null) {
                String shareMessage = news.getTitle() + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage + news.getNakedUrl());

                Intent copyIntent = new Intent(v.getContext(), CopyToClipboardActivity.class);
                copyIntent.setData(Uri.parse(news.getNakedUrl()));

                Intent chooser = Intent.createChooser(intent, "Share with");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{copyIntent});
                v.getContext().startActivity(chooser);
            }
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The position is read from the tag under the save id, which this adapter's delete
            // button carries; it is captured at click time and reused after the task finishes.
            final int newsPos = (Integer) v.getTag(R.id.news_btn_save);
            final News news = newsList.get(newsPos);
            if (news != null) {
                // The "DELETE_DESC" task works on this article in storage, and its listener
                // receives the number of rows affected.
                new DatabaseAsyncTask(v.getContext(), news, "DELETE_DESC", new DatabaseAsyncTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(long noOfRowsDeleted) {
                        // Only a positive count removes the article from the list, so a failed
                        // delete keeps the card and shows an error toast.
                        if (noOfRowsDeleted > 0) {
                            newsList.remove(newsPos);

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tells the adapter about the removal at the same
                                        // position; the placeholder appears once the last article
                                        // is gone.
                                        adapter.removeItem(newsPos);
                                        Toast.makeText(getActivity(), "Article deleted successfully!", Toast.LENGTH_SHORT).show();

                                        if (newsList.size() == 0) {
                                            showPlaceholder();
                                        }
                                    }
                                });
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Oops! Something went wrong while deleting the article.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
                ).execute();
            }
        }
    };

    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ScreenSlidePagerActivity.class);

            // The tag is a position-type string, split on "-" into the two extras passed to the
            // pager activity.
            String idsPassed = (String) v.getTag(R.id.news_list_title);
            String items[] = idsPassed.split("-");
            intent.putExtra("position", items[0]);
            intent.putExtra("type", items[1]);

            v.getContext().startActivity(intent);
        }
    };

    private View.OnLongClickListener mCopyLinkListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            News news = newsList.get((Integer) v.getTag(R.id.news_btn_share));

            if (news != null) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("URL", news.getTitle() + "\n\n" + news.getNakedUrl());

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Reveals the help text used when no saved articles exist.
     */
    private void showPlaceholder() {
        offlinePlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the layout space the text took, leaving it to the list.
     */
    private void hidePlaceholder() {
        offlinePlaceholder.setVisibility(View.GONE);
    }
}
