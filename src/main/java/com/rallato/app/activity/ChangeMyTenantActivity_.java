/*
 * Extends ChangeMyTenantActivity so that its preferences, writer, extras and list view are filled
 * in, and its tenant and login calls are split between threads. Before super.onCreate, init_
 * creates LoginPrefs_, registers for view callbacks, reads the three extras, obtains offResWriter
 * and calls afterInject. Setting the layout then fires onViewChanged, which binds the list and
 * text view, attaches the item-click listener and calls afterViews. getTenantsList, loginToCompany
 * and getOrgConf run on BackgroundExecutor. onPreExecute, afterGetTenantsList, onError,
 * afterLoginToCompany and enterMainActivity are posted to the main looper, so each can be called
 * from a background task.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.frame.OffResWriter_;
import com.rallato.app.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeMyTenantActivity_
    extends ChangeMyTenantActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These three keys link the builder's setters to injectExtras_; a change on one side only
     * breaks the handoff.
     */
    public final static String M_TENANT_LIST_EXTRA = "mTenantList";
    public final static String TITLE_EXTRA = "title";
    public final static String IS_JOIN_ACTIVITY_EXTRA = "isJoinActivity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance's notifier current during init_ and super.onCreate, so the
        // registration in init_ attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_my_tenant);
    }

    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Obtained through OffResWriter_.getInstance_ with this activity as context.
        offResWriter = OffResWriter_.getInstance_(this);
        // afterInject runs once prefs, extras and offResWriter are set, but before any layout
        // exists, so view fields are still null at this point.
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

    public static ChangeMyTenantActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeMyTenantActivity_.IntentBuilder_(context);
    }

    public static ChangeMyTenantActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChangeMyTenantActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The same list id is looked up twice: once for the field and once as an AdapterView to
        // attach the item listener.
        mListView = ((ListView) hasViews.findViewById(android.R.id.list));
        mTxtMyTenants = ((TextView) hasViews.findViewById(R.id.tv));
        {
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(android.R.id.list));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed on; the parent, view and id are dropped.
                        ChangeMyTenantActivity_.this.onItemClick(position);
                    }

                }
                );
            }
        }
        afterViews();
    }

    /**
     * The cast checks only that the stored value is a List; element types are not checked.
     */
    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field is set only when its key is present, so keys that are absent leave the
        // previous values in place.
        if (extras_!= null) {
            if (extras_.containsKey(M_TENANT_LIST_EXTRA)) {
                mTenantList = ((List<Tenant>) extras_.getSerializable(M_TENANT_LIST_EXTRA));
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(IS_JOIN_ACTIVITY_EXTRA)) {
                isJoinActivity = extras_.getBoolean(IS_JOIN_ACTIVITY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so that the tenant list, title and flag follow the new Intent.
        injectExtras_();
    }

    @Override
    void onPreExecute() {
        // Posting returns at once; the parent's onPreExecute body then runs on the UI thread after
        // the current main-thread work.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeMyTenantActivity_.super.onPreExecute();
            }

        }
        );
    }

    @Override
    void afterGetTenantsList(final GetTenantListResponse response) {
        // The response object is handed over unchanged and used on the main thread after the post.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeMyTenantActivity_.super.afterGetTenantsList(response);
            }

        }
        );
    }

    @Override
    void onError(final String msg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeMyTenantActivity_.super.onError(msg);
            }

        }
        );
    }

    @Override
    void afterLoginToCompany(final LoginResponse response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeMyTenantActivity_.super.afterLoginToCompany(response);
            }

        }
        );
    }

    @Override
    void enterMainActivity() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeMyTenantActivity_.super.enterMainActivity();
            }

        }
        );
    }

    @Override
    void getTenantsList() {
        // The parent's body runs off the UI thread; a Throwable from it goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChangeMyTenantActivity_.super.getTenantsList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginToCompany(final String tenantId) {
        // The tenantId is captured by the task and passed unchanged to the parent's
        // loginToCompany.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChangeMyTenantActivity_.super.loginToCompany(tenantId);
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
                    ChangeMyTenantActivity_.super.getOrgConf();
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
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChangeMyTenantActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ChangeMyTenantActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A fragment takes priority, then an Activity context; otherwise the screen starts with no
         * result coming back.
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

        public ChangeMyTenantActivity_.IntentBuilder_ mTenantList(List<Tenant> mTenantList) {
            // The cast throws ClassCastException unless the list's concrete class implements
            // Serializable.
            intent_.putExtra(M_TENANT_LIST_EXTRA, ((Serializable) mTenantList));
            return this;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra(TITLE_EXTRA, title);
            return this;
        }

        public ChangeMyTenantActivity_.IntentBuilder_ isJoinActivity(Boolean isJoinActivity) {
            // The Boolean is stored under IS_JOIN_ACTIVITY_EXTRA, and injectExtras_ reads it with
            // getBoolean.
            intent_.putExtra(IS_JOIN_ACTIVITY_EXTRA, isJoinActivity);
            return this;
        }
    }

}
