/*
 * Subclass of MeBarCodeActivity that binds its views and offers an intent builder. onCreate
 * installs onViewChangedNotifier_, registers this class as its listener, and restores the previous
 * notifier after super.onCreate. The later setContentView fires the notifier. That call reaches
 * onViewChanged, which looks up imgBarCode and txtName and then runs afterViews. IntentBuilder_
 * wraps an explicit Intent aimed at this class.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeBarCodeActivity_
    extends MeBarCodeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current is what lets registerOnViewChangedListener in init_ attach
        // to it. Restoring the previous notifier afterwards leaves other components' notifiers as
        // they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views only exist after this call, so afterViews runs here, after super.onCreate has
        // finished.
        setContentView(R.layout.activity_me_bar_code);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView call binds the views again and reruns afterViews, so calling it
        // twice builds the QR code twice.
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

    public static MeBarCodeActivity_.IntentBuilder_ intent(Context context) {
        return new MeBarCodeActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks an id, the field stays null and afterViews fails when it uses it.
        imgBarCode = ((ImageView) hasViews.findViewById(R.id.imgBarCode));
        txtName = ((TextView) hasViews.findViewById(R.id.txtName));
        // Both fields are assigned before afterViews, which needs them both.
        afterViews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, MeBarCodeActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces rather than combines, so only the last flags() value survives.
         */
        public MeBarCodeActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * With a non-Activity context, the intent is started normally and no result comes back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
