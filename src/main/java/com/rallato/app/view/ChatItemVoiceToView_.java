/*
 * Builds the outgoing voice-message chat row. build constructs it, and init_ in the constructor
 * registers this view as listener and loads size and two voice drawables. onFinishInflate then
 * inflates list_item_chatto_voice once and notifies, and onViewChanged binds the time, name, icon,
 * voice, sending progress, length and error widgets. Clicks on ivStatusError and layoutContent go
 * to the inherited onClickIvStatusError and onClickLayoutContent.
 */
package com.rallato.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemVoiceToView_
    extends ChatItemVoiceToView
    implements OnViewChangedListener
{

    /**
     * Guards against inflating list_item_chatto_voice a second time when the framework calls
     * onFinishInflate after build.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemVoiceToView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the parent type, but the instance is already inflated and bound because
     * onFinishInflate runs before it is returned.
     */
    public static ChatItemVoiceToView build(Context context) {
        ChatItemVoiceToView_ instance = new ChatItemVoiceToView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chatto_voice, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemVoiceToView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Restoring previousNotifier afterwards leaves the notifier that was current before this
        // constructor unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        chatto_voice_playing = resources_.getDrawable(R.drawable.chatto_voice);
        chatto_voice = resources_.getDrawable(R.drawable.chatto_voice_playing);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        ivVoice = ((ImageView) hasViews.findViewById(R.id.ivVoice));
        statusSending = ((ProgressBar) hasViews.findViewById(R.id.statusSending));
        tvVoiceLenght = ((TextView) hasViews.findViewById(R.id.tvVoiceLenght));
        ivStatusError = ((ImageView) hasViews.findViewById(R.id.ivStatusError));
        {
            // A null result, when the layout lacks ivStatusError, skips wiring the click instead
            // of throwing.
            View view = hasViews.findViewById(R.id.ivStatusError);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Runs the inherited handler on the row view, not on the clicked ImageView
                        // passed in.
                        ChatItemVoiceToView_.this.onClickIvStatusError();
                    }

                }
                );
            }
        }
        {
            // The whole content area becomes clickable and forwards to onClickLayoutContent when
            // the layout contains layoutContent.
            View view = hasViews.findViewById(R.id.layoutContent);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChatItemVoiceToView_.this.onClickLayoutContent();
                    }

                }
                );
            }
        }
    }

}
