/*
 * Writes or clears the stored description of one News row in the background, choosing the action
 * by a type string. It reports the value returned by StorageHelper.SetDescription to a listener.
 * The listener is called from doInBackground, so it runs on the worker thread, and the database
 * helper is closed right after the single update.
 */
package net.bravazo.technews.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Entities.NewsResult;
import net.bravazo.technews.Helpers.StorageHelper;

public class DatabaseAsyncTask extends AsyncTask<Void, Void, NewsResult> {

    private News mCurrentObj;
    private StorageHelper techNewsDb;
    private String mType;
    private OnPostExecuteListener mPostExecuteListener;

    public DatabaseAsyncTask(Context context, News obj, String type, OnPostExecuteListener listener) {
        this.techNewsDb = new StorageHelper(context);
        this.mPostExecuteListener = listener;
        this.mCurrentObj = obj;
        this.mType = type;
    }

    @Override
    protected NewsResult doInBackground(Void... voids) {
        // mType must not be null, since switching on a null String throws. Any value other than
        // the two cases does nothing and never calls the listener.
        switch (mType) {
            case "DELETE_DESC":
                SetDescription(null);
                break;
            case "SET_DESC":
                SetDescription(mCurrentObj.getDescription());
                break;
        }
        return null;
    }

    public interface OnPostExecuteListener {
        void onPostExecute(long rowId);
    }

    private void SetDescription(String description) {
        if (techNewsDb != null && mCurrentObj != null) {
            // Update the description in the db
            long rowId = techNewsDb.SetDescription(mCurrentObj.getId(), description);
            // Close the db connection
            techNewsDb.close();
            mPostExecuteListener.onPostExecute(rowId);
        }
    }
}
