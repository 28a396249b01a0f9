/*
 * Builds the type-103 chat row by inflating list_item_chat_app_103 and binding its icon, name,
 * time and content views. The constructor's init_ registers the view on its own notifier and loads
 * the small icon size before any layout exists. onFinishInflate inflates on the first call only
 * and triggers onViewChanged. Unlike the other rows, it wires no click handlers.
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

public final class ChatItemApp103View_
    extends ChatItemApp103View
    implements OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so repeated calls do not inflate the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemApp103View_(Context context) {
        super(context);
        init_();
    }

    /**
     * Inflation happens inside build, so the returned view's fields are already set.
     */
    public static ChatItemApp103View build(Context context) {
        ChatItemApp103View_ instance = new ChatItemApp103View_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; every call still reaches the parent's
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_app_103, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemApp103View_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is made current so the next line registers this view on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // Only the icon size is loaded here; it is available before inflation because it depends
        // only on resources.
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up within this row's inflated layout; an id missing from the layout
        // leaves its field null.
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
    }

}
