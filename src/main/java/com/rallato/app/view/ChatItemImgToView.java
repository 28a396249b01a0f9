/*
 * Row for a sent image: it draws the picture as the received row does, then adds the upload status
 * and the retry mark.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * An image message sent: the received row plus the sending state; the error mark sends it again.
 */
@EViewGroup(R.layout.list_item_chat_item_img_to)
public class ChatItemImgToView extends ChatItemImgFromView {

    ProgressBar pbUploadStatus;
    TextView tvUploadPercent;
    ImageView ivStatusError;

    public ChatItemImgToView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        super.bind(message);
        // The upload spinner shows while the message is sending, and the error mark shows when
        // sending failed.
        ChatToItemView.showStatus(pbUploadStatus, ivStatusError, message);
        // The percent text copies the spinner's visibility, so both appear and vanish together.
        tvUploadPercent.setVisibility(pbUploadStatus.getVisibility());
    }

    void onClickIvStatusError() {
        // A resend needs a ChatActivity host, which sends the same message again; in any other
        // context the tap does nothing.
        if (getContext() instanceof ChatActivity) {
            ((ChatActivity) getContext()).send(message);
        }
    }
}
