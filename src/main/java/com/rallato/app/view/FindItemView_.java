/*
 * Subclass of FindItemView that inflates list_item_find into itself and then fills the inherited
 * view fields. It also routes checkbox changes to the parent's onCheckedChanged. Each constructor
 * registers this object as a listener on its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once, then has that notifier call onViewChanged, which runs the lookups. The static
 * build methods call onFinishInflate themselves, since nothing else inflates a view created in
 * code.
 */
package com.rallato.app.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindItemView_
    extends FindItemView
    implements OnViewChangedListener
{

    /**
     * Guards against inflating twice, since both build and the framework's own inflate can call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FindItemView_(Context context) {
        super(context);
        init_();
    }

    public FindItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FindItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FindItemView build(Context context) {
        FindItemView_ instance_ = new FindItemView_(context);
        instance_ .onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_find, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return FindItemView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this one is swapped in for the
        // call, then the previous one is restored.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static FindItemView build(Context context, AttributeSet attrs) {
        FindItemView_ instance_ = new FindItemView_(context, attrs);
        instance_ .onFinishInflate();
        return instance_;
    }

    public static FindItemView build(Context context, AttributeSet attrs, int defStyle) {
        FindItemView_ instance_ = new FindItemView_(context, attrs, defStyle);
        instance_ .onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null.
        ivRight = hasViews.findViewById(R.id.ivRight);
        mIconIV = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb));
        viewGroupLineDown = hasViews.findViewById(R.id.viewGroupLineDown);
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        viewGroupLineUp = hasViews.findViewById(R.id.viewGroupLineUp);
        mNameTV = ((TextView) hasViews.findViewById(R.id.tv_name));
        // The same cb view is fetched again as a CompoundButton; the null check skips the listener
        // when it is absent.
        CompoundButton view = ((CompoundButton) hasViews.findViewById(R.id.cb));
        if (view!= null) {
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FindItemView_.this.onCheckedChanged(buttonView, isChecked);
                }

            }
            );
        }
    }

}
