/*
 * Row for a sent text message: it sets the text and uses showStatus, which the other sent rows
 * share, to show either the sending spinner or the error mark from the message status.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * A text message sent: shows a spinner while it is on its way and an error mark, which sends it
 * again, when it failed.
 */
@EViewGroup(R.layout.list_item_chat_to)
public class ChatToItemView extends ChatItem {

    TextView tvContent;
    TextView tvStatus;
    View statusSending;
    View statusError;

    public ChatToItemView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        tvContent.setText(message.getContent());
        showStatus(statusSending, statusError, message);
        // Only the error status gets the failure label; any other status clears it.
        tvStatus.setText(message.getExtStatus() == Message.STATUS_ERROR ? "发送失败" : "");
    }

    /**
     * A status cannot equal both constants, so at most one view shows; any other status hides
     * both.
     */
    static void showStatus(View sending, View error, Message message) {
        sending.setVisibility(message.getExtStatus() == Message.STATUS_SENDING ? View.VISIBLE : View.GONE);
        error.setVisibility(message.getExtStatus() == Message.STATUS_ERROR ? View.VISIBLE : View.GONE);
    }

    void onClickStatusError() {
        // A resend needs a ChatActivity host; in any other context the tap does nothing.
        if (getContext() instanceof ChatActivity) {
            ((ChatActivity) getContext()).send(message);
        }
    }

    /**
     * Takes no view and passes the row itself to ChatItem.onClickIcon, which ignores the view and
     * opens the sender's profile.
     */
    void onClickIcon() {
        onClickIcon(this);
    }
}
