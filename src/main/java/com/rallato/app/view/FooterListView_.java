/*
 * Subclass of FooterListView that inflates footer_list into itself, then binds the horizontal list
 * and the image button to inherited fields. After that it calls afterViews on the parent. The
 * constructors register this object on a private OnViewChangedNotifier, and onFinishInflate fires
 * that notifier once, after the first inflation. The static build methods call onFinishInflate
 * directly so that views made in code are filled too.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FooterListView_
    extends FooterListView
    implements OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FooterListView_(Context context) {
        super(context);
        init_();
    }

    public FooterListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FooterListView build(Context context) {
        FooterListView_ instance_ = new FooterListView_(context);
        instance_ .onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.footer_list, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return FooterListView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped out only for the registration, then put back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static FooterListView build(Context context, AttributeSet attrs) {
        FooterListView_ instance_ = new FooterListView_(context, attrs);
        instance_ .onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listOperations = ((HorizontalListView) hasViews.findViewById(R.id.listOperations));
        ibListToText = ((ImageButton) hasViews.findViewById(R.id.btn_mmfooter_listtotext));
        // afterViews runs only after both fields have been looked up, so it may use them.
        afterViews();
    }

}
