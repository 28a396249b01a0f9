/*
 * Extends SignInActivity with view binding, intent-extra injection and thread dispatch. onCreate
 * first copies the launch extras into the superclass fields. setContentView then fires
 * onViewChanged, which looks up the views by id, attaches click and text listeners and finally
 * calls afterViews. A set of overridden hooks re-posts the superclass body onto the main looper,
 * while signIn, signOutside, getSignStatus and doMultiUpload run theirs on BackgroundExecutor.
 * IntentBuilder_ writes the same three extras that injectExtras_ reads, and the key constants tie
 * launch and injection together.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rallato.app.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInActivity_
    extends SignInActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by IntentBuilder_ and injectExtras_; renaming one side alone leaves the
     * activity silently keeping its field defaults.
     */
    public final static String SIGN_TYPE_EXTRA = "signType";
    public final static String ENTER_AFTER_LOGIN_EXTRA = "enterAfterLogin";
    public final static String SIM_EXTRA = "sim";
    /**
     * Notifier owned by this instance; onViewChanged is reached through it each time one of the
     * setContentView overloads runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so the registration in init_
        // attaches to it; the returned notifier is put back after super.onCreate so other code
        // sees the prior state.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so signType, enterAfterLogin and sim already hold their
        // launch values when the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields are bound only once a setContentView overload runs, and this call does
        // that after super.onCreate has returned.
        setContentView(R.layout.activity_sign_in);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while this instance's notifier is the current one, which onCreate arranges
        // around init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification must come after inflation: onViewChanged looks up views by id and would
        // get null for every one if it ran first.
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

    public static SignInActivity_.IntentBuilder_ intent(Context context) {
        return new SignInActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the inflated layout, and the cast
        // then stores null. A view of another type makes the cast throw ClassCastException.
        lltSignMain = ((LinearLayout) hasViews.findViewById(R.id.lltSignMain));
        lltSignClass = ((LinearLayout) hasViews.findViewById(R.id.lltSignClass));
        lltNow = ((LinearLayout) hasViews.findViewById(R.id.lltNow));
        lltSignDesc = ((LinearLayout) hasViews.findViewById(R.id.lltSignDesc));
        lltSignInBtn = ((LinearLayout) hasViews.findViewById(R.id.lltSignInBtn));
        lltAMap = ((LinearLayout) hasViews.findViewById(R.id.lltAMap));
        rltMap = ((RelativeLayout) hasViews.findViewById(R.id.rltMap));
        imgPhoto = ((ImageView) hasViews.findViewById(R.id.imgPhoto));
        imgReLocation = ((ImageView) hasViews.findViewById(R.id.imgReLocation));
        imgDeleteFile = ((ImageView) hasViews.findViewById(R.id.imgDeleteFile));
        imgBtnSignIn = ((ImageView) hasViews.findViewById(R.id.imgBtnSignIn));
        txtCount = ((TextView) hasViews.findViewById(R.id.txtCount));
        txtAddress = ((TextView) hasViews.findViewById(R.id.txtAddress));
        txtSignClass = ((TextView) hasViews.findViewById(R.id.txtSignClass));
        txtSignNow = ((TextView) hasViews.findViewById(R.id.txtSignNow));
        txtBtnSignInTips = ((TextView) hasViews.findViewById(R.id.txtBtnSignInTips));
        txtBtnSignIn = ((TextView) hasViews.findViewById(R.id.txtBtnSignIn));
        edtSignDesc = ((EditText) hasViews.findViewById(R.id.edtSignDesc));
        mMapView = ((MapView) hasViews.findViewById(R.id.mMapView));
        {
            // Listeners are attached only when the view exists, so a layout without this id leaves
            // the handler unreached instead of crashing.
            View view = hasViews.findViewById(R.id.imgPhoto);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignInActivity_.this.onImgPhotoClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.imgDeleteFile);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignInActivity_.this.onImgDeleteFileClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.lltSignInBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignInActivity_.this.onLltSignInBtnClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.imgReLocation);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignInActivity_.this.onImgReLocationClicked(view);
                    }

                }
                );
            }
        }
        {
            // Looked up as a TextView because addTextChangedListener is declared there.
            // onEdtSignDescTextChange fires on every change, including each typed or deleted
            // character and text set in code. The before and after callbacks do nothing.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edtSignDesc));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SignInActivity_.this.onEdtSignDescTextChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Called last so afterViews sees every view field bound and every listener in place.
        afterViews();
    }

    private void injectExtras_() {
        // Null when the launching intent carried no extras; all three fields then keep their
        // current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately, so an intent that sets only signType leaves
            // enterAfterLogin and sim untouched. For example, extras {signType=2} set signType to
            // 2 and nothing else.
            if (extras_.containsKey(SIGN_TYPE_EXTRA)) {
                signType = extras_.getInt(SIGN_TYPE_EXTRA);
            }
            if (extras_.containsKey(ENTER_AFTER_LOGIN_EXTRA)) {
                enterAfterLogin = extras_.getBoolean(ENTER_AFTER_LOGIN_EXTRA);
            }
            if (extras_.containsKey(SIM_EXTRA)) {
                sim = extras_.getBoolean(SIM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects after the intent is replaced; fields absent from the new intent's extras keep
        // the values from the earlier one instead of resetting.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onPreExecuteUploadPhoto() {
        // Posting instead of calling directly means the superclass body runs on a later main-loop
        // turn even when invoked from the UI thread, and this method returns at once. The same
        // holds for every handler_-based override below.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.onPreExecuteUploadPhoto();
            }

        }
        );
    }

    @Override
    void onPreExecuteUploadFile() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.onPreExecuteUploadFile();
            }

        }
        );
    }

    @Override
    void afterUploadMultiPhotos() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.afterUploadMultiPhotos();
            }

        }
        );
    }

    @Override
    void onPreExecuteuploadMultiPhotos() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.onPreExecuteuploadMultiPhotos();
            }

        }
        );
    }

    @Override
    void beforeGetSignStatus() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.beforeGetSignStatus();
            }

        }
        );
    }

    @Override
    void afterGetSignStatus(final String json) {
        // json is captured as final so the runnable can hand it to the superclass after the
        // posting thread has moved on.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.afterGetSignStatus(json);
            }

        }
        );
    }

    @Override
    void uploadPhoto() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.uploadPhoto();
            }

        }
        );
    }

    @Override
    void beforeSignIn() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.beforeSignIn();
            }

        }
        );
    }

    @Override
    void beforeSignOutside() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.beforeSignOutside();
            }

        }
        );
    }

    @Override
    void afterSign(final String json) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SignInActivity_.super.afterSign(json);
            }

        }
        );
    }

    @Override
    void doMultiUpload(final List<String> pathList, final boolean noNeedCompress, final RequestCallBack<String> callback) {
        // The superclass upload runs on a BackgroundExecutor thread, and this call returns
        // immediately. The same Task arguments and error handling recur in the three background
        // overrides below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SignInActivity_.super.doMultiUpload(pathList, noNeedCompress, callback);
                } catch (Throwable e) {
                    // Any Throwable, checked or not, is forwarded to the process-wide default
                    // handler rather than dropped, so a failure surfaces as an uncaught exception
                    // on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getSignStatus(final LatLonPoint latLonPoint) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SignInActivity_.super.getSignStatus(latLonPoint);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void signIn() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SignInActivity_.super.signIn();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void signOutside() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SignInActivity_.super.signOutside();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for launching this activity: each setter writes into one Intent and returns
     * the builder, and start or startForResult sends it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Targets SignInActivity_ rather than the superclass, since only this subclass injects
            // the extras and binds the views.
            intent_ = new Intent(context, SignInActivity_.class);
        }

        /**
         * Returns the live Intent rather than a copy, so builder calls made afterwards still
         * change it.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set; calling flags twice keeps only the second
         * value.
         */
        public SignInActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // startActivityForResult exists only on Activity; from any other Context the request
            // code is dropped and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Stored as an int under SIGN_TYPE_EXTRA, which matches the getInt read in injectExtras_.
         */
        public SignInActivity_.IntentBuilder_ signType(int signType) {
            intent_.putExtra(SIGN_TYPE_EXTRA, signType);
            return this;
        }

        public SignInActivity_.IntentBuilder_ enterAfterLogin(boolean enterAfterLogin) {
            intent_.putExtra(ENTER_AFTER_LOGIN_EXTRA, enterAfterLogin);
            return this;
        }

        public SignInActivity_.IntentBuilder_ sim(boolean sim) {
            intent_.putExtra(SIM_EXTRA, sim);
            return this;
        }
    }

}
