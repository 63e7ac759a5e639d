/*
 * Binds TechieNotification entries to list_item_notification rows. Both the body text and the
 * whole item are tagged with the row's Integer position and share one click listener, and the body
 * also takes a long-click listener. The adapter works on the caller's list directly:
 * removeAllItems clears that list itself, while removeItem only notifies, so the caller must have
 * removed the entry already.
 */
package net.bravazo.technews.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.bravazo.technews.Entities.TechieNotification;
import net.bravazo.technews.R;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private List<TechieNotification> mDataset;
    private View.OnClickListener mMoreClickListener;
    private View.OnLongClickListener mNotificationBodyLongClickListener;

    public class NotificationViewHolder extends RecyclerView.ViewHolder{
        FrameLayout notification_item;
        ImageView notification_image;
        TextView notification_title;
        TextView notification_body;
        /**
         * Public so code outside the adapter can reach the two stacked layouts of a row.
         */
        public RelativeLayout viewBackground, viewForeground;

        NotificationViewHolder(@NonNull View itemView) {
            super(itemView);

            notification_item=itemView.findViewById(R.id.notification_item);
            notification_image=itemView.findViewById(R.id.notification_image);
            notification_title=itemView.findViewById(R.id.notification_title);
            notification_body=itemView.findViewById(R.id.notification_body);

            viewBackground=itemView.findViewById(R.id.view_background);
            viewForeground=itemView.findViewById(R.id.view_foreground);
        }
    }

    public NotificationsAdapter(List<TechieNotification> dataset,
                                View.OnClickListener moreClickListener,
                                View.OnLongClickListener notificationBodyLongClickListener){
        mDataset=dataset;
        mMoreClickListener=moreClickListener;
        mNotificationBodyLongClickListener=notificationBodyLongClickListener;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification,parent,false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.notification_title.setText(mDataset.get(position).getTitle());
        holder.notification_body.setText(mDataset.get(position).getBody());
        // The tag is the plain Integer position, unlike the "position-type" strings in the news
        // adapters.
        holder.notification_body.setTag(position);
        holder.notification_body.setOnClickListener(mMoreClickListener);
        holder.notification_body.setOnLongClickListener(mNotificationBodyLongClickListener);
        // Loads the notification's processed image, showing the round launcher icon until it
        // arrives.
        Glide.with(holder.notification_image.getContext())
                .load(mDataset.get(position).getProcessedImage())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .into(holder.notification_image);
        holder.notification_item.setTag(position);
        holder.notification_item.setOnClickListener(mMoreClickListener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {
        // getId() returns a boxed number, narrowed to int and then widened to long, so it throws
        // if the id is null.
        return mDataset.get(position).getId().intValue();
    }

    /**
     * Does not touch mDataset, so the caller removes the entry from the shared list first;
     * otherwise getItemCount would still count it.
     */
    public void removeItem(int position) {
        // notify the item removed by position
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index onward so that their position tags, which shift
        // down by one, are rewritten.
        notifyItemRangeChanged(position, mDataset.size());
    }

    public void removeAllItems() {
        // Size is saved before clearing, because after clear() it is 0 and the removal notice
        // would cover no rows.
        int size=mDataset.size();
        // Clears the list passed to the constructor, so the caller's list becomes empty too.
        mDataset.clear();
        notifyItemRangeRemoved(0, size);
    }
}
