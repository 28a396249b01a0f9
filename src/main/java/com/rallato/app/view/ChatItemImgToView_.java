/*
 * Builds the outgoing image chat row by inflating list_item_chat_item_img_to and binding its
 * image, upload progress, percent text and error icon. init_ registers this view on its own
 * notifier and loads the URL format, icon size and maximum image size. onFinishInflate inflates
 * once and triggers onViewChanged, which assigns the fields and routes error-icon clicks to
 * onClickIvStatusError. build gives callers a fully inflated row.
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

public final class ChatItemImgToView_
    extends ChatItemImgToView
    implements OnViewChangedListener
{

    /**
     * Ensures the layout is inflated only on the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatItemImgToView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the row already inflated, with fields and the error-icon click handler set.
     */
    public static ChatItemImgToView build(Context context) {
        ChatItemImgToView_ instance = new ChatItemImgToView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Later calls skip both inflation and field binding.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_chat_item_img_to, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return ChatItemImgToView_.this.findViewById(id); } });
        }
        // The parent's onFinishInflate is reached on every call.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The outgoing row reads the same download URL format as the incoming row.
        urlFormat = resources_.getString(R.string.format_url_download_image2);
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        // The maximum size uses the outgoing-row dimension rather than the incoming one.
        ivMaxSize = resources_.getDimensionPixelOffset(R.dimen.chat_item_img_to_iv_maxSize);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.findViewById(R.id.tvName));
        tvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        ivIcon = ((ImageView) hasViews.findViewById(R.id.ivIcon));
        pbUploadStatus = ((ProgressBar) hasViews.findViewById(R.id.pbUploadStatus));
        tvUploadPercent = ((TextView) hasViews.findViewById(R.id.tvUploadPercent));
        layoutProgress = (hasViews.findViewById(R.id.layoutProgress));
        ivImg = ((ImageView) hasViews.findViewById(R.id.ivImg));
        ivStatusError = ((ImageView) hasViews.findViewById(R.id.ivStatusError));
        pbSendingStatus = ((ProgressBar) hasViews.findViewById(R.id.pbSendingStatus));
        // Looks up ivStatusError a second time, to attach its listener, after it has already been
        // assigned to a field above.
        View view_tivStatusError = hasViews.findViewById(R.id.ivStatusError);
        // When the layout lacks ivStatusError, no error-click handling is attached.
        if (view_tivStatusError!= null) {
            view_tivStatusError.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Takes no argument, unlike the icon click handlers in the other rows, which
                    // receive the clicked view.
                    ChatItemImgToView_.this.onClickIvStatusError();
                }

            }
            );
        }
    }

}
