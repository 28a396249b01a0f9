/*
 * Builds an RcdView whose content comes from R.layout.view_rcd, inflated into the view. Its four
 * child fields (voice, progress, warning and cancel views) are looked up after inflation.
 * Constructors register the view on a private OnViewChangedNotifier. On its first call only,
 * onFinishInflate inflates the layout and notifies, which runs onViewChanged to fill the fields;
 * it then lets RcdView's onFinishInflate run with them already set. The build factories call
 * onFinishInflate themselves because views made in code never receive it.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdView_
    extends RcdView
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdView_(Context context) {
        super(context);
        init_();
    }

    public RcdView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RcdView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RcdView build(Context context) {
        RcdView_ instance = new RcdView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates; later calls go straight to the superclass, so children are
        // not duplicated.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rcd, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return RcdView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RcdView build(Context context, AttributeSet attrs) {
        RcdView_ instance = new RcdView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RcdView build(Context context, AttributeSet attrs, int defStyle) {
        RcdView_ instance = new RcdView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast expects the layout to define that id with that view type. A missing id leaves
        // the field null, and a different type throws ClassCastException.
        viewRcdVoice = ((RcdVoiceView) hasViews.findViewById(R.id.viewRcdVoice));
        viewRcdProgress = ((RcdProgressView) hasViews.findViewById(R.id.viewRcdProgress));
        viewRcdWarning = ((RcdWarningView) hasViews.findViewById(R.id.viewRcdWarning));
        viewRcdCancel = ((RcdCancelView) hasViews.findViewById(R.id.viewRcdCancel));
    }

}
