/*
 * Builds the type-102 chat row by inflating list_item_chat_app_102 and binding the parent's
 * header, status, grid and list widgets. init_ registers this view on its own notifier and reads
 * the small icon size. onFinishInflate inflates once and notifies, and onViewChanged fills the
 * fields, wires the icon click, and finally calls afterViews. build performs construction and
 * inflation in one call.
 */
package com.rallato.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemApp102View_
    extends ChatItemApp102View
    implements OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated only on the first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemApp102View_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a row that is already inflated and has afterViews applied.
     */
    public static ChatItemApp102View build(Context context) {
        ChatItemApp102View_ instance = new ChatItemApp102View_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Later calls skip inflation and binding and go straight to the parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_app_102, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemApp102View_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so the instance
        // notifier is installed for that one call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        // Restoring the previous notifier keeps nested view construction from registering on this
        // view's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        // The grid and list fields use the wrap-content-height subclasses, so the layout's views
        // must be of those types or the casts fail.
        gridOperation = ((WrapContentHeightGridView) hasViews.findViewById(R.id.gridOperation));
        listBody = ((WrapContentHeightListView) hasViews.findViewById(R.id.listBody));
        layoutHead = ((LinearLayout) hasViews.findViewById(R.id.layoutHead));
        tvStatus = ((TextView) hasViews.findViewById(R.id.tvStatus));
        View view_tivIcon = hasViews.findViewById(R.id.iv_icon);
        // No listener is set if the layout has no iv_icon view.
        if (view_tivIcon!= null) {
            view_tivIcon.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatItemApp102View_.this.onClickIcon(view);
                }

            }
            );
        }
        // Runs last so afterViews sees every field above already assigned.
        afterViews();
    }

}
