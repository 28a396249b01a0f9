/*
 * Builds the "from" chat row by inflating list_item_chat_from into this view and binding the
 * parent's widget fields. The constructor runs init_, which registers the view as a listener on
 * its own notifier and reads the small icon size. onFinishInflate then inflates once and notifies,
 * which calls onViewChanged to fill tvName, tvTime, ivIcon and tvContent and to route icon clicks
 * to onClickIcon.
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

public final class ChatFromItemView_
    extends ChatFromItemView
    implements OnViewChangedListener
{

    /**
     * Starts false and becomes true on the first onFinishInflate, so the layout is added at most
     * once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier, so only this view's onViewChanged runs when its layout is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatFromItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Callers get a view whose fields are already bound, because onFinishInflate runs here before
     * returning.
     */
    public static ChatFromItemView build(Context context) {
        ChatFromItemView_ instance = new ChatFromItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A second onFinishInflate call, for example from the framework after build, skips
        // inflation so the layout's children are not added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_from, this);
            // The HasViews wrapper searches this view's own hierarchy, so lookups only find
            // children of the layout just inflated.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatFromItemView_.this.findViewById(id); } });
        }
        // The parent's onFinishInflate runs on every call, including calls that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's notifier while this view
        // registers, so registration lands on this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        // The previous notifier is put back so views built around this one keep their own
        // registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvContent = ((TextView) hasViews.findViewById(R.id.tv_content));
        View view_tivIcon = hasViews.findViewById(R.id.iv_icon);
        // The click handler is attached only when the layout contains an iv_icon view; otherwise
        // icon clicks do nothing.
        if (view_tivIcon!= null) {
            view_tivIcon.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFromItemView_.this.onClickIcon(view);
                }

            }
            );
        }
    }

}
