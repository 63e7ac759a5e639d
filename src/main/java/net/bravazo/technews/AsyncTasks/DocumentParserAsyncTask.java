/*
 * Downloads an article page with Jsoup, strips unwanted elements and passes the resulting Document
 * to a listener from the worker thread. Elements are removed by every class name given, and pages
 * from the "Techie" provider also lose their #header and #article-comments elements. A null URL
 * skips everything, including the listener call.
 */
package net.bravazo.technews.AsyncTasks;

import android.os.AsyncTask;

import java.io.IOException;

import net.bravazo.technews.Helpers.ConstantHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DocumentParserAsyncTask extends AsyncTask<Void, Void, Void> {

    private String mNewsUrl;
    private String mNewsProvider;
    /**
     * The array must be non-null, because its length is read whenever the URL is set. An empty
     * array removes no classes.
     */
    private String[] mClasses;
    private Document document;
    private OnPostExecuteListener mPostExecuteListener;

    public DocumentParserAsyncTask(String newsUrl, String provider, String[] classesToBeDestroyed, OnPostExecuteListener listener) {
        mNewsUrl = newsUrl;
        mNewsProvider = provider;
        mPostExecuteListener = listener;
        mClasses = classesToBeDestroyed;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mNewsUrl != null) {
            try {
                // An IOException leaves document null. In that case nothing is stripped and the
                // listener gets null.
                document = Jsoup.connect(mNewsUrl).userAgent(ConstantHelper.AppUserAgent).get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Every given class name is removed.
            if (mClasses.length > 0) {
                for (String c : mClasses) {
                    if (document != null && document.getElementsByClass(c) != null) {
                        document.getElementsByClass(c).remove();
                    }
                }
            }

            // The provider is compared only when a document exists, so it must be non-null in that
            // case. Removing an empty selection does nothing.
            if (document != null && mNewsProvider.equals("Techie")) {
                if (document.select("#header") != null) {
                    document.select("#header").remove();
                }
                if (document.select("#article-comments") != null) {
                    document.select("#article-comments").remove();
                }
            }

            // This runs on the background thread, so a listener that touches views must switch to
            // the main thread itself.
            mPostExecuteListener.onPostExecute(document);
        }

        return null;
    }

    public interface OnPostExecuteListener {
        void onPostExecute(Document doc);
    }
}
