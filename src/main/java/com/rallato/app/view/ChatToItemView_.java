/*
 * Builds a chat row from list_item_chat_to, fills the view fields declared in ChatToItemView and
 * wires two click handlers. The constructor registers this object on its own notifier and reads
 * icon_size_small into size. onFinishInflate, reached through build, inflates the layout once and
 * fires the notifier, so onViewChanged runs against the new children. The click handlers forward
 * to onClickStatusError and onClickIcon in ChatToItemView.
 */
package com.rallato.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatToItemView_
        extends ChatToItemView
        implements OnViewChangedListener {

    /**
     * Stops a repeated onFinishInflate from inflating the layout a second time and adding
     * duplicate children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatToItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Runs onFinishInflate explicitly because the constructor alone leaves the row empty and its
     * fields null.
     */
    public static ChatToItemView build(Context context) {
        ChatToItemView_ instance = new ChatToItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_to, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatToItemView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier so the registration targets it, then
        // restores whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        tvTime = (TextView) hasViews.findViewById(R.id.tv_time);
        tvName = (TextView) hasViews.findViewById(R.id.tvName);
        ivIcon = (ImageView) hasViews.findViewById(R.id.ivIcon);
        tvStatus = (TextView) hasViews.findViewById(R.id.tvStatus);
        tvContent = (TextView) hasViews.findViewById(R.id.tv_content);
        statusSending = hasViews.findViewById(R.id.statusSending);
        statusError = hasViews.findViewById(R.id.statusError);
        View view_statusError = hasViews.findViewById(R.id.statusError);
        // If the layout has no view with this id, no listener is set and nothing throws.
        if (view_statusError != null) {
            view_statusError.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ChatToItemView_.this.onClickStatusError();
                }
            });
        }
        // The click handler goes on the view with id iv_icon, which is looked up separately from
        // the ivIcon field above; if no view has that id, the icon gets no handler.
        View view_ivIcon = hasViews.findViewById(R.id.iv_icon);
        if (view_ivIcon != null) {
            view_ivIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ChatToItemView_.this.onClickIcon();
                }
            });
        }
    }

}
