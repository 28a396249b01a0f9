/*
 * Subclass of MeInfoView that fills itself with the list_item_me_info layout and assigns the child
 * views to the inherited fields. Each constructor calls init_, which registers this view with its
 * own notifier. The build factories then call onFinishInflate directly, because creating the view
 * in code never triggers it; when the view comes from XML, the framework makes that call.
 * onFinishInflate inflates the layout once and fires the notifier, which calls onViewChanged to
 * look up each child by id.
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

public final class MeInfoView_
    extends MeInfoView
    implements OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a later call does not inflate the layout again and add
     * a second set of children.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier; its only listener is this view, added in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MeInfoView_(Context context) {
        super(context);
        init_();
    }

    public MeInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MeInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns the view already inflated and bound, so callers can use its fields at once.
     */
    public static MeInfoView build(Context context) {
        MeInfoView_ instance = new MeInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this view.
            inflate(getContext(), R.layout.list_item_me_info, this);
            // The lookup is scoped to this view, so onViewChanged only finds children of this
            // layout.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public View findViewById(int id) { return MeInfoView_.this.findViewById(id); } });
        }
        // Runs after binding, so the base class sees populated fields.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whatever notifier is current, so this instance's notifier is
        // swapped in and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MeInfoView build(Context context, AttributeSet attrs) {
        MeInfoView_ instance = new MeInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MeInfoView build(Context context, AttributeSet attrs, int defStyle) {
        MeInfoView_ instance = new MeInfoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null.
        viewGroupLineDown = hasViews.findViewById(R.id.viewGroupLineDown);
        tvLeft = ((TextView) hasViews.findViewById(R.id.tvLeft));
        viewGroupLineUp = hasViews.findViewById(R.id.viewGroupLineUp);
        viewDividerBar = hasViews.findViewById(R.id.viewDividerBar);
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        viewRoot = hasViews.findViewById(R.id.viewRoot);
        ivArrow = hasViews.findViewById(R.id.iv);
        ivRight = ((ImageView) hasViews.findViewById(R.id.ivRight));
        tvRight = ((TextView) hasViews.findViewById(R.id.tvRight));
    }

}
