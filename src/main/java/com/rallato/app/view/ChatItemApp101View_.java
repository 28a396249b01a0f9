/*
 * Concrete row for type-101 app messages. The constructor's init_ reads the small icon size and
 * registers the row for view callbacks. onFinishInflate then inflates list_item_chat_app_101 once
 * and notifies, which fills the view fields and the icon click. The fields stay null until that
 * notify runs; build runs both steps for rows made in code.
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

public final class ChatItemApp101View_
    extends ChatItemApp101View
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemApp101View_(Context context) {
        super(context);
        init_();
    }

    public static ChatItemApp101View build(Context context) {
        ChatItemApp101View_ instance = new ChatItemApp101View_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate call, from build and then the framework, from
        // inflating the layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_app_101, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemApp101View_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering, so the listener attaches to this
        // row's own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // ChatItem.show uses this size when it builds the avatar address.
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        tvContent = ((TextView) hasViews.findViewById(R.id.tvContent));
        View view_ivIcon = hasViews.findViewById(R.id.iv_icon);
        if (view_ivIcon != null) {
            // A tap on the view with id iv_icon goes to onClickIcon, which opens the sender's
            // profile.
            view_ivIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatItemApp101View_.this.onClickIcon(view);
                }

            }
            );
        }
    }

}
