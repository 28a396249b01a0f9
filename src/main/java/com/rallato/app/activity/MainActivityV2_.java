/*
 * Extends MainActivityV2 with its injection. onCreate creates the badge and tab-indicator
 * preference holders, registers for view changes and copies six optional extras into inherited
 * fields before the inherited onCreate runs. Any setContentView overload then fires onViewChanged,
 * which here only calls afterViews because no widgets or listeners are bound. Overrides split the
 * inherited methods by thread: display and setup steps such as showTabBadge and
 * afterGetTabBadgeInfo are posted to a main-looper Handler, while fetch steps such as
 * getRedPointInfo and initRongIM run on BackgroundExecutor. IntentBuilder_ writes the same extra
 * keys that injectExtras_ reads.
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

import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.preference.BadgePrefs_;
import com.rallato.app.preference.TabIndicatorPrefs_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivityV2_
    extends MainActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are the contract between IntentBuilder_ and injectExtras_; NEXT_INTENT_EXTRA and
     * ENTER_CHANNEL_EXTRA use the same strings as LoginActivityV2_, so those two values keep their
     * meaning when an extras Bundle is passed from one activity to the other.
     */
    public final static String CURRENT_MSG_INDEX_EXTRA = "currentMsgIndex";
    public final static String CURRENT_TAB_INDEX_EXTRA = "currentTabIndex";
    public final static String IS_ENTER_FROM_NOTIFICATION_EXTRA = "isEnterFromNotification";
    public final static String NEXT_INTENT_EXTRA = "nextIntent";
    public final static String WX_PARAMS_EXTRA = "wxParams";
    public final static String ENTER_CHANNEL_EXTRA = "enterChannel";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this instance's notifier so init_ registers on it; no layout is set here, so
        // binding waits for the first setContentView call on this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Prefs and extras are ready before super.onCreate, so the inherited onCreate can already read
     * currentTabIndex and the other injected fields.
     */
    private void init_(Bundle savedInstanceState) {
        badgePrefs = new BadgePrefs_(this);
        tabIndicatorPrefs = new TabIndicatorPrefs_(this);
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

    public static MainActivityV2_.IntentBuilder_ intent(Context context) {
        return new MainActivityV2_.IntentBuilder_(context);
    }

    /**
     * Nothing to bind, so a view change only runs afterViews, and it runs again on every later
     * setContentView call.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Each key is read only when present, so absent extras keep the inherited defaults instead of
     * becoming false or 0. For example, an Intent carrying only currentTabIndex=2 sets that field
     * and leaves currentMsgIndex, wxParams and the rest untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CURRENT_MSG_INDEX_EXTRA)) {
                currentMsgIndex = extras_.getInt(CURRENT_MSG_INDEX_EXTRA);
            }
            if (extras_.containsKey(CURRENT_TAB_INDEX_EXTRA)) {
                currentTabIndex = extras_.getInt(CURRENT_TAB_INDEX_EXTRA);
            }
            if (extras_.containsKey(IS_ENTER_FROM_NOTIFICATION_EXTRA)) {
                isEnterFromNotification = extras_.getBoolean(IS_ENTER_FROM_NOTIFICATION_EXTRA);
            }
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
            if (extras_.containsKey(WX_PARAMS_EXTRA)) {
                wxParams = extras_.getString(WX_PARAMS_EXTRA);
            }
            if (extras_.containsKey(ENTER_CHANNEL_EXTRA)) {
                enterChannel = extras_.getInt(ENTER_CHANNEL_EXTRA);
            }
        }
    }

    /**
     * Replacing the Intent re-runs injection; fields whose keys the new Intent lacks keep their
     * previous values rather than being cleared.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posting defers the inherited body to a later main-loop turn, even when this is called on the
     * UI thread.
     */
    @Override
    void doRefreshChatList() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.doRefreshChatList();
            }

        }
        );
    }

    @Override
    void openH5WhenEnter(final String nextUrl) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.openH5WhenEnter(nextUrl);
            }

        }
        );
    }

    @Override
    void initPushChannel() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.initPushChannel();
            }

        }
        );
    }

    @Override
    void initJPush() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.initJPush();
            }

        }
        );
    }

    @Override
    void afterGetRongIMToken(final String json) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.afterGetRongIMToken(json);
            }

        }
        );
    }

    /**
     * tabIndex and badgeNumber are captured as finals; badge updates posted in sequence run on the
     * main thread in that order.
     */
    @Override
    void showTabBadge(final int tabIndex, final long badgeNumber) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.showTabBadge(tabIndex, badgeNumber);
            }

        }
        );
    }

    @Override
    void beforeGetTabBadgeInfo() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.beforeGetTabBadgeInfo();
            }

        }
        );
    }

    @Override
    void afterGetTabBadgeInfo(final String json) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.afterGetTabBadgeInfo(json);
            }

        }
        );
    }

    /**
     * The list reference is captured rather than copied, so changes the caller makes before the
     * runnable runs are visible to it.
     */
    @Override
    void wechatOpenH5(final String nextUrl, final List<Param> extCookie) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivityV2_.super.wechatOpenH5(nextUrl, extCookie);
            }

        }
        );
    }

    /**
     * Background step: returns immediately while the inherited body runs on BackgroundExecutor,
     * and anything it throws goes to the default uncaught handler.
     */
    @Override
    void wxOpenH5() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivityV2_.super.wxOpenH5();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern as wxOpenH5, repeated for initJPushIM, initRongIM, getRedPointInfo
     * and getWechatOpenH5Url.
     */
    @Override
    void initJPushIM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivityV2_.super.initJPushIM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void initRongIM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivityV2_.super.initRongIM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getRedPointInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivityV2_.super.getRedPointInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getWechatOpenH5Url() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivityV2_.super.getWechatOpenH5Url();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder over a single Intent aimed at this subclass; setters return this for chaining, for
     * example
     * MainActivityV2_.intent(ctx).currentTabIndex(1).isEnterFromNotification(true).start().
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, MainActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public MainActivityV2_.IntentBuilder_ flags(int flags) {
            // setFlags overwrites earlier flags rather than combining with them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A non-Activity context cannot take a result, so this falls back to startActivity and
            // requestCode is lost.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public MainActivityV2_.IntentBuilder_ currentMsgIndex(int currentMsgIndex) {
            intent_.putExtra(CURRENT_MSG_INDEX_EXTRA, currentMsgIndex);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ currentTabIndex(int currentTabIndex) {
            intent_.putExtra(CURRENT_TAB_INDEX_EXTRA, currentTabIndex);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ isEnterFromNotification(boolean isEnterFromNotification) {
            intent_.putExtra(IS_ENTER_FROM_NOTIFICATION_EXTRA, isEnterFromNotification);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ nextIntent(Intent nextIntent) {
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ wxParams(String wxParams) {
            // A null wxParams is still stored under the key, so containsKey succeeds and
            // injectExtras_ then sets wxParams to null.
            intent_.putExtra(WX_PARAMS_EXTRA, wxParams);
            return this;
        }

        public MainActivityV2_.IntentBuilder_ enterChannel(int enterChannel) {
            intent_.putExtra(ENTER_CHANNEL_EXTRA, enterChannel);
            return this;
        }
    }

}
