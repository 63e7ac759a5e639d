/*
 * Runs one title search against the content server for the query passed in the intent and lists
 * the hits. The results list starts empty, is shared with the adapter, and is filled only in the
 * Retrofit callback, which then calls notifyDataSetChanged. Tapping a hit opens its link through
 * DeepLinkHandlerActivity, and a long press sends it to CopyToClipboardActivity.
 */
package net.bravazo.technews;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.bravazo.technews.Adapters.SearchResultAdapter;
import net.bravazo.technews.Entities.SearchResult;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.ConstantHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;
import net.bravazo.technews.Models.ApiResult;
import net.bravazo.technews.Models.Post;
import net.bravazo.technews.Network.GetDataService;
import net.bravazo.technews.Network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the content server's posts whose title holds the query (extra SearchManager.QUERY).
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        setTitle(query);
        List<SearchResult> results = new ArrayList<>();
        // Each row's tag holds its article link as a String; the long-click handler returns true
        // so the press does not also count as a tap.
        SearchResultAdapter adapter = new SearchResultAdapter(results,
                v -> startActivity(new Intent(this, DeepLinkHandlerActivity.class).putExtra("uri", (String) v.getTag())),
                v -> {
                    startActivity(new Intent(this, CopyToClipboardActivity.class).setData(Uri.parse((String) v.getTag())));
                    return true;
                });
        RecyclerView list = findViewById(R.id.searchResultList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Builds a title-contains filter with the query in single quotes. Backslashes are doubled
        // before quotes are escaped, so the backslash added for a quote is not doubled again:
        // O'Brien becomes title:~'O\'Brien'. A null query gives an empty quoted value.
        String filter = "title:~'" + (query == null ? "" : query.replace("\\", "\\\\").replace("'", "\\'")) + "'";
        RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class)
                .getEarlierNewsByPublishedDate(ConstantHelper.REST_KEY, ConstantHelper.REST_FIELDS,
                        ConstantHelper.REST_CLIENT_LIMIT, filter, ConstantHelper.REST_CLIENT_ORDER,
                        ConstantHelper.REST_CLIENT_INCLUDE)
                .enqueue(new Callback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                        // A missing body or post list leaves the screen with no rows and no
                        // message.
                        if (response.body() == null || response.body().getPosts() == null) return;
                        // Each result carries the article's own link; the reader fetches what it lacks.
                        for (Post p : response.body().getPosts()) {
                            // Links are built as internal "news" URLs from the slug plus a
                            // trailing slash, whatever tag the post has.
                            results.add(new SearchResult(p.getTitle(), p.getFeatureImage(),
                                    CommonHelper.generateInternalUrlByType("news", p.getSlug() + "/")));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        Toast.makeText(SearchActivity.this, R.string.MSG_MAIN_NO_INTERNET, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
