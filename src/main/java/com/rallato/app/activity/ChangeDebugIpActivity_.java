/*
 * Extends ChangeDebugIpActivity so that its preferences object, view fields and click handlers are
 * filled in before its afterViews runs. onCreate calls init_, which creates DebugPrefs_ and
 * registers for view callbacks, and does so before super.onCreate. After that, setting the layout
 * fires onViewChanged, which binds the two text fields and the default button, attaches four click
 * handlers and ends with afterViews. IntentBuilder_ starts the screen from a Context only, and the
 * Intent carries no extras.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.preference.DebugPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeDebugIpActivity_
    extends ChangeDebugIpActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance's notifier current during init_ and super.onCreate, so the
        // registration in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers onViewChanged, once the parent's onCreate has
        // run.
        setContentView(R.layout.activity_change_debug_ip);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate, so debugPrefs is already set when the parent's onCreate
        // and afterViews use it.
        debugPrefs = new DebugPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the parent call so the new views exist when they are looked up;
        // the other two overloads behave alike.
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

    public static ChangeDebugIpActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeDebugIpActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtDebugIp = ((TextView) hasViews.findViewById(R.id.edtDebugIp));
        edtDebugPort = ((TextView) hasViews.findViewById(R.id.edtDebugPort));
        // This button is stored in a field and also gets a click listener in the block below.
        btnDebugDefault = ((Button) hasViews.findViewById(R.id.btnDebugDefault));
        {
            View view = hasViews.findViewById(R.id.btnDebugStart);
            // A button missing from the layout is skipped without error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each handler is given the clicked view itself.
                        ChangeDebugIpActivity_.this.onBtnDebugStartClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnDebugDefault);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnDebugDefaultClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnEnterRelease);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnEnterReleaseClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnClearCache);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnClearCacheClicked(view);
                    }

                }
                );
            }
        }
        // Runs only after the three fields and four listeners are set, so afterViews can use them.
        afterViews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChangeDebugIpActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ChangeDebugIpActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Without an Activity context no result can come back, so the screen is started
            // plainly.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
