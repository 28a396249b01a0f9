/*
 * Builds an RcdVoiceView whose content is R.layout.view_rcd_voice, inflated into the view, with
 * ivAmp and tvRcd bound from it. There are only two constructors, neither taking a style argument.
 * Each goes through init_, which registers the view on its own notifier and calls afterInject.
 * onFinishInflate inflates once, notifies so onViewChanged binds the two fields, and then calls
 * RcdVoiceView's onFinishInflate.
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

public final class RcdVoiceView_
    extends RcdVoiceView
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdVoiceView_(Context context) {
        super(context);
        init_();
    }

    public RcdVoiceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RcdVoiceView build(Context context) {
        RcdVoiceView_ instance = new RcdVoiceView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call, such as the one from build, from inflating the layout
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_rcd_voice, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return RcdVoiceView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterInject runs here, inside the constructor and before inflation, so ivAmp and tvRcd
        // are still unset when it executes.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RcdVoiceView build(Context context, AttributeSet attrs) {
        RcdVoiceView_ instance = new RcdVoiceView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivAmp = ((ImageView) hasViews.findViewById(R.id.ivAmp));
        tvRcd = ((TextView) hasViews.findViewById(R.id.tvRcd));
    }

}
