/*
 * Shows search results as title-and-image rows from list_item_search_result. Unlike the other
 * adapters, each row is tagged with its result's URL rather than its position, so the click and
 * long-click listeners read the target straight from the view. The list is held by reference, and
 * removeAllItems empties it in place.
 */
package net.bravazo.technews.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.bravazo.technews.Entities.SearchResult;
import net.bravazo.technews.R;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    private List<SearchResult> mDataset;
    private View.OnClickListener mMoreClickListener;
    /**
     * Attached to the whole row, not just a body text view.
     */
    private View.OnLongClickListener mSearchResultBodyLongClickListener;

    public class SearchResultViewHolder extends RecyclerView.ViewHolder{
        FrameLayout search_result_item;
        ImageView search_result_image;
        TextView search_result_title;

        SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);

            search_result_item=itemView.findViewById(R.id.search_result_item);
            search_result_image=itemView.findViewById(R.id.search_result_image);
            search_result_title=itemView.findViewById(R.id.search_result_title);
        }
    }

    public SearchResultAdapter(List<SearchResult> dataset,
                               View.OnClickListener moreClickListener,
                               View.OnLongClickListener searchResultBodyLongClickListener){
        mDataset=dataset;
        mMoreClickListener=moreClickListener;
        mSearchResultBodyLongClickListener=searchResultBodyLongClickListener;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_result,parent,false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultAdapter.SearchResultViewHolder holder, int position) {
        SearchResult currentResult=mDataset.get(position);

        holder.search_result_title.setText(currentResult.getTitle());
        // Loads the result's processed image, showing the round launcher icon until it arrives.
        Glide.with(holder.search_result_image.getContext())
                .load(currentResult.getProcessedImage())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .into(holder.search_result_image);

        // The URL is the tag, so the listeners never need a position or a lookup in the list.
        holder.search_result_item.setTag(currentResult.getUrl());
        holder.search_result_item.setOnClickListener(mMoreClickListener);
        holder.search_result_item.setOnLongClickListener(mSearchResultBodyLongClickListener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void removeAllItems(){
        // Size is taken before clear(), which empties the caller's list as well, so the removal
        // notice covers every row that was shown.
        int size=mDataset.size();
        mDataset.clear();
        notifyItemRangeRemoved(0, size);
    }
}
