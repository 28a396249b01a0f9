/*
 * Builds the incoming voice-message chat row. build constructs it, and init_ in the constructor
 * registers this view as listener and loads size plus two voice drawables. onFinishInflate then
 * inflates list_item_chatfrom_voice once and notifies, and onViewChanged binds the name, icon,
 * time, length, status and progress widgets. It also wires clicks on layoutContent and statusError
 * to the inherited onClickLayoutContent and onStatusError.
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

public final class ChatItemVoiceFromView_
    extends ChatItemVoiceFromView
    implements OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is not inflated twice into this view.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemVoiceFromView_(Context context) {
        super(context);
        init_();
    }

    public static ChatItemVoiceFromView build(Context context) {
        ChatItemVoiceFromView_ instance = new ChatItemVoiceFromView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root attaches the layout's views as children, so the later
            // findViewById calls find them.
            inflate(getContext(), R.layout.list_item_chatfrom_voice, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemVoiceFromView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration must happen while this view's notifier is current, because
        // registerOnViewChangedListener adds to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        chatfrom_voice = resources_.getDrawable(R.drawable.chatfrom_voice_playing);
        chatfrom_voice_playing = resources_.getDrawable(R.drawable.chatfrom_voice);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        tvVoiceLenght = ((TextView) hasViews.findViewById(R.id.tvVoiceLenght));
        statusError = ((ImageView) hasViews.findViewById(R.id.statusError));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        ivVoice = ((ImageView) hasViews.findViewById(R.id.ivVoice));
        ivNew = ((ImageView) hasViews.findViewById(R.id.ivNew));
        statusProgress = ((ProgressBar) hasViews.findViewById(R.id.statusProgress));
        {
            // The listener is attached only when the id exists in the inflated layout; without it
            // the row has no content click behaviour.
            View view = hasViews.findViewById(R.id.layoutContent);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the row view, since inside the anonymous
                        // listener plain this is the listener.
                        ChatItemVoiceFromView_.this.onClickLayoutContent();
                    }

                }
                );
            }
        }
        {
            // Looked up again by the same id used for the statusError field above; a click runs
            // onStatusError.
            View view = hasViews.findViewById(R.id.statusError);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChatItemVoiceFromView_.this.onStatusError();
                    }

                }
                );
            }
        }
    }

}
