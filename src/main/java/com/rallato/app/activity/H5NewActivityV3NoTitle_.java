/*
 * Opens the H5NewActivityV3NoTitle screen and wires it up. Callers build an explicit Intent
 * through IntentBuilder_, and creation copies the five extras into fields inherited from the
 * superclass before super.onCreate runs. The layout activity_html5_new_v2 is inflated afterwards,
 * and that inflation triggers onViewChanged to fill the three view fields, wire the two buttons
 * and call afterViews. Inherited UI callbacks are reposted to the main looper, while doMultiUpload
 * and setStarInBackground are pushed onto BackgroundExecutor.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rallato.app.R;
import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.custom.domain.CallBack;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class H5NewActivityV3NoTitle_
    extends H5NewActivityV3NoTitle
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys used both when IntentBuilder_ puts extras and when injectExtras_ reads them back.
     */
    public final static String NO_TOOLBAR_EXTRA = "noToolbar";
    public final static String COOKIE_EXTRA = "cookie";
    public final static String URL_EXTRA = "url";
    public final static String BAR_TITLE_EXTRA = "barTitle";
    public final static String SHARE_ITEM_EXTRA = "shareItem";
    /**
     * Instance-owned notifier; it holds this activity as listener after init_ and is fired after
     * each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler, so posted runnables execute on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the static registerOnViewChangedListener call in init_
        // targets it; restoring the previous notifier afterwards leaves any outer registration
        // intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and loginPrefs are set up here, ahead of super.onCreate, so the superclass can
        // use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only by this call, so code in super.onCreate must not touch swipeLayout,
        // webView or rltTimeout.
        setContentView(R.layout.activity_html5_new_v2);
    }

    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies once content is set; repeating the call rebinds
        // fields and invokes afterViews again.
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

    public static H5NewActivityV3NoTitle_.IntentBuilder_ intent(Context context) {
        return new H5NewActivityV3NoTitle_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields stay null when the layout has no matching id, because the lookup then returns
        // null.
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        webView = ((WebView) hasViews.findViewById(R.id.webview));
        rltTimeout = ((RelativeLayout) hasViews.findViewById(R.id.rltTimeout));
        {
            View view = hasViews.findViewById(R.id.btn_refresh);
            // Missing buttons are skipped silently instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        H5NewActivityV3NoTitle_.this.onBtnRefreshClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_back_main);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        H5NewActivityV3NoTitle_.this.onBtnBackMainClicked(view);
                    }

                }
                );
            }
        }
        // The last step, so afterViews sees every field and listener already assigned.
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        // Null when the launching intent carried no extras, leaving all fields at their defaults.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A field changes only if its key exists; absent keys keep the old value, and a key
            // stored with null sets null, or false for noToolbar.
            if (extras_.containsKey(NO_TOOLBAR_EXTRA)) {
                noToolbar = extras_.getBoolean(NO_TOOLBAR_EXTRA);
            }
            if (extras_.containsKey(COOKIE_EXTRA)) {
                // Unchecked cast matching the List<Param> the builder writes as a Serializable.
                cookie = ((List<Param>) extras_.getSerializable(COOKIE_EXTRA));
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(BAR_TITLE_EXTRA)) {
                barTitle = extras_.getString(BAR_TITLE_EXTRA);
            }
            if (extras_.containsKey(SHARE_ITEM_EXTRA)) {
                shareItem = extras_.getString(SHARE_ITEM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are re-injected for the new intent; values whose keys are missing from it are not
        // cleared.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onPreExecuteUploadPhoto() {
        // Always queued to the main looper, even from the UI thread, so the call returns before
        // the superclass body runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                H5NewActivityV3NoTitle_.super.onPreExecuteUploadPhoto();
            }

        }
        );
    }

    @Override
    void onPreExecuteUploadFile() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                H5NewActivityV3NoTitle_.super.onPreExecuteUploadFile();
            }

        }
        );
    }

    @Override
    void afterUploadMultiPhotos() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                H5NewActivityV3NoTitle_.super.afterUploadMultiPhotos();
            }

        }
        );
    }

    @Override
    void onPreExecuteuploadMultiPhotos() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                H5NewActivityV3NoTitle_.super.onPreExecuteuploadMultiPhotos();
            }

        }
        );
    }

    @Override
    void afterSetStar(final AddOrRemoveContactResponse response, final CallBack[] callBacks) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                H5NewActivityV3NoTitle_.super.afterSetStar(response, callBacks);
            }

        }
        );
    }

    @Override
    void doMultiUpload(final List<String> pathList, final boolean noNeedCompress, final RequestCallBack<String> callback) {
        // The superclass upload is scheduled with no delay on a background thread; the caller
        // returns immediately and learns the outcome through callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    H5NewActivityV3NoTitle_.super.doMultiUpload(pathList, noNeedCompress, callback);
                } catch (Throwable e) {
                    // Any Throwable is forwarded to the default uncaught-exception handler rather
                    // than being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void setStarInBackground(final String uid, final boolean star, final CallBack[] callBacks) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    H5NewActivityV3NoTitle_.super.setStarInBackground(uid, star, callBacks);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Wraps one Intent; each setter changes it and returns this builder, and get() exposes the
     * same object.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, H5NewActivityV3NoTitle_.class);
        }

        public Intent get() {
            return intent_;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ flags(int flags) {
            // Replaces all previously set flags.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // From a non-Activity context the platform expects FLAG_ACTIVITY_NEW_TASK, supplied
            // through flags().
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Without an Activity context no result can be returned, so this degrades to a plain
            // start and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ noToolbar(boolean noToolbar) {
            intent_.putExtra(NO_TOOLBAR_EXTRA, noToolbar);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ cookie(List<Param> cookie) {
            // Passed as Serializable; non-serializable list contents would fail when the intent is
            // parceled.
            intent_.putExtra(COOKIE_EXTRA, ((Serializable) cookie));
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ url(String url) {
            intent_.putExtra(URL_EXTRA, url);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ barTitle(String barTitle) {
            intent_.putExtra(BAR_TITLE_EXTRA, barTitle);
            return this;
        }

        public H5NewActivityV3NoTitle_.IntentBuilder_ shareItem(String shareItem) {
            intent_.putExtra(SHARE_ITEM_EXTRA, shareItem);
            return this;
        }
    }

}
