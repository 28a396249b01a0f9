/*
 * Builds a TenantItemView that inflates R.layout.list_item_tenant into itself and binds
 * mTxtCompanyName and mIvIcon, so callers can use bind once construction finishes. Each
 * constructor registers the view with a private OnViewChangedNotifier. On its first call only,
 * onFinishInflate inflates the layout and fires that notifier, whose onViewChanged fills the two
 * fields before TenantItemView's onFinishInflate runs. Android gives views made in code no
 * onFinishInflate call, so the build factories call it themselves.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TenantItemView_
    extends TenantItemView
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TenantItemView_(Context context) {
        super(context);
        init_();
    }

    public TenantItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TenantItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TenantItemView build(Context context) {
        TenantItemView_ instance = new TenantItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Without this flag, building in code and then any later onFinishInflate call would
        // inflate the row layout a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_tenant, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return TenantItemView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call targets whichever notifier is current, so this one is swapped
        // in briefly and the previous one put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TenantItemView build(Context context, AttributeSet attrs) {
        TenantItemView_ instance = new TenantItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TenantItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TenantItemView_ instance = new TenantItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // android.R.id.title is a platform id, so the row layout must use that id for the name
        // text.
        mTxtCompanyName = ((TextView) hasViews.findViewById(android.R.id.title));
        mIvIcon = ((ImageView) hasViews.findViewById(R.id.iv));
    }

}
