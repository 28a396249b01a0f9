/*
 * Builds a chat-list row by inflating list_item_chat_list into itself and binding its child views
 * to the fields declared in ChatListItem. The constructor registers this object as a listener on
 * its own notifier and reads the icon size. onFinishInflate, reached through build, then inflates
 * the layout once and fires that notifier, which calls onViewChanged to look up each child by id.
 * Until that happens, the bound view fields stay null.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatListItem_
        extends ChatListItem
        implements OnViewChangedListener {

    /**
     * Keeps inflation and binding to a single run even if onFinishInflate is called again after
     * build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatListItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * The constructor only registers the listener, so without this explicit onFinishInflate call
     * no layout would be inflated or bound.
     */
    public static ChatListItem build(Context context) {
        ChatListItem_ instance = new ChatListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_list, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatListItem_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration below attaches to it, then
        // restores the previous notifier so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // Pixel offset of icon_size_bigger, truncated to an int.
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_bigger);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        ivIcon = (ImageView) hasViews.findViewById(R.id.ivIcon);
        tvTime = (TextView) hasViews.findViewById(R.id.tvTime);
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        badgeView = (BadgeView) hasViews.findViewById(R.id.badgeView);
        tvRemoteDisplayName = (TextView) hasViews.findViewById(R.id.tvTagTo);
        tvContent = (TextView) hasViews.findViewById(R.id.tvContent);
    }
}
