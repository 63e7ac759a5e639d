/*
 * Fills each list_item_news row from a News item and hands clicks to listeners the caller
 * supplies, so the caller finds out which row was touched from view tags set here. The title,
 * thumbnail and arrow button all share the "more" listener and carry a "position-type" string
 * under the R.id.news_list_title key. The share button carries the bare position under
 * R.id.news_btn_share. The save button carries it under R.id.news_btn_save, but only while the
 * item has no description. Every bind re-reads the data-saver preference, so changing it affects
 * rows as they are next bound.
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

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's changes to this list show up after a notify
     * call.
     */
    private List<News> mDataSource;
    private View.OnClickListener mShareClickListener;
    private View.OnClickListener mSaveClickListener;
    private View.OnClickListener mMoreClickListener;
    private View.OnLongClickListener mCopyLinkListener;

    public NewsAdapter(List<News> newsList,
                       View.OnClickListener shareClickListener,
                       View.OnClickListener saveClickListener,
                       View.OnClickListener moreClickListener,
                       View.OnLongClickListener copyLinkListener){
        mDataSource=newsList;
        mShareClickListener=shareClickListener;
        mSaveClickListener=saveClickListener;
        mMoreClickListener=moreClickListener;
        mCopyLinkListener=copyLinkListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_news,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Marked final so the item is fixed for the whole bind; a recycled holder is fully
        // overwritten by the steps below.
        final News news=mDataSource.get(position);
        // Read on every bind, with false when the key is unset, so the image choice further down
        // follows the current setting without rebuilding the adapter.
        final boolean saverMode=PreferenceManager.getDefaultSharedPreferences(holder.thumbnail.getContext())
                .getBoolean(holder.thumbnail.getContext().getString(R.string.key_settings_data_saver),false);

        holder.title.setText(news.getTitle());
        holder.title.setOnClickListener(mMoreClickListener);
        // The tag packs the row index and item type into one string, for example position 3 with
        // type "news" gives "3-news". The listener has to split it to learn both.
        holder.title.setTag(R.id.news_list_title,position+"-"+news.getType());

        // Shows how long ago the item was published, not the timestamp itself.
        holder.time.setText(CommonHelper.getTimeAgo(news.getPublishedAt()));

        holder.thumbnail.setOnClickListener(mMoreClickListener);
        holder.thumbnail.setTag(R.id.news_list_title,position+"-"+news.getType());
        holder.thumbnail.setContentDescription(news.getTitle());

        // Icons are set again on every bind because holders are reused between rows.
        holder.btnShare.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(holder.btnShare.getContext(),R.drawable.ic_share_black_24dp),
                null,null,null);
        holder.btnShare.setOnClickListener(mShareClickListener);
        // A long press on share goes to a separate listener, which receives the same position tag
        // set below.
        holder.btnShare.setOnLongClickListener(mCopyLinkListener);
        holder.btnShare.setTag(R.id.news_btn_share,position);

        holder.btnMore.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(holder.btnMore.getContext(),R.drawable.ic_keyboard_arrow_right_black_24dp),
                null);
        holder.btnMore.setOnClickListener(mMoreClickListener);
        holder.btnMore.setTag(R.id.news_list_title,position+"-"+news.getType());

        // In data-saver mode the processed feature image URL is loaded instead of the full image
        // URL. Both paths show the same placeholder while loading.
        if(saverMode)
            Glide.with(holder.thumbnail.getContext())
                    .load(news.getProcessedFeatureImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.loading_background)
                    .into(holder.thumbnail);
        else
            Glide.with(holder.thumbnail.getContext())
                    .load(news.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.loading_background)
                    .into(holder.thumbnail);

        // An empty or null description is taken to mean the item is not stored offline yet, so the
        // button offers saving.
        if(TextUtils.isEmpty(news.getDescription())){
            holder.btnSave.setText(R.string.save_offline_button_save);
            holder.btnSave.setOnClickListener(mSaveClickListener);
            holder.btnSave.setTag(R.id.news_btn_save,position);
            holder.btnSave.setContentDescription(holder.btnSave.getContext()
                    .getString(R.string.news_btn_save));
            holder.btnSave.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnSave.getContext(), R.drawable.ic_cloud_download_black_24dp),
                    null,null,null);
            holder.btnSave.setEnabled(true);
        }else {
            holder.btnSave.setText(R.string.save_offline_button_available);
            holder.btnSave.setContentDescription(holder.btnSave.getContext()
                    .getString(R.string.save_offline_button_available_content_desc));
            holder.btnSave.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnSave.getContext(),R.drawable.ic_cloud_done_green_24dp),
                    null,null,null);
            holder.btnSave.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    @Override
    public long getItemId(int position) {
        // The item's uuid is folded into a long through its String hashCode.
        return mDataSource.get(position).getUuid().hashCode();
    }

    /**
     * Looks up the row's views once at creation so binds don't repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView thumbnail;
        Chip time;
        Button btnShare, btnSave, btnMore;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.news_list_title);
            thumbnail=itemView.findViewById(R.id.news_list_thumbnail);
            time=itemView.findViewById(R.id.news_list_time);
            btnShare=itemView.findViewById(R.id.news_btn_share);
            btnSave=itemView.findViewById(R.id.news_btn_save);
            btnMore=itemView.findViewById(R.id.news_btn_more);
        }
    }
}
