/*
 * Sets up a chat row with no layout of its own: onFinishInflate inflates nothing and only
 * notifies, so the icon, name and time fields are bound from whatever children this view already
 * holds. init_ runs in the constructor to register this view on its own notifier and load size
 * before any binding happens.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemNullView_
    extends ChatItemNullView
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemNullView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calling onFinishInflate directly triggers binding for a view created in code; the
     * alreadyInflated_ flag stops a second framework call from binding again.
     */
    public static ChatItemNullView build(Context context) {
        ChatItemNullView_ instance = new ChatItemNullView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemNullView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped out only while registering, then restored, so the
        // listener lands on this instance's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent among the children, which leaves the matching
        // field null.
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
    }

}
