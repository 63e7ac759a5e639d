/*
 * Loads earlier news of one type from the REST API, stores each post in the local database and
 * hands the newly stored items to a listener. doInBackground only checks connectivity and enqueues
 * the Retrofit call, so it returns at once and its null result goes unused. The listener is the
 * only way results leave the task. A single NewsResult created in the constructor carries either
 * the list of stored items or a message. With no connection, the message is posted to the main
 * looper rather than delivered from the worker thread.
 */
package net.bravazo.technews.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Entities.NewsResult;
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

public class CommonAsyncTask extends AsyncTask<Void, Void, NewsResult> {

    private Context currentContext;
    private OnPostExecuteListener mPostExecuteListener;
    private ArrayList<News> newsList;
    private StorageHelper techNewsDb;
    private String mType;
    private String mPublishedDate;
    /**
     * All three outcomes share this object. A message is set only on the empty and failure paths,
     * so a successful result has a list and no message.
     */
    private NewsResult result;

    public CommonAsyncTask(Context context, OnPostExecuteListener listener, String type, String publishedDate) {
        currentContext = context;
        mPostExecuteListener = listener;
        mType = type;
        mPublishedDate = publishedDate;
        result = new NewsResult();
    }

    @Override
    protected NewsResult doInBackground(Void... voids) {
        // enqueue returns immediately, so this worker thread finishes before any response arrives.
        GetNewsFromApi(currentContext);
        return null;
    }

    private void GetNewsFromApi(Context context) {
        newsList = new ArrayList<>();
        // The helper is created on the worker thread but used later inside the Retrofit callback.
        techNewsDb = new StorageHelper(context);

        if (CommonHelper.getConnectivityStatus(context)) {

            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // The filter string is built from mType and mPublishedDate, while key, fields, limit,
            // order and include all come from ConstantHelper.
            Call<ApiResult> call = service.getEarlierNewsByPublishedDate(ConstantHelper.REST_KEY,
                    ConstantHelper.REST_FIELDS,
                    ConstantHelper.REST_CLIENT_LIMIT,
                    CommonHelper.getFiltersByTypeAndPublishedDate(mType, mPublishedDate),
                    ConstantHelper.REST_CLIENT_ORDER,
                    ConstantHelper.REST_CLIENT_INCLUDE);
            call.enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                    // A null body and an empty post list are both treated as having no more
                    // records.
                    if (response.body() != null && response.body().getPosts().size() > 0) {
                        for (Post p : response.body().getPosts()) {
                            // The description starts as null, which the adapter reads as not saved
                            // offline. The provider is fixed as "Techie", and the category falls
                            // back to "news" when a post has no primary tag. The 0 id is replaced
                            // once the row is inserted.
                            News news = new News(0, p.getTitle(), null, p.getFeatureImage(), p.getSlug(),
                                    "Techie",
                                    p.getPublishedAt(), (p.getPrimaryTag() != null) ? p.getPrimaryTag().getSlug() : "news",
                                    p.getUuid());
                            long insertedId = techNewsDb.InsertNews(news);
                            // Only posts whose insert returns a positive row id are kept. If every
                            // insert fails, the listener gets an empty list and no message.
                            if (insertedId > 0) {
                                news.setId((int) insertedId);
                                newsList.add(news);
                            }
                        }

                        // Set the ArrayList to NewsResult OBJ
                        result.setNewsList(newsList);

                        mPostExecuteListener.onPostExecute(result);

                    } else {
                        // Query execution OK but no records found

                        result.setMessage("Well... Sadly, it seems that's all we have for now.");
                        mPostExecuteListener.onPostExecute(result);
                    }
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                    // Query execution has failed

                    result.setMessage("Something went wrong... Please try later!");
                    // Network errors and unparsable responses end here, with a generic message and
                    // no list.
                    mPostExecuteListener.onPostExecute(result);
                }
            });
        } else {
            // No internet connection

            // Handed to the main thread, where Retrofit delivers the online results too.
            result.setMessage("Oops! It appears that you don't have an active internet connection.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mPostExecuteListener.onPostExecute(result);
                }
            });
        }
    }

    /**
     * The caller implements this listener, and it receives the shared NewsResult once per run of
     * the task.
     */
    public interface OnPostExecuteListener {
        void onPostExecute(NewsResult result);
    }
}
