/*
 * Wraps FooterView so that building it, from layout XML or through a build factory, inflates
 * R.layout.footer_view into the view itself and then binds viewFooterList from the inflated
 * children. Each constructor registers this instance as a listener on its own
 * OnViewChangedNotifier. Later, onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged to assign the field before FooterView's own onFinishInflate runs.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FooterView_
    extends FooterView
    implements OnViewChangedListener
{

    /**
     * Guards inflation so that a second onFinishInflate call, such as the one from build, does not
     * add the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FooterView_(Context context) {
        super(context);
        init_();
    }

    public FooterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FooterView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FooterView build(Context context) {
        FooterView_ instance = new FooterView_(context);
        // Android never calls onFinishInflate on views made in code, so it is called here by hand
        // to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.footer_view, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return FooterView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Puts this view's notifier in place so the static register call attaches the listener to
        // it. The previous notifier is then restored for any enclosing component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FooterView build(Context context, AttributeSet attrs) {
        FooterView_ instance = new FooterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FooterView build(Context context, AttributeSet attrs, int defStyle) {
        FooterView_ instance = new FooterView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewFooterList = ((FooterListView) hasViews.findViewById(R.id.viewFooterList));
    }

}
