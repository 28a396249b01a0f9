/*
 * Subclass of MeItemHeaderView that inflates list_item_me_header into itself and binds the
 * inherited fields. It works the same way as the other generated views: init_ registers the
 * listener, and build or the framework calls onFinishInflate, which inflates once and triggers
 * onViewChanged. init_ also resolves the avatar size, and onViewChanged attaches the QR click
 * handler.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeItemHeaderView_
    extends MeItemHeaderView
    implements OnViewChangedListener
{

    /**
     * Stops a repeated onFinishInflate from adding the layout's children twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeItemHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static MeItemHeaderView build(Context context) {
        MeItemHeaderView_ instance = new MeItemHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_me_header, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return MeItemHeaderView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved during construction, before inflation, so size is ready by the time bind is
        // called.
        size = getContext().getResources().getDimensionPixelOffset(R.dimen.icon_size_bigger);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvOrgName = ((TextView) hasViews.findViewById(R.id.tvOrgName));
        viewGroupLineDown = hasViews.findViewById(R.id.viewGroupLineDown);
        viewGroupLineUp = hasViews.findViewById(R.id.viewGroupLineUp);
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        viewRoot = hasViews.findViewById(R.id.viewRoot);
        ivAvatar = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        // The listener is attached only if btnQr exists in the layout; it forwards to
        // onClickBtnQr, which starts MeBarCodeActivity_.
        View view_btnQr = hasViews.findViewById(R.id.btnQr);
        if (view_btnQr != null) {
            view_btnQr.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeItemHeaderView_.this.onClickBtnQr();
                }
            });
        }
    }

}
