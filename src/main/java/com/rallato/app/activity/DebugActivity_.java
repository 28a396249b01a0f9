/*
 * Wraps DebugActivity so its two preference objects, launch extras, text views and click handlers
 * are in place before its hooks run. init_ creates DebugPrefs_ and LaunchPrefs_ for this activity,
 * registers it with the notifier and reads enterChannel and nextIntent. After the base onCreate
 * the layout is set, which makes onViewChanged bind four text views, route four clickable views to
 * one handler and then call afterViews. The nested IntentBuilder_ stores both extras under the
 * keys read back here.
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
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.preference.DebugPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugActivity_
    extends DebugActivity
    implements HasViews, OnViewChangedListener
{

    public final static String ENTER_CHANNEL_EXTRA = "enterChannel";
    /**
     * nextIntent travels as a Parcelable, so a whole Intent for a later screen can ride inside
     * this one and be read back as an Intent.
     */
    public final static String NEXT_INTENT_EXTRA = "nextIntent";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_debug);
    }

    private void init_(Bundle savedInstanceState) {
        // Both preference objects are created before super.onCreate, so they already exist when
        // the base onCreate and afterViews run.
        debugPrefs = new DebugPrefs_(this);
        launchPrefs = new LaunchPrefs_(this);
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

    public static DebugActivity_.IntentBuilder_ intent(Context context) {
        return new DebugActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // txtDebugTips and txtDebugDetail are kept as fields here and are also made clickable
        // below.
        txtDebugTitle = ((TextView) hasViews.findViewById(R.id.txtDebugTitle));
        txtDebugTips = ((TextView) hasViews.findViewById(R.id.txtDebugTips));
        txtDebugTips2 = ((TextView) hasViews.findViewById(R.id.txtDebugTips2));
        txtDebugDetail = ((TextView) hasViews.findViewById(R.id.txtDebugDetail));
        {
            // All four clickable views share onDebugClicked and pass the tapped View, so that
            // method has to tell them apart by the view itself, for instance by its id. Any of the
            // four missing from the layout simply gets no listener.
            View view = hasViews.findViewById(R.id.txtDebugStartChangeIp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtDebugTips);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtDebugDetail);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtDebugStartChangeIp2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DebugActivity_.this.onDebugClicked(view);
                    }

                }
                );
            }
        }
        // Runs only after the four fields and all listeners are set.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // enterChannel is read with getInt, so the builder must store an int. Under the usual
            // Bundle behaviour, a value of another type under this key makes getInt return 0
            // instead of failing.
            if (extras_.containsKey(ENTER_CHANNEL_EXTRA)) {
                enterChannel = extras_.getInt(ENTER_CHANNEL_EXTRA);
            }
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
        }
    }

    /**
     * Replacing the Intent re-reads enterChannel and nextIntent; keys the new Intent lacks leave
     * the old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DebugActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public DebugActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Without an Activity context the request code is ignored, and the screen starts with no
         * result path back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * For intent(ctx).enterChannel(2).nextIntent(next).start(), the started activity ends up
         * with enterChannel 2 and nextIntent next once injectExtras_ runs.
         */
        public DebugActivity_.IntentBuilder_ enterChannel(int enterChannel) {
            intent_.putExtra(ENTER_CHANNEL_EXTRA, enterChannel);
            return this;
        }

        public DebugActivity_.IntentBuilder_ nextIntent(Intent nextIntent) {
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }
    }

}
