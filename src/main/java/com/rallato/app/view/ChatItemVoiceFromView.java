/*
 * Row for a received voice message, plus the static player that both voice rows share. One
 * MediaPlayer, the icon view it animates and that view's idle drawable live in static fields, so
 * starting a voice releases the previous player and resets its icon. release clears all three when
 * the chat closes. Content is the address given to the player, and the object content is shown as
 * the length.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * A voice message received. Content is the voice file's address, ObjectContent its length in
 * seconds; a tap plays it (one voice plays at a time), a new voice has a mark until played.
 */
@EViewGroup(R.layout.list_item_chatfrom_voice)
public class ChatItemVoiceFromView extends ChatItem {

    /**
     * Shared by all rows so that a new play stops the previous one; null when nothing is loaded.
     */
    private static MediaPlayer player;
    private static ImageView playingView;
    private static Drawable playingIdle;

    Drawable chatfrom_voice;
    Drawable chatfrom_voice_playing;
    TextView tvVoiceLenght;
    ImageView ivVoice;
    ImageView ivNew;
    ImageView statusError;
    ProgressBar statusProgress;

    public ChatItemVoiceFromView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        // Example: an object content of 12 shows as 12".
        tvVoiceLenght.setText(message.getObjectContent() + "\"");
        ivVoice.setImageDrawable(chatfrom_voice);
        // A read flag of 0 means not yet played; any other value hides the new mark.
        ivNew.setVisibility(message.getExtRead() == 0 ? View.VISIBLE : View.GONE);
        statusError.setVisibility(View.GONE);
        statusProgress.setVisibility(View.GONE);
    }

    void onClickLayoutContent() {
        // Marked read before playing, so a later bind of this message hides the new mark.
        message.setExtRead(1);
        ivNew.setVisibility(View.GONE);
        play(message.getContent(), ivVoice, chatfrom_voice, chatfrom_voice_playing, statusProgress, statusError);
    }

    void onStatusError() {
        onClickLayoutContent();
    }

    /** Plays the voice at url, showing progress while it loads and error when it cannot. */
    static void play(String url, final ImageView ivVoice, final Drawable idle, final Drawable playing,
                     final View progress, final View error) {
        // The old player is released and its row's icon set back to idle before a new one is made,
        // so two voices never sound together.
        if (player != null) {
            player.release();
            if (playingView != null) {
                playingView.setImageDrawable(playingIdle);
            }
        }
        player = new MediaPlayer();
        // Remembered so that the next play can reset this row's icon.
        playingView = ivVoice;
        playingIdle = idle;
        try {
            // A bad address fails right here: the error mark shows, and no listener is set and no
            // preparation starts.
            player.setDataSource(url);
        } catch (Exception e) {
            e.printStackTrace();
            setVisibility(error, View.VISIBLE);
            return;
        }
        setVisibility(error, View.GONE);
        // The progress view stays visible until onPrepared or onError.
        setVisibility(progress, View.VISIBLE);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVisibility(progress, View.GONE);
                // The icon switches to the playing drawable only once preparation ends and
                // playback starts.
                ivVoice.setImageDrawable(playing);
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivVoice.setImageDrawable(idle);
                mp.release();
                // The static fields are cleared only if no newer play has replaced this player;
                // otherwise the newer one's state is kept.
                if (player == mp) {
                    player = null;
                    playingView = null;
                    playingIdle = null;
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setVisibility(progress, View.GONE);
                setVisibility(error, View.VISIBLE);
                ivVoice.setImageDrawable(idle);
                // Returning true marks the error handled, so the completion listener is not called
                // after it.
                return true;
            }
        });
        // Preparation runs asynchronously; the listeners above are set first so no callback is
        // missed.
        player.prepareAsync();
    }

    /** Stops the voice that plays, if any, and lets go of its player and row; the chat screen calls it when it closes. */
    public static void release() {
        // With nothing loaded, only the remembered row and drawable are cleared.
        if (player != null) {
            player.release();
            player = null;
        }
        playingView = null;
        playingIdle = null;
    }

    private static void setVisibility(View view, int visibility) {
        // The sent-voice row passes null progress and error views, so changes to them are skipped.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
