package com.rallato.app.view;

import android.content.Context;

import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * The row of a message with nothing to show, such as the empty record a followed app account
 * gets (type 0) or a type this client does not know: it has no layout.
 */
@EViewGroup
public class ChatItemNullView extends ChatItem {

    public ChatItemNullView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        // Nothing is shown for such a message.
    }
}
