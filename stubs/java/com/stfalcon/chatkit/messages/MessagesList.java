// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/** A vertical list laid out from the bottom: adapter position 0 (the newest message) is at the bottom. */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
        init(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        super.setAdapter(adapter);
    }
}
