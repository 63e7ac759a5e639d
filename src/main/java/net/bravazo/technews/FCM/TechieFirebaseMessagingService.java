/*
 * Receives Firebase Cloud Messaging pushes and turns them into app actions. A data payload whose
 * "type" is "config_update" only sets the app-update boolean preference. Any other data payload is
 * mapped key by key into a TechieNotification and handed to TechieNotificationManager for display.
 * A separate notification payload is displayed from its title and body alone. The two checks are
 * independent, so a message that carries both payloads produces two displays.
 */
package net.bravazo.technews.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.bravazo.technews.Entities.TechieNotification;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.R;

public class TechieFirebaseMessagingService extends FirebaseMessagingService{

    @Override
    public void onNewToken(String token){
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if(remoteMessage.getData().size() > 0) {

            String messageType = remoteMessage.getData().get("type");

            if(messageType!=null && messageType.equals("config_update")) {
                CommonHelper.setBooleanPreference(getString(R.string.config_app_update),true,this);
            }else{
                // Every field is read by key from the data map, so an absent key becomes null, and
                // the type passed here decides the tap target in displayNotification.
                TechieNotificationManager.getInstance(getApplicationContext()).displayNotification(
                        new TechieNotification(
                                0,
                                remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"),
                                remoteMessage.getData().get("image"),
                                remoteMessage.getData().get("uuid"),
                                remoteMessage.getData().get("url"),
                                remoteMessage.getData().get("tag"),
                                remoteMessage.getData().get("published_at"),
                                remoteMessage.getData().get("type"))
                );
            }
        }

        if(remoteMessage.getNotification()!=null) {
            TechieNotificationManager.getInstance(getApplicationContext()).displayNotification(
                    new TechieNotification(
                            0,
                            remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null)
            );
        }
    }
}
