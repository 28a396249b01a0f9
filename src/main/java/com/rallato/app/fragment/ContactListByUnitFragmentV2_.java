package com.rallato.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.app.R;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires ContactListByUnitFragmentV2 to its views, its one argument and its threads. onCreate
 * installs its own notifier while init_ registers the fragment and reads isSelectMode.
 * onViewCreated then fires onViewChanged, which binds lsvGroup and txtNoData and calls afterViews,
 * and that starts getCategories. getCategories is overridden to run the parent body on a
 * background executor, and afterGetCategories to run the parent body on the main thread through
 * handler_. builder() stores isSelectMode in the Bundle.
 */
public final class ContactListByUnitFragmentV2_
    extends ContactListByUnitFragmentV2
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is shared by the builder setter and injectFragmentArguments_.
     */
    public final static String IS_SELECT_MODE_ARG = "isSelectMode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ so its registration lands on this fragment's notifier; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, every lookup returns null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_group_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing onViewChanged after the view exists lets the lookups inside it succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactListByUnitFragmentV2_.FragmentBuilder_ builder() {
        return new ContactListByUnitFragmentV2_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lsvGroup = ((ListView) hasViews.findViewById(R.id.lsvGroup));
        txtNoData = ((TextView) hasViews.findViewById(R.id.txtNoData));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // If the argument is absent, isSelectMode stays false.
            if (args_.containsKey(IS_SELECT_MODE_ARG)) {
                isSelectMode = args_.getBoolean(IS_SELECT_MODE_ARG);
            }
        }
    }

    @Override
    void afterGetCategories(final HashMap<String, Object> response) {
        // getCategories calls this from a worker thread; posting runs the parent body, which
        // updates views, on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactListByUnitFragmentV2_.super.afterGetCategories(response);
            }

        }
        );
    }

    @Override
    void getCategories() {
        // The task uses the id "getCategories" from the parent's @Background, with no delay and an
        // empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getCategories", 0, "") {

            @Override
            public void execute() {
                try {
                    ContactListByUnitFragmentV2_.super.getCategories();
                } catch (Throwable e) {
                    // A throwable from the parent body goes to the default uncaught-exception
                    // handler rather than disappearing with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ContactListByUnitFragmentV2 build() {
            ContactListByUnitFragmentV2_ fragment_ = new ContactListByUnitFragmentV2_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public ContactListByUnitFragmentV2_.FragmentBuilder_ isSelectMode(boolean isSelectMode) {
            // Stored under the key that injectFragmentArguments_ reads in onCreate.
            args_.putBoolean(IS_SELECT_MODE_ARG, isSelectMode);
            return this;
        }

    }

}
