/*
 * Binds a list of News items to rows inflated from list_item_news, filling a title, a
 * relative-time chip, a thumbnail, and share, save and more buttons for each row. The adapter
 * handles no clicks itself. It attaches the four listeners passed in, and it tags each view so a
 * listener can find the item the view belongs to. The title, thumbnail and more button share one
 * tag key that holds "position-type", while the share and save buttons hold only the position. The
 * save button's text, icon and enabled state depend on whether the item already has a stored
 * description.
 */
package net.bravazo.technews.Adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;

import java.util.List;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.R;

public class TechroomAdapter extends RecyclerView.Adapter<TechroomAdapter.ViewHolder> {

    /**
     * The list is held by reference, and both item count and ids read it directly, so any change
     * to it must be followed by a RecyclerView notify call.
     */
    private List<News> mDataSource;
    private View.OnClickListener mShareClickListener;
    private View.OnClickListener mSaveClickListener;
    /**
     * This one listener serves the title, the thumbnail and the more button alike, while the
     * long-press listener goes only on the share button.
     */
    private View.OnClickListener mMoreClickListener;
    private View.OnLongClickListener mCopyLinkListener;

    public TechroomAdapter(List<News> dataSet, View.OnClickListener shareListener, View.OnClickListener saveListener, View.OnClickListener moreListener, View.OnLongClickListener copyLinkListener) {
        mDataSource = dataSet;
        mShareClickListener = shareListener;
        mSaveClickListener = saveListener;
        mMoreClickListener = moreListener;
        mCopyLinkListener = copyLinkListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself, and the parent is passed
        // so the XML layout params still apply.
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_news, viewGroup, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News currentObj = mDataSource.get(position);
        holder.title.setText(currentObj.getTitle());
        // The listener gets a tag such as "3-Techie" for the fourth item whose type is Techie,
        // stored under the news_list_title key on all three clickable views.
        holder.title.setOnClickListener(mMoreClickListener);
        holder.title.setTag(R.id.news_list_title, position + "-" + currentObj.getType()); // Sending in the "position" of news object and the "type" for later retrieval

        holder.time.setText(CommonHelper.getTimeAgo(currentObj.getPublishedAt()));

        holder.thumbnail.setOnClickListener(mMoreClickListener);
        holder.thumbnail.setTag(R.id.news_list_title, position + "-" + currentObj.getType()); // Sending in the "position" of news object and the "type" for later retrieval
        holder.thumbnail.setContentDescription(currentObj.getTitle()); // For screen readers

        // Icons are set on every bind, and AppCompatResources lets vector drawables load on older
        // API levels; the share icon goes in the left slot.
        holder.btnShare.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(holder.btnShare.getContext(), R.drawable.ic_share_black_24dp), null, null, null);
        holder.btnShare.setOnClickListener(mShareClickListener);
        holder.btnShare.setOnLongClickListener(mCopyLinkListener);
        // Unlike the "position-type" string, this tag is an Integer, so the share and copy
        // listeners must cast it rather than split it.
        holder.btnShare.setTag(R.id.news_btn_share, position); // Sending in the "position" of news object

        // The arrow goes in the right-hand slot, after the text, while the share and save icons
        // sit on the left.
        holder.btnMore.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(holder.btnMore.getContext(), R.drawable.ic_keyboard_arrow_right_black_24dp), null);
        holder.btnMore.setOnClickListener(mMoreClickListener);
        holder.btnMore.setTag(R.id.news_list_title, position + "-" + currentObj.getType()); // Sending in the "position" of news object and the "type" for later retrieval

        // The data saver setting is read on every bind, so a change takes effect as rows are
        // rebound, and it counts as off when unset.
        boolean isSavingData = PreferenceManager.getDefaultSharedPreferences(holder.thumbnail.getContext())
                .getBoolean(holder.thumbnail.getContext().getString(R.string.key_settings_data_saver), false);

        // With data saver on, the processed feature image URL is loaded instead of the full image
        // URL. Both paths crop to fill and show loading_background until the image arrives.
        if (isSavingData) {
            Glide.with(holder.thumbnail.getContext()).load(currentObj.getProcessedFeatureImageUrl()).centerCrop()
                    .placeholder(R.drawable.loading_background).into(holder.thumbnail);
        } else {
            Glide.with(holder.thumbnail.getContext()).load(currentObj.getImageUrl()).centerCrop()
                    .placeholder(R.drawable.loading_background).into(holder.thumbnail);
        }

        // A null or empty description means no offline copy exists yet.
        if (TextUtils.isEmpty(currentObj.getDescription())) {
            // Article not downloaded

            holder.btnSave.setText(R.string.save_offline_button_save);
            holder.btnSave.setOnClickListener(mSaveClickListener);
            holder.btnSave.setTag(R.id.news_btn_save, position); // Sending in the "position" of news object
            holder.btnSave.setContentDescription(holder.btnSave.getContext().getString(R.string.news_btn_save)); // For screen readers
            holder.btnSave.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnSave.getContext(), R.drawable.ic_cloud_download_black_24dp),
                    null, null, null);
            // Re-enabling is needed because holders are recycled, and a row last bound to a
            // downloaded item would otherwise stay disabled.
            holder.btnSave.setEnabled(true);
        } else {
            // Article already downloaded

            holder.btnSave.setText(R.string.save_offline_button_available);
            holder.btnSave.setContentDescription(holder.btnSave.getContext().getString(R.string.save_offline_button_available_content_desc)); // For screen readers
            holder.btnSave.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnSave.getContext(), R.drawable.ic_cloud_done_green_24dp),
                    null, null, null);
            // A recycled button may still carry the listener and tag from an earlier bind, and
            // disabling it keeps them from firing.
            holder.btnSave.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the uuid string, so two uuids with equal hashes get the same id.
        // RecyclerView consults it only when stable ids are enabled.
        return mDataSource.get(position).getUuid().hashCode();
    }

    /**
     * Looks up each child view once per inflated row so that binding does not repeat findViewById.
     * The time view is a Material Chip.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        Chip time;
        Button btnShare;
        Button btnSave;
        Button btnMore;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_list_title);
            thumbnail = itemView.findViewById(R.id.news_list_thumbnail);
            time = itemView.findViewById(R.id.news_list_time);
            btnShare = itemView.findViewById(R.id.news_btn_share);
            btnSave = itemView.findViewById(R.id.news_btn_save);
            btnMore = itemView.findViewById(R.id.news_btn_more);
        }
    }
}
