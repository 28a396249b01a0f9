/*
 * Row for a sent voice message: it shows the length and sending state, plays through
 * ChatItemVoiceFromView's shared player, and resends from the error mark.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * A voice message sent: plays on a tap like a received one; the error mark sends it again.
 */
@EViewGroup(R.layout.list_item_chatto_voice)
public class ChatItemVoiceToView extends ChatItem {

    Drawable chatto_voice;
    Drawable chatto_voice_playing;
    TextView tvVoiceLenght;
    ImageView ivVoice;
    ImageView ivStatusError;
    ProgressBar statusSending;

    public ChatItemVoiceToView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        tvVoiceLenght.setText(message.getObjectContent() + "\"");
        ivVoice.setImageDrawable(chatto_voice);
        // A spinner shows while the message is sending, and the error mark shows when sending
        // failed.
        ChatToItemView.showStatus(statusSending, ivStatusError, message);
    }

    void onClickLayoutContent() {
        // No progress or error views are passed, so loading and failures do not show on this row
        // beyond the icon.
        ChatItemVoiceFromView.play(message.getContent(), ivVoice, chatto_voice, chatto_voice_playing, null, null);
    }

    void onClickIvStatusError() {
        // A resend needs a ChatActivity host; in any other context the tap does nothing.
        if (getContext() instanceof ChatActivity) {
            ((ChatActivity) getContext()).send(message);
        }
    }
}
