/*
 * Subclass of SecurityVerifyFragment that supplies its argument, views and click handlers at
 * runtime. onCreate copies the phoneCode argument into the superclass field before super.onCreate
 * runs. onCreateView falls back to inflating fragment_security_verify. onViewCreated then fires
 * onViewChanged, which binds the three views, attaches the two button listeners and calls
 * afterViews last. afterViews reads both txtVerifyPhone and phoneCode, so it must stay after the
 * argument injection and the view binding. builder() creates the fragment with its phoneCode
 * argument.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SecurityVerifyFragment_
    extends SecurityVerifyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.phoneCode and injectFragmentArguments_, so both must
     * use the same string.
     */
    public final static String PHONE_CODE_ARG = "phoneCode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land on
        // onViewChangedNotifier_. Restoring the old notifier afterwards keeps other objects'
        // registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups search only the view returned by onCreateView, so any call made before it, or
        // when no view was created, returns null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_security_verify, container, false);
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
        // Runs after the superclass hook, so fields and listeners are set on the view that was
        // just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtVerifyPhone = ((TextView) hasViews.findViewById(R.id.txtVerifyPhone));
        edtVerifyCode = ((EditText) hasViews.findViewById(R.id.edtVerifyCode));
        // This field is used by onGetVerifyCodeClick and by the countdown, so it must be bound
        // before any click can arrive.
        btnGetVerifyCode = ((Button) hasViews.findViewById(R.id.btnGetVerifyCode));
        {
            // The view is looked up again for the listener; a missing view skips the listener
            // without error.
            View view = hasViews.findViewById(R.id.btnGetVerifyCode);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SecurityVerifyFragment_.this.onGetVerifyCodeClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnVerifyNext);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SecurityVerifyFragment_.this.onVerifyNextClick();
                    }

                }
                );
            }
        }
        // Called last so the phone text is set only after txtVerifyPhone is bound; phoneCode was
        // already injected in onCreate.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PHONE_CODE_ARG)) {
                // An absent key leaves phoneCode null, and the string concatenation in afterViews
                // would then show the text null.
                phoneCode = args_.getString(PHONE_CODE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the subclass typed as SecurityVerifyFragment, carrying the Bundle filled by the
         * phoneCode calls made before build.
         */
        public SecurityVerifyFragment build() {
            SecurityVerifyFragment_ fragment_ = new SecurityVerifyFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ phoneCode(String phoneCode) {
            args_.putString(PHONE_CODE_ARG, phoneCode);
            return this;
        }

    }

}
