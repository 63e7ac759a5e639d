/*
 * Builds, stores and posts one system notification for each TechieNotification it is given.
 * displayNotification picks the tap intent from the notification type and wraps it in a back-stack
 * PendingIntent. It then builds the notification with an optional downloaded large icon and two
 * actions, saves the entry through StorageHelper and posts it under a time-derived id. One shared
 * instance keeps the Context from its first getInstance call.
 */
package net.bravazo.technews.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.bravazo.technews.DeepLinkHandlerActivity;
import net.bravazo.technews.Entities.TechieNotification;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.LauncherActivity;
import net.bravazo.technews.R;
import net.bravazo.technews.SettingsActivity;

class TechieNotificationManager {

    /**
     * Created lazily by getInstance, it keeps the context given on the first call from then on,
     * and contexts passed on later calls are ignored.
     */
    private static TechieNotificationManager mInstance;
    private Context mContext;

    private TechieNotificationManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The method is synchronized so that two concurrent first calls cannot both create an
     * instance.
     */
    static synchronized TechieNotificationManager getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new TechieNotificationManager(mContext);
        }
        return mInstance;
    }

    void displayNotification(TechieNotification techieNotification) {


        Intent notificationIntent = new Intent(mContext, LauncherActivity.class);
        String actionTitle = "View";

        // A null type, or any value other than the three cases, keeps the launcher intent and the
        // "View" label. "internal" and "external" both route through DeepLinkHandlerActivity with
        // the URL as the "uri" extra and differ only in the label, while "update" hands the URL to
        // whatever app handles ACTION_VIEW.
        if (techieNotification.getType() != null) {
            switch (techieNotification.getType()) {
                case "internal":
                    notificationIntent = new Intent(mContext, DeepLinkHandlerActivity.class).putExtra("uri", techieNotification.getUrl());
                    break;

                case "external":
                    notificationIntent = new Intent(mContext, DeepLinkHandlerActivity.class).putExtra("uri", techieNotification.getUrl());
                    actionTitle = "Visit";
                    break;

                case "update":
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(techieNotification.getUrl()));
                    actionTitle = "Update";
                    break;
            }
        }

        // Create synthetic back stack so when user clicks notification, he be directed to main activity of the app
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        // The notification's id is the request code, so each notification keeps the extras it
        // delivers on tap.
        int notificationId = createID();
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);


        // Building notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,mContext.getString(R.string.default_notification_channel_id))
                .setContentIntent(pendingIntent)
                .setContentTitle(techieNotification.getTitle())
                .setContentText(techieNotification.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(techieNotification.getBody()))
                .setVibrate(new long[]{100, 200, 300, 400, 300, 200, 100})
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(techieNotification.getProcessedImage() != null ? getBitmapfromUrl(techieNotification.getProcessedImage()) : BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setColorized(true)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        // From API 26 the notification channel controls the lights, so the builder value is set
        // only on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            //noinspection deprecation
            mBuilder.setLights(-5498563, 500, 1000);

        // SHOW NOTIFICATION ACTIONS
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            // MUTE NOTIFICATION ACTIONS START
            Intent notificationSettingsIntent = new Intent(mContext,SettingsActivity.class);
            // Every Mute action uses request code 0 and the same SettingsActivity intent with no
            // extras, so all of them resolve to one PendingIntent.
            PendingIntent notificationSettingsPendingIntent = PendingIntent.getActivity(mContext, 0, notificationSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Both branches add the same two actions: Mute, and the type-dependent label that
            // reuses the tap PendingIntent. The Action object form is used from API 20, and the
            // three-argument overload is used below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                NotificationCompat.Action settings = new NotificationCompat.Action(0, "Mute", notificationSettingsPendingIntent);
                NotificationCompat.Action viewInBrowser = new NotificationCompat.Action(0, actionTitle, pendingIntent);
                mBuilder.addAction(settings);
                mBuilder.addAction(viewInBrowser);
            } else {
                mBuilder.addAction(0, "Mute", notificationSettingsPendingIntent);
                mBuilder.addAction(0, actionTitle, pendingIntent);
            }
        }

        // The entry is stored before posting, so it is saved even when the NotificationManager
        // service is unavailable and nothing is shown.
        saveNotification(techieNotification);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // From API 26 a notification shows only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(mContext.getString(R.string.default_notification_channel_id),
                        mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Opens a StorageHelper for a single insert and closes it right after, so no handle outlives
     * the call.
     */
    private void saveNotification(TechieNotification techieNotification) {
        StorageHelper storageHelper = new StorageHelper(mContext);
        storageHelper.InsertNotification(techieNotification);
        storageHelper.close();
    }

    /**
     * Formats the current day of month, hour, minute and second as ddHHmmss and parses the result
     * as an int. For the 5th at 14:03:27 this gives "05140327", that is 5140327, and the largest
     * possible value, 31235959, stays within int range.
     */
    private int createID(){
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
    }

    /**
     * Downloads the image synchronously on the calling thread, decodes it and center-crops it to a
     * 96 by 96 thumbnail. Any exception is printed and yields null, which leaves the notification
     * with no large icon. The launcher-icon fallback applies only when getProcessedImage is null.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap rawImage = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return ThumbnailUtils.extractThumbnail(rawImage,96,96);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
