/*
 * Wraps ContactListByUnitActivityV2 so that isSelectMode and member come from the launching Intent
 * and afterViews runs once the layout is set. onCreate makes this activity's notifier current,
 * registers the activity and reads the extras, then runs the base onCreate and restores the old
 * notifier. Setting the layout fires the notifier, which reaches onViewChanged. The nested
 * IntentBuilder_ writes the extras under the same keys that injectExtras_ reads.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.Serializable;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListByUnitActivityV2_
    extends ContactListByUnitActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and injectExtras_ both use these constants, so the two sides stay in step only
     * while each side goes through them.
     */
    public final static String IS_SELECT_MODE_EXTRA = "isSelectMode";
    public final static String MEMBER_EXTRA = "Member";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one must be
        // installed first. Restoring the previous notifier after super.onCreate keeps the swap
        // local to this creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contact_sub_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews wants a plain View lookup; Activity's own is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static ContactListByUnitActivityV2_.IntentBuilder_ intent(Context context) {
        return new ContactListByUnitActivityV2_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * For an Intent built with intent(ctx).isSelectMode(true) and no member call, only
     * isSelectMode becomes true, and member keeps whatever value it already had.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_SELECT_MODE_EXTRA)) {
                isSelectMode = extras_.getBoolean(IS_SELECT_MODE_EXTRA);
            }
            if (extras_.containsKey(MEMBER_EXTRA)) {
                member = ((Member) extras_.getSerializable(MEMBER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a replacement Intent updates isSelectMode and member. Keys absent
        // from the new Intent leave the previous values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ContactListByUnitActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ContactListByUnitActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A non-Activity context cannot start for a result, so the activity is started plainly
            // and no result will come back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public ContactListByUnitActivityV2_.IntentBuilder_ isSelectMode(boolean isSelectMode) {
            intent_.putExtra(IS_SELECT_MODE_EXTRA, isSelectMode);
            return this;
        }

        public ContactListByUnitActivityV2_.IntentBuilder_ member(Member member) {
            // The cast needs Member to implement Serializable at run time; otherwise it throws
            // ClassCastException before anything is stored.
            intent_.putExtra(MEMBER_EXTRA, ((Serializable) member));
            return this;
        }
    }

}
