/*
 * Row for a received text message: ChatItem.show fills time, name and avatar, then calls bind,
 * which only puts the message text into tvContent.
 */
package com.rallato.app.view;

import android.content.Context;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * A text message received.
 */
@EViewGroup(R.layout.list_item_chat_from)
public class ChatFromItemView extends ChatItem {

    TextView tvContent;

    public ChatFromItemView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        tvContent.setText(message.getContent());
    }
}
