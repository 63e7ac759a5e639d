/*
 * Shows the stored push notifications in a list where a tap opens a notification's link and a long
 * press or a sideways swipe deletes it. onCreate loads the notifications once from StorageHelper.
 * That same list feeds the adapter and is indexed by row position in open and delete, so the list
 * and the adapter must shrink together. The StorageHelper stays open for the activity's life and
 * is closed in onDestroy.
 */
package net.bravazo.technews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.bravazo.technews.Adapters.NotificationsAdapter;
import net.bravazo.technews.Entities.TechieNotification;
import net.bravazo.technews.Helpers.StorageHelper;

public class NotificationsActivity extends AppCompatActivity {

    private StorageHelper storageHelper;
    private List<TechieNotification> notifications;
    private NotificationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        storageHelper = new StorageHelper(this);
        notifications = storageHelper.GetNotifications();
        // Each row view carries its adapter position as an Integer tag. The click opens that
        // notification, and the long click deletes it and returns true, so the press is consumed
        // and no click follows.
        adapter = new NotificationsAdapter(notifications,
                v -> open(notifications.get((Integer) v.getTag())),
                v -> {
                    delete((Integer) v.getTag());
                    return true;
                });

        RecyclerView list = findViewById(R.id.notificationsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Zero drag flags and left-or-right swipe flags mean rows cannot be reordered, and a swipe
        // in either direction deletes the row.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                delete(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(list);
    }

    /**
     * Opens what the notification's own tap opens, by its type; one without a link opens nothing.
     */
    private void open(TechieNotification notification) {
        if (notification.getUrl() == null || notification.getType() == null) return;
        switch (notification.getType()) {
            case "internal":
            case "external":
                startActivity(new Intent(this, DeepLinkHandlerActivity.class).putExtra("uri", notification.getUrl()));
                break;
            case "update":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getUrl())));
                break;
        }
    }

    /**
     * Removes the entry from the in-memory list first, because the removed object supplies the id
     * for the storage delete, then tells the adapter to drop the same position.
     */
    private void delete(int position) {
        storageHelper.DeleteNotification(notifications.remove(position).getId());
        adapter.removeItem(position);
    }

    @Override
    protected void onDestroy() {
        storageHelper.close();
        super.onDestroy();
    }
}
