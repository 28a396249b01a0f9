/*
 * Extends LoginActivityV2 with the wiring it relies on. onCreate builds the four preference
 * holders and the OffResWriter_ instance, reads extras from the launching Intent and calls
 * afterInject, all while this instance's OnViewChangedNotifier is the current one, so that
 * registration lands on it. Setting the content view then fires onViewChanged, which looks up the
 * widgets into the inherited fields, attaches click and text listeners, and calls afterViews last.
 * Network steps such as getEnvConf, getTenantsList and loginToCompany run the inherited body on
 * BackgroundExecutor, while callbacks such as afterGetTenantsList and onError are posted to a
 * main-looper Handler, so the inherited code can hand work across threads by calling one from the
 * other. IntentBuilder_ fills the nextIntent and enterChannel extras that injectExtras_ reads
 * back.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.frame.OffResWriter_;
import com.rallato.app.preference.ExperiencePrefs_;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.preference.QQLoginPrefs_;
import com.rallato.app.preference.WBLoginPrefs_;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivityV2_
    extends LoginActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * changing a string here breaks any Intent built with the old key.
     */
    public final static String NEXT_INTENT_EXTRA = "nextIntent";
    public final static String ENTER_CHANNEL_EXTRA = "enterChannel";
    /**
     * Per-instance notifier: the listener registered in init_ lands here, and each setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from background tasks run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make this instance's notifier current before init_, so registerOnViewChangedListener
        // attaches this activity to it; the previous notifier is restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the inherited onCreate already sees the
        // prefs, extras and offResWriter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged through the overridden setContentView, which
        // binds widgets and calls afterViews; the notifier was already swapped back, but that does
        // not matter because the overload fires the instance notifier directly.
        setContentView(R.layout.activity_login1);
    }

    /**
     * Order matters: prefs first, then listener registration and extras, then the OffResWriter_
     * instance, and afterInject last so it can rely on all of them.
     */
    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(this);
        expPrefs = new ExperiencePrefs_(this);
        qqLoginPrefs = new QQLoginPrefs_(this);
        wbLoginPrefs = new WBLoginPrefs_(this);
        // Registers with whichever notifier is current, which onCreate has just made this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        offResWriter = OffResWriter_.getInstance_(this);
        afterInject();
    }

    /**
     * Each overload notifies only after the super call, so findViewById inside onViewChanged sees
     * the new hierarchy.
     */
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

    /**
     * Entry point for callers, for example
     * LoginActivityV2_.intent(ctx).nextIntent(i).enterChannel(n).start(), which builds and
     * launches an Intent aimed at this class.
     */
    public static LoginActivityV2_.IntentBuilder_ intent(Context context) {
        return new LoginActivityV2_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves the field null rather than throwing, while a view of
        // another type would fail the cast.
        btnLogin = ((Button) hasViews.findViewById(R.id.btnLogin));
        edtUserName = ((EditText) hasViews.findViewById(R.id.edtUserName));
        edtPassword = ((EditText) hasViews.findViewById(R.id.edtPassword));
        hasnoaccount = ((TextView) hasViews.findViewById(R.id.hasnoaccount));
        txtForgetPwd = ((TextView) hasViews.findViewById(R.id.txtForgetPwd));
        policy = ((TextView) hasViews.findViewById(R.id.policy));
        iagree = ((CheckBox) hasViews.findViewById(R.id.iagree));
        imgLoginIcon = ((ImageView) hasViews.findViewById(R.id.imgLoginIcon));
        txtReportLogs = ((TextView) hasViews.findViewById(R.id.txtReportLogs));
        {
            // Each block looks its view up again and attaches a listener only when the view
            // exists, so a layout without llLoginWeiBo, llLoginQQ or tvTryNow simply loses that
            // click.
            View view = hasViews.findViewById(R.id.txtReportLogs);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onReportLogsClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onClickLogin(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtForgetPwd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onForgetPwdClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.policy);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onPrivateClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.llLoginWeiBo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onImgWeiboLoginClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.hasnoaccount);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onHasNoAccountClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.llLoginQQ);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onImgQQLoginClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvTryNow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivityV2_.this.onTryNowClicked();
                    }

                }
                );
            }
        }
        {
            // Both text fields call onTextChange on every edit from onTextChanged, while the other
            // two callbacks stay empty; a TextView cast is enough for addTextChangedListener.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edtUserName));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        LoginActivityV2_.this.onTextChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.edtPassword));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        LoginActivityV2_.this.onTextChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener is in place, so afterViews can use any bound
        // widget.
        afterViews();
    }

    /**
     * Reads only keys that are present, so a missing extra keeps the field's current value instead
     * of resetting it to 0 or null; with no extras at all nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
            if (extras_.containsKey(ENTER_CHANNEL_EXTRA)) {
                enterChannel = extras_.getInt(ENTER_CHANNEL_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras whenever the Intent is replaced; keys missing from the new Intent leave the
     * old values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The inherited body is posted to the main looper and runs on a later loop turn, even when
     * called from the UI thread, so this returns before it executes; msg is captured as final for
     * the runnable.
     */
    @Override
    void onError(final String msg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.onError(msg);
            }

        }
        );
    }

    /**
     * Same posting pattern as onError; each callback down to afterGetUserList posts to the one
     * handler, so callbacks posted in sequence run in that order.
     */
    @Override
    void beforeGetEnvConf() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.beforeGetEnvConf();
            }

        }
        );
    }

    @Override
    void validateInit(final String userName, final String password) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.validateInit(userName, password);
            }

        }
        );
    }

    /**
     * The response and both credentials travel to the main thread unchanged and reach the
     * inherited body together.
     */
    @Override
    void afterGetTenantsList(final GetTenantListResponse response, final String userName, final String password) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.afterGetTenantsList(response, userName, password);
            }

        }
        );
    }

    @Override
    void afterLoginToCompany(final LoginResponse response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.afterLoginToCompany(response);
            }

        }
        );
    }

    @Override
    void enterMainActivity() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.enterMainActivity();
            }

        }
        );
    }

    @Override
    void afterUploadReport(final String responseStr) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.afterUploadReport(responseStr);
            }

        }
        );
    }

    @Override
    void enterExp() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.enterExp();
            }

        }
        );
    }

    @Override
    void beforeGetExpMemberList() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.beforeGetExpMemberList();
            }

        }
        );
    }

    @Override
    void afterGetUserList(final String responseStr) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                LoginActivityV2_.super.afterGetUserList(responseStr);
            }

        }
        );
    }

    /**
     * Background step: the inherited body runs on BackgroundExecutor and this call returns at
     * once, before that work has run, so callers cannot rely on its effects right afterwards.
     */
    @Override
    void getEnvConf(final String userName, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.getEnvConf(userName, password);
                } catch (Throwable e) {
                    // Any Throwable, Errors included, is handed to the process default uncaught
                    // handler on the worker thread instead of escaping into the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern as getEnvConf, repeated for each step through getExpMemberList.
     */
    @Override
    void getTenantsList(final String userName, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.getTenantsList(userName, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * tenantId, userName and password are captured as finals and passed unchanged to the inherited
     * body on the worker thread.
     */
    @Override
    void loginToCompany(final String tenantId, final String userName, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.loginToCompany(tenantId, userName, password);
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
                    LoginActivityV2_.super.getOrgConf();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void uploadReport(final File file) {
        // The File reference is read later on the worker, so the file must still exist when the
        // task actually runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.uploadReport(file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getExpEnvConf() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.getExpEnvConf();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getExpMemberList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    LoginActivityV2_.super.getExpMemberList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder around one Intent: each setter mutates the same instance and returns the
     * builder, so reusing one builder for two launches shares its extras.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The explicit component is this subclass, so the started activity gets the injection
            // above.
            intent_ = new Intent(context, LoginActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public LoginActivityV2_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // From a non-Activity context the platform requires FLAG_ACTIVITY_NEW_TASK, which
            // flags() can set before this call.
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other Context falls back to a plain
            // startActivity, and requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public LoginActivityV2_.IntentBuilder_ nextIntent(Intent nextIntent) {
            // Stored as a Parcelable under NEXT_INTENT_EXTRA, matching the getParcelable read in
            // injectExtras_.
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }

        public LoginActivityV2_.IntentBuilder_ enterChannel(int enterChannel) {
            // Stored as an int, matching the getInt read in injectExtras_.
            intent_.putExtra(ENTER_CHANNEL_EXTRA, enterChannel);
            return this;
        }
    }

}
