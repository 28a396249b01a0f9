/*
 * Wraps ExperienceNowActivity with its preferences, launch extras, click handlers and thread
 * dispatch. init_ creates LoginPrefs_ and ExperiencePrefs_, reads nextIntent, enterChannel and
 * memberExps, fetches the OffResWriter_ instance and calls afterInject, all before the base
 * onCreate. Setting the layout then fires onViewChanged, which wires the back and experience
 * buttons. Four inherited login steps run their base version on BackgroundExecutor, and six post
 * theirs to the main thread through handler_. As a result, a step called from a worker thread
 * still runs its UI body on the main thread.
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

import com.rallato.app.R;
import com.rallato.app.frame.OffResWriter_;
import com.rallato.app.model.MemberExp;
import com.rallato.app.preference.ExperiencePrefs_;
import com.rallato.app.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExperienceNowActivity_
    extends ExperienceNowActivity
    implements HasViews, OnViewChangedListener
{

    public final static String NEXT_INTENT_EXTRA = "nextIntent";
    public final static String ENTER_CHANNEL_EXTRA = "enterChannel";
    /**
     * memberExps travels as a Serializable list, while nextIntent and enterChannel fill fields
     * this class inherits rather than declares.
     */
    public final static String MEMBER_EXPS_EXTRA = "memberExps";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main Looper, so posted runnables run on the UI thread whichever thread calls
     * the wrapped method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_exp_now);
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences exist before super.onCreate. onExpNowClicked writes expPrefs, so it
        // depends on this having run first.
        loginPrefs = new LoginPrefs_(this);
        expPrefs = new ExperiencePrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        offResWriter = OffResWriter_.getInstance_(this);
        // afterInject follows injectExtras_ and the OffResWriter_ lookup, so it sees the extras
        // and the writer already set.
        afterInject();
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

    public static ExperienceNowActivity_.IntentBuilder_ intent(Context context) {
        return new ExperienceNowActivity_.IntentBuilder_(context);
    }

    /**
     * Only the two click handlers are wired here; no afterViews hook is called from this method.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.rltBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ExperienceNowActivity_.this.onBackClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnExpNow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ExperienceNowActivity_.this.onExpNowClicked();
                    }

                }
                );
            }
        }
    }

    /**
     * If the memberExps key is absent, the field keeps its current value, which is null unless
     * something set it earlier, and onExpNowClicked would then throw at size().
     */
    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
            if (extras_.containsKey(ENTER_CHANNEL_EXTRA)) {
                enterChannel = extras_.getInt(ENTER_CHANNEL_EXTRA);
            }
            if (extras_.containsKey(MEMBER_EXPS_EXTRA)) {
                memberExps = ((List<MemberExp>) extras_.getSerializable(MEMBER_EXPS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each UI-thread step captures its arguments as finals and posts the base call. The base call
     * therefore runs later, after the caller returns, even when called on the main thread. Posts
     * from one thread run in the order they were made.
     */
    @Override
    void onError(final String msg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.onError(msg);
            }

        }
        );
    }

    @Override
    void beforeGetEnvConf() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.beforeGetEnvConf();
            }

        }
        );
    }

    @Override
    void validateInit(final String userName, final String password) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.validateInit(userName, password);
            }

        }
        );
    }

    @Override
    void afterGetTenantsList(final GetTenantListResponse response, final String userName, final String password) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.afterGetTenantsList(response, userName, password);
            }

        }
        );
    }

    @Override
    void afterLoginToCompany(final LoginResponse response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.afterLoginToCompany(response);
            }

        }
        );
    }

    @Override
    void enterMainActivity() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExperienceNowActivity_.super.enterMainActivity();
            }

        }
        );
    }

    @Override
    void getEnvConf(final String userName, final String password) {
        // Each background step hands the base call to BackgroundExecutor and returns at once. Any
        // Throwable is passed to the default uncaught-exception handler instead of staying inside
        // the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ExperienceNowActivity_.super.getEnvConf(userName, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getTenantsList(final String userName, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ExperienceNowActivity_.super.getTenantsList(userName, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginToCompany(final String tenantId, final String userName, final String password) {
        // tenantId, userName and password are captured as finals so the task still has them after
        // loginToCompany has returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ExperienceNowActivity_.super.loginToCompany(tenantId, userName, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getOrgConf() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ExperienceNowActivity_.super.getOrgConf();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ExperienceNowActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ExperienceNowActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A non-Activity context falls back to a plain start, so the request code is lost and no
         * result arrives.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public ExperienceNowActivity_.IntentBuilder_ nextIntent(Intent nextIntent) {
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

        public ExperienceNowActivity_.IntentBuilder_ enterChannel(int enterChannel) {
            intent_.putExtra(ENTER_CHANNEL_EXTRA, enterChannel);
            return this;
        }

        /**
         * The list must be a Serializable implementation. A one-element ArrayList, for instance,
         * arrives as memberExps and makes onExpNowClicked log that entry in directly.
         */
        public ExperienceNowActivity_.IntentBuilder_ memberExps(List<MemberExp> memberExps) {
            intent_.putExtra(MEMBER_EXPS_EXTRA, ((Serializable) memberExps));
            return this;
        }
    }

}
