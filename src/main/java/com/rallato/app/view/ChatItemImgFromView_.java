/*
 * Builds the incoming image chat row by inflating list_item_chat_item_img_from and binding its
 * image, progress and header views. init_ registers this view on its own notifier and loads the
 * download URL format, the icon size and the maximum image size from resources. onFinishInflate
 * inflates once and calls onViewChanged to assign the fields. build combines construction and
 * inflation.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatItemImgFromView_
    extends ChatItemImgFromView
    implements OnViewChangedListener
{

    /**
     * Flipped on the first onFinishInflate to prevent duplicate inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemImgFromView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Creates the row and inflates it immediately, so callers can bind data right away.
     */
    public static ChatItemImgFromView build(Context context) {
        ChatItemImgFromView_ instance = new ChatItemImgFromView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Repeated calls skip inflation and field binding.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_item_img_from, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemImgFromView_.this.findViewById(id); } });
        }
        // Runs whether or not inflation happened on this call.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The URL format string is read from resources at construction time, before any layout
        // exists.
        urlFormat = resources_.getString(R.string.format_url_download_image2);
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        // The maximum image size comes from the incoming-row dimension, which is separate from the
        // outgoing row's value.
        ivMaxSize = resources_.getDimensionPixelOffset(R.dimen.chat_item_img_from_iv_maxSize);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        // layoutProgress is kept as a plain View, so any view type with this id is accepted.
        layoutProgress = (hasViews.findViewById(R.id.layoutProgress));
        ivImg = ((ImageView) hasViews.findViewById(R.id.ivImg));
        pbSendingStatus = ((ProgressBar) hasViews.findViewById(R.id.pbSendingStatus));
    }

}
