/*
 * Extends CaptureResultActivity so that its view fields, click handlers and incoming result string
 * are filled in, authorize runs on a background task and afterAuthorize runs on the main thread.
 * onCreate calls init_ to register this activity for view callbacks and read the extras, then
 * calls super.onCreate, then sets the layout. Setting the layout fires onViewChanged, which binds
 * txtQrResult and the three buttons and ends with afterViews. IntentBuilder_ builds the Intent
 * that starts this screen and carries the "result" extra, and setIntent reads the extras again
 * when a new Intent arrives.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CaptureResultActivity_
    extends CaptureResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by the builder's result(), which writes it, and injectExtras_, which reads
     * it back into the result field.
     */
    public final static String RESULT_EXTRA = "result";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * afterAuthorize is called from.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier stays current while init_ and super.onCreate run, so the static
        // registration in init_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored and after super.onCreate, so the views are bound
        // only once the parent's onCreate has finished.
        setContentView(R.layout.activity_capture_result);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent has set the content, so the lookups in
        // onViewChanged find the new views; the other two overloads do the same.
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

    public static CaptureResultActivity_.IntentBuilder_ intent(Context context) {
        return new CaptureResultActivity_.IntentBuilder_(context);
    }

    public static CaptureResultActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CaptureResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no such id, the field is set to null.
        txtQrResult = ((TextView) hasViews.findViewById(R.id.txtQrResult));
        {
            View view = hasViews.findViewById(R.id.btnQrLogin);
            // A button missing from the layout gets no listener and no error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CaptureResultActivity_.this.btnQrLogin();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnQrRescan);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CaptureResultActivity_.this.btnQrRescan();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnQrCancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CaptureResultActivity_.this.btnQrCancel();
                    }

                }
                );
            }
        }
        // afterViews runs last, once txtQrResult and all three listeners are in place.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or no "result" key, the result field keeps whatever value it already
        // had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(RESULT_EXTRA)) {
                result = extras_.getString(RESULT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so that result follows the newest Intent rather than the one that
        // created the activity.
        injectExtras_();
    }

    @Override
    void afterAuthorize(final String json) {
        // Returns at once; the parent's afterAuthorize body runs later on the main thread with the
        // same json.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CaptureResultActivity_.super.afterAuthorize(json);
            }

        }
        );
    }

    @Override
    void authorize() {
        // The parent's authorize body runs on a BackgroundExecutor thread, so callers on the UI
        // thread are not blocked by it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CaptureResultActivity_.super.authorize();
                } catch (Throwable e) {
                    // A Throwable from the task goes to the thread's default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, CaptureResultActivity_.class);
        }

        /**
         * The context comes from the fragment's activity, and the fragment is kept so that
         * startForResult can deliver the result back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, CaptureResultActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public CaptureResultActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the fragment first, then an Activity context; any other context starts the screen
         * with no result returned.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }

        /**
         * Stores the string under RESULT_EXTRA, where injectExtras_ reads it when the activity is
         * created.
         */
        public CaptureResultActivity_.IntentBuilder_ result(String result) {
            intent_.putExtra(RESULT_EXTRA, result);
            return this;
        }
    }

}
