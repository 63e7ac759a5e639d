/*
 * Binds offline-saved News items to the same list_item_news layout as the online list, using the
 * same click scheme. The title, thumbnail and arrow carry a "position-offline" string under
 * R.id.news_list_title. Share carries the position under R.id.news_btn_share. The layout's save
 * button is reused as a delete button, tagged with the position under R.id.news_btn_save. The
 * item's type selects the delete button's icon. removeItem only notifies, so the caller removes
 * the entry from the shared list beforehand.
 */
package net.bravazo.technews.Adapters;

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

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ViewHolder> {

    private List<News> mDataSource;
    private View.OnClickListener mShareClickListener;
    private View.OnClickListener mDeleteClickListener;
    private View.OnClickListener mMoreClickListener;
    private View.OnLongClickListener mCopyLinkListener;

    public OfflineAdapter(List<News> dataSource,
                          View.OnClickListener shareClickListener,
                          View.OnClickListener deleteClickListener,
                          View.OnClickListener moreClickListener,
                          View.OnLongClickListener copyLinkListener){
        mDataSource=dataSource;
        mShareClickListener=shareClickListener;
        mDeleteClickListener=deleteClickListener;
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
        final News item=mDataSource.get(position);
        final boolean saverMode=PreferenceManager.getDefaultSharedPreferences(holder.thumbnail.getContext())
                .getBoolean(holder.thumbnail.getContext().getString(R.string.key_settings_data_saver),false);

        holder.title.setText(item.getTitle());
        holder.title.setOnClickListener(mMoreClickListener);
        // The literal "offline" takes the place of the item type, for example position 2 gives
        // "2-offline", so a shared listener can tell these rows apart from online ones.
        holder.title.setTag(R.id.news_list_title,position+"-offline");

        holder.time.setText(CommonHelper.getTimeAgo(item.getPublishedAt()));

        holder.thumbnail.setOnClickListener(mMoreClickListener);
        holder.thumbnail.setTag(R.id.news_list_title,position+"-offline");
        holder.thumbnail.setContentDescription(item.getTitle());

        holder.btnShare.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(holder.btnShare.getContext(),R.drawable.ic_share_black_24dp),
                null,null,null);
        holder.btnShare.setOnClickListener(mShareClickListener);
        holder.btnShare.setOnLongClickListener(mCopyLinkListener);
        holder.btnShare.setTag(R.id.news_btn_share,position);

        holder.btnMore.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(holder.btnMore.getContext(),R.drawable.ic_keyboard_arrow_right_black_24dp),
                null);
        holder.btnMore.setOnClickListener(mMoreClickListener);
        holder.btnMore.setTag(R.id.news_list_title,position+"-offline");

        // As in the online list, data-saver mode loads the processed feature image URL instead of
        // the full image.
        if(saverMode)
            Glide.with(holder.thumbnail.getContext())
                    .load(item.getProcessedFeatureImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.loading_background)
                    .into(holder.thumbnail);
        else
            Glide.with(holder.thumbnail.getContext())
                    .load(item.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.loading_background)
                    .into(holder.thumbnail);

        // The delete listener, tag and description are set for every item before the type check,
        // so each row can be deleted whatever its type.
        holder.btnDelete.setOnClickListener(mDeleteClickListener);
        // The key is R.id.news_btn_save because this button is the layout's save view.
        holder.btnDelete.setTag(R.id.news_btn_save,position);
        holder.btnDelete.setContentDescription(holder.btnDelete.getContext()
                .getString(R.string.offline_btn_delete));

        // equals is called on the type, so a null type throws here. For "news" the button is also
        // re-enabled, undoing a disabled state left from another bind.
        if(item.getType().equals("news")){
            holder.btnDelete.setText(R.string.save_offline_button_delete);
            holder.btnDelete.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnDelete.getContext(),R.drawable.ic_news_colored),
                    null,null,null);
            holder.btnDelete.setEnabled(true);

            holder.btnDelete.setContentDescription(holder.btnDelete.getContext()
                    .getString(R.string.offline_btn_delete));
        }else if(item.getType().equals("techroom")){
            holder.btnDelete.setText(R.string.save_offline_button_delete);
            holder.btnDelete.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(holder.btnDelete.getContext(),R.drawable.ic_techroom_colored),
                    null,null,null);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * Rebinds from the removed position onward so the following rows get their shifted position
     * tags.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,mDataSource.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        Chip time;
        Button btnShare,btnDelete,btnMore;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.news_list_title);
            thumbnail=itemView.findViewById(R.id.news_list_thumbnail);
            time=itemView.findViewById(R.id.news_list_time);
            btnShare=itemView.findViewById(R.id.news_btn_share);
            // Delete is looked up by the save button's id, since both adapters inflate the same
            // layout.
            btnDelete=itemView.findViewById(R.id.news_btn_save);
            btnMore=itemView.findViewById(R.id.news_btn_more);
        }
    }
}
