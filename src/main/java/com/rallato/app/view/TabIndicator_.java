/*
 * Concrete TabIndicator that inflates view_tab_indicator into itself and fills the parent's view
 * fields. Construction registers this object as a listener on its own notifier. onFinishInflate
 * then inflates once and notifies, which calls onViewChanged to look up the four children by id.
 * Code that creates the view in Java should use build, which runs onFinishInflate at once; the
 * layout inflater calls it after XML inflation.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabIndicator_
    extends TabIndicator
    implements OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from adding the children again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TabIndicator_(Context context) {
        super(context);
        init_();
    }

    public TabIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TabIndicator build(Context context) {
        TabIndicator_ instance = new TabIndicator_(context);
        // Without this call the child fields stay null, and setupTabIndicator would throw a
        // NullPointerException.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tab_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return TabIndicator_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering and then restores the previous one,
        // so the listener is tied to onViewChangedNotifier_ alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TabIndicator build(Context context, AttributeSet attrs) {
        TabIndicator_ instance = new TabIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields that TabIndicator declares; an id missing from the layout leaves its
        // field null.
        imgTabIcon = ((ImageView) hasViews.findViewById(R.id.imgTabIcon));
        txtTabName = ((TextView) hasViews.findViewById(R.id.txtTabName));
        txtTabBadge = ((TextView) hasViews.findViewById(R.id.txtTabBadge));
        viewTabRedPoint = hasViews.findViewById(R.id.viewTabRedPoint);
    }

}
