/*
 * Extends SignResultActivity to read four launch extras into its fields, bind a tips text view and
 * two button clicks, and offer a fluent builder that packs the same extras into a launch Intent.
 * onCreate installs this instance's notifier so that init_ registers the listener and copies the
 * extras before the superclass onCreate runs. The later setContentView fires onViewChanged, which
 * binds the views and then calls afterViews. Setting a new Intent through setIntent reloads the
 * extras.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignResultActivity_
    extends SignResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These key strings are shared by injectExtras_ and IntentBuilder_, so a value only arrives
     * when the writer and the reader use the same constant.
     */
    public final static String SIGN_TYPE_EXTRA = "signType";
    public final static String SIGN_DATE_EXTRA = "signDate";
    public final static String EARLY_TIME_EXTRA = "earlyTime";
    public final static String LATER_TIME_EXTRA = "laterTime";
    /**
     * This listener registry belongs to this instance, and every setContentView overload notifies
     * it, so onViewChanged runs again after any content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so the registration inside init_ attaches here. The old notifier is put back right after
        // super.onCreate, so later registrations elsewhere are not captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This runs before super.onCreate, so the superclass onCreate already sees the injected
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only through this call; before it, txtTips2 is null and afterViews has
        // not run.
        setContentView(R.layout.activity_sign_result);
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

    public static SignResultActivity_.IntentBuilder_ intent(Context context) {
        return new SignResultActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the id is missing, the field is left null; if the view is not a TextView, the cast
        // throws ClassCastException.
        txtTips2 = ((TextView) hasViews.findViewById(R.id.txtTips2));
        {
            View view = hasViews.findViewById(R.id.btn_enter_app);
            // When the layout lacks this button, the listener is skipped silently and
            // onBtnEnterAppClicked can never fire.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignResultActivity_.this.onBtnEnterAppClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_enter_main);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignResultActivity_.this.onBtnEnterMainClicked();
                    }

                }
                );
            }
        }
        // afterViews is called last so that it sees every field bound and every listener set; it
        // runs again on each setContentView.
        afterViews();
    }

    private void injectExtras_() {
        // A launch intent with no extras yields null here, which leaves all four fields at their
        // prior values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is written only when its key is present, so an absent key keeps the
            // field's current value rather than resetting it. Bundle.getInt returns 0 if the key
            // holds a non-int value.
            if (extras_.containsKey(SIGN_TYPE_EXTRA)) {
                signType = extras_.getInt(SIGN_TYPE_EXTRA);
            }
            if (extras_.containsKey(SIGN_DATE_EXTRA)) {
                signDate = extras_.getLong(SIGN_DATE_EXTRA);
            }
            if (extras_.containsKey(EARLY_TIME_EXTRA)) {
                earlyTime = extras_.getString(EARLY_TIME_EXTRA);
            }
            if (extras_.containsKey(LATER_TIME_EXTRA)) {
                laterTime = extras_.getString(LATER_TIME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The injected fields are refreshed from the new intent; keys missing from it keep their
        // old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Holds a single Intent aimed at SignResultActivity_; each setter writes an extra into it and
     * returns this for chaining. get hands out that same Intent, so later setter calls still
     * change it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SignResultActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public SignResultActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces the flags rather than adding to them: flags(A) followed by
            // flags(B) leaves only B.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. From any other Context, such as an
            // Application with requestCode 7, the intent is started plainly and no result for code
            // 7 ever comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public SignResultActivity_.IntentBuilder_ signType(int signType) {
            intent_.putExtra(SIGN_TYPE_EXTRA, signType);
            return this;
        }

        public SignResultActivity_.IntentBuilder_ signDate(long signDate) {
            intent_.putExtra(SIGN_DATE_EXTRA, signDate);
            return this;
        }

        public SignResultActivity_.IntentBuilder_ earlyTime(String earlyTime) {
            intent_.putExtra(EARLY_TIME_EXTRA, earlyTime);
            return this;
        }

        public SignResultActivity_.IntentBuilder_ laterTime(String laterTime) {
            intent_.putExtra(LATER_TIME_EXTRA, laterTime);
            return this;
        }
    }

}
