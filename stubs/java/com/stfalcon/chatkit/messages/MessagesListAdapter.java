// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
// Rows are built in code: author name, text, optional image and time.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds every row in code from one vertical layout of name, text, image and time. Messages from
 * senderId look the same as others, and no date headers are inserted, unlike ChatKit, which uses
 * separate incoming and outgoing layouts and adds date header rows between days. Items are held
 * newest first, matching the reversed layout of MessagesList, so addToStart inserts at 0 and
 * addToEnd appends older messages. update and deleteById find the first item whose id equals the
 * given one, null matching null.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>(); // index 0 is the newest
    private OnMessageClickListener<MESSAGE> clickListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /** Adds the newest message at position 0, scrolling the list to it when scroll is true. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /** Appends older messages; when reverse is true the given list is reversed first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) return;
        List<MESSAGE> copy = new ArrayList<>(messages);
        if (reverse) Collections.reverse(copy);
        int start = items.size();
        items.addAll(copy);
        notifyItemRangeInserted(start, copy.size());
    }

    /** Replaces the message with the same id; returns false when there is none. */
    public boolean update(MESSAGE message) {
        int i = indexOf(message.getId());
        if (i < 0) return false;
        items.set(i, message);
        notifyItemChanged(i);
        return true;
    }

    public void deleteById(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            items.remove(i);
            notifyItemRemoved(i);
        }
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.clickListener = listener;
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            String itemId = items.get(i).getId();
            if (itemId == null ? id == null : itemId.equals(id)) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        if (recyclerView == rv) recyclerView = null;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        float dp = c.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);

        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView name = new TextView(c);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(c);
        ImageView image = new ImageView(c);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp));
        imageParams.topMargin = pad / 2;
        TextView time = new TextView(c);
        time.setTextSize(12);

        row.addView(name, wrapRow());
        row.addView(text, wrapRow());
        row.addView(image, imageParams);
        row.addView(time, wrapRow());

        final MessageHolder holder = new MessageHolder(row, name, text, image, time);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION && pos < items.size()) {
                    clickListener.onMessageClick(items.get(pos));
                }
            }
        });
        return holder;
    }

    private static LinearLayout.LayoutParams wrapRow() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        MESSAGE m = items.get(position);

        IUser user = m.getUser();
        String name = user != null ? user.getName() : null;
        holder.name.setText(name);
        holder.name.setVisibility(isEmpty(name) ? View.GONE : View.VISIBLE);

        holder.text.setText(m.getText());
        holder.text.setVisibility(isEmpty(m.getText()) ? View.GONE : View.VISIBLE);

        String url = m instanceof MessageContentType.Image
                ? ((MessageContentType.Image) m).getImageUrl() : null;
        if (url != null) {
            holder.image.setVisibility(View.VISIBLE);
            if (imageLoader != null) imageLoader.loadImage(holder.image, url, null);
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
        }

        if (m.getCreatedAt() != null) {
            holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(m.getCreatedAt()));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView name, text, time;
        final ImageView image;

        MessageHolder(View row, TextView name, TextView text, ImageView image, TextView time) {
            super(row);
            this.name = name;
            this.text = text;
            this.image = image;
            this.time = time;
        }
    }
}
