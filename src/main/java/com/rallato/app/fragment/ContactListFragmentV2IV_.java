/*
 * Subclass of ContactListFragmentV2IV that supplies its wiring: it creates preferences and the
 * adapter, copies categoryId, orgid and isSelectMode from the argument Bundle, inflates the
 * layout, binds view fields and click handlers, and moves work between threads. onCreate runs
 * injection before the superclass, onCreateView supplies contentView_, and onViewCreated triggers
 * onViewChanged, which binds views and then calls afterViews. The get*, changeData and
 * saveContactCache overrides run the superclass bodies on BackgroundExecutor. The before* and
 * after* overrides post the superclass bodies to the main thread. FragmentBuilder_ creates
 * instances whose argument keys match the ones read back during onCreate.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.R;
import com.rallato.app.adapter.ContactListAdapter_;
import com.rallato.app.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.custom.model.MySideBar;
import com.rallato.app.preference.LoginPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class 
ContactListFragmentV2IV_
    extends ContactListFragmentV2IV
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder and injectFragmentArguments_ repeat these same literal strings,
     * so a key changed here must also change in both of those places.
     */
    public final static String CATEGORY_ID_ARG = "categoryId";
    public final static String IS_SELECT_MODE_ARG = "isSelectMode";
    public final static String ORGID_ARG = "orgid";
    /**
     * Root view returned by onCreateView. findViewById searches only inside it and returns null
     * until it is set.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance. init_ registers this fragment on it, and onViewCreated
     * fires it to trigger view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted before* and after* bodies run on the UI thread whatever
     * thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the prior
        // one, so the registerOnViewChangedListener call inside init_ attaches to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so loginPrefs, the adapter and the argument fields
        // are already set when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from landing on
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, or if it produced no view, every lookup returns null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins, and the layout is inflated only when it returns
        // null. attachToRoot is false because the fragment's view is added to container by the
        // fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_sub_list_v2_iv, container, false);
        }
        return contentView_;
    }

    /**
     * Order matters: arguments are injected and the adapter obtained before afterInject, so that
     * hook sees categoryId, orgid, isSelectMode and mContactSubListAdapter already set.
     */
    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mContactSubListAdapter = ContactListAdapter_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so onViewChanged binds fields and calls afterViews only
        // once the view hierarchy exists.
        onViewChangedNotifier_
            .notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments, for example
     * builder().categoryId(id).isSelectMode(true).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks that id. Fields are assigned as found,
        // without checks.
        imgInputDel = ((ImageView) hasViews.findViewById(R.id.imgInputDel));
        lltByUnit = ((LinearLayout) hasViews.findViewById(R.id.lltByUnit));
        rltSelected = ((RelativeLayout) hasViews.findViewById(R.id.rltSelected));
        lltByWhat = ((LinearLayout) hasViews.findViewById(R.id.lltByWhat));
        imgNoData = ((ImageView) hasViews.findViewById(R.id.imgNoData));
        btnReset = ((LinearLayout) hasViews.findViewById(R.id.btnReset));
        txtByCompany = ((TextView) hasViews.findViewById(R.id.txtByCompany));
        txtByWhat = ((TextView) hasViews.findViewById(R.id.txtByWhat));
        btnSearch = ((LinearLayout) hasViews.findViewById(R.id.btnSearch));
        txtByPerson = ((TextView) hasViews.findViewById(R.id.txtByPerson));
        txtAlphabet = ((TextView) hasViews.findViewById(R.id.txtAlphabet));
        lltTop = ((LinearLayout) hasViews.findViewById(R.id.lltTop));
        mPinnedHeaderListView = ((ListView) hasViews.findViewById(R.id.listContactSub));
        lltSearch = ((LinearLayout) hasViews.findViewById(R.id.lltSearch));
        rltByWhat = ((RelativeLayout) hasViews.findViewById(R.id.rltByWhat));
        rltNoData = ((RelativeLayout) hasViews.findViewById(R.id.rltNoData));
        vTop = hasViews.findViewById(R.id.vTop);
        txtReset = ((TextView) hasViews.findViewById(R.id.txtReset));
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        mHorizontalListView = ((HorizontalListView) hasViews.findViewById(R.id.listContactSelect));
        txtByUnit = ((TextView) hasViews.findViewById(R.id.txtByUnit));
        lltByCompany = ((LinearLayout) hasViews.findViewById(R.id.lltByCompany));
        sideBar = ((MySideBar) hasViews.findViewById(R.id.sideBar));
        edtSearch = ((EditText) hasViews.findViewById(R.id.edtSearch));
        imgReset = ((ImageView) hasViews.findViewById(R.id.imgReset));
        lltByPerson = ((LinearLayout) hasViews.findViewById(R.id.lltByPerson));
        // One local is reused for three rows. A click listener is set only when the row exists,
        // and each listener forwards the clicked view to the matching superclass handler.
        View view_by_company = hasViews.findViewById(R.id.lltByCompany);
        if (view_by_company!= null) {
            view_by_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactListFragmentV2IV_ .this.onLllByCompayClicked(view);
                }

            }
            );
        }
        view_by_company = hasViews.findViewById(R.id.lltByPerson);
        if (view_by_company!= null) {
            view_by_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactListFragmentV2IV_ .this.onLllByPersonClicked(view);
                }

            }
            );
        }
        view_by_company = hasViews.findViewById(R.id.lltByUnit);
        if (view_by_company!= null) {
            view_by_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactListFragmentV2IV_ .this.onLllByUnitClicked(view);
                }

            }
            );
        }
        // afterViews runs last, so it can rely on every field above and on the three click
        // listeners being in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle overwrite fields. With no arguments or a missing key,
        // the field keeps its declared value; a missing isSelectMode, for instance, does not reset
        // it to false.
        if (args_!= null) {
            if (args_.containsKey("categoryId")) {
                categoryId = args_.getString("categoryId");
            }
            if (args_.containsKey("orgid")) {
                orgid = args_.getString("orgid");
            }
            if (args_.containsKey("isSelectMode")) {
                isSelectMode = args_.getBoolean("isSelectMode");
            }
        }
    }

    @Override
    public void afterGetDepartmentContacts(final GetContactResponse response) {
        // Posting defers the superclass body to the main queue even when the caller is already on
        // the main thread. Posts from this handler run in the order made, so a before* posted
        // earlier runs before a later after*.
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterGetDepartmentContacts(response);
            }

        }
        );
    }

    @Override
    public void beforeGetPersonContacts() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeGetPersonContacts();
            }

        }
        );
    }

    @Override
    public void beforeChangeData() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeChangeData();
            }

        }
        );
    }

    @Override
    public void afterGetCompanyContacts(final GetContactResponse response) {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterGetCompanyContacts(response);
            }

        }
        );
    }

    @Override
    public void afterGetUnitContacts(final GetContactResponse response) {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterGetUnitContacts(response);
            }

        }
        );
    }

    @Override
    public void afterGetPersonContacts(final GetContactResponse response) {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterGetPersonContacts(response);
            }

        }
        );
    }

    @Override
    public void afterGetUnitContactsById(final GetContactResponse response) {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterGetUnitContactsById(response);
            }

        }
        );
    }

    @Override
    public void beforeGetDepartmentContacts() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeGetDepartmentContacts();
            }

        }
        );
    }

    @Override
    public void beforeGetUnitContactsById() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeGetUnitContactsById();
            }

        }
        );
    }

    @Override
    public void afterChangeData() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.afterChangeData();
            }

        }
        );
    }

    @Override
    public void beforeGetUnitContacts() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeGetUnitContacts();
            }

        }
        );
    }

    @Override
    public void beforeGetCompanyContacts() {
        handler_ .post(new Runnable() {


            @Override
            public void run() {
                ContactListFragmentV2IV_ .super.beforeGetCompanyContacts();
            }

        }
        );
    }

    @Override
    public void getUnitContactsById() {
        // The superclass body runs on a BackgroundExecutor worker with zero delay, and this method
        // returns at once. Any Throwable is passed to the default uncaught exception handler, so
        // failures surface through the process-wide handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getUnitContactsById", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getUnitContactsById();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void changeData(final GetContactResponse response) {
        // Unlike the get* tasks, which are named after their methods, changeData and
        // saveContactCache use an empty task id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.changeData(response);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getUnitContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getUnitContacts", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getUnitContacts();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void saveContactCache(final GetContactResponse response) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.saveContactCache(response);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getPersonContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getPersonContacts", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getPersonContacts();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getDepartmentContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getDepartmentContacts", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getDepartmentContacts();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getCompanyContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getCompanyContacts", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactListFragmentV2IV_.super.getCompanyContacts();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in a Bundle. Its constructor is private, so instances come only from
     * builder().
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ContactListFragmentV2IV build() {
            // Each call makes a new fragment and attaches args_ as its arguments, which
            // injectFragmentArguments_ reads during onCreate.
            ContactListFragmentV2IV_ fragment_ = new ContactListFragmentV2IV_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining. Calling one twice keeps the last value, because
         * the Bundle key is overwritten.
         */
        public FragmentBuilder_ categoryId(String categoryId) {
            args_.putString("categoryId", categoryId);
            return this;
        }

        public FragmentBuilder_ orgid(String orgid) {
            args_.putString("orgid", orgid);
            return this;
        }

        public FragmentBuilder_ isSelectMode(boolean isSelectMode) {
            args_.putBoolean("isSelectMode", isSelectMode);
            return this;
        }

    }

}
