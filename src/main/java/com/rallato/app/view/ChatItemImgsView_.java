/*
 * Builds a chat list row that shows an image with a loading indicator and percentage text. build
 * constructs the view; init_ in the constructor registers this view as listener on its own
 * notifier and reads size; onFinishInflate then inflates list_item_chat_item_imgs into this view
 * once and hands the hierarchy to the notifier, which calls onViewChanged to bind the child
 * widgets to the inherited fields.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

public final class ChatItemImgsView_
    extends ChatItemImgsView
    implements OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate and bind only once, even when the framework calls it again
     * after build already did.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemImgsView_(Context context) {
        super(context);
        init_();
    }

    public static ChatItemImgsView build(Context context) {
        ChatItemImgsView_ instance = new ChatItemImgsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_item_imgs, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemImgsView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes registerOnViewChangedListener attach this view to
        // it rather than to the current one; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // icon_size_small converted to whole pixels, stored in the inherited size field before any
        // view is bound.
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through the HasViews wrapper, so it searches this view's inflated
        // children; a widget whose type differs from the cast throws ClassCastException.
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        mPhotoView = ((PhotoView) hasViews.findViewById(R.id.iv_photoview));
        mProgressBar = ((ProgressBar) hasViews.findViewById(R.id.pbloading));
        mLayoutLoading = ((LinearLayout) hasViews.findViewById(R.id.layout_loading));
        mTvPercennt = ((TextView) hasViews.findViewById(R.id.tv_percent));
    }

}
