/*
 * Adds setup to BindingPhoneFragment. onCreate runs init_ under this fragment's own notifier;
 * init_ sets loginPrefs, registers for view callbacks and copies the title argument. onCreateView
 * inflates fragment_binding_phone when the parent returns no view. After onViewCreated,
 * onViewChanged binds the phone, password and code fields, hooks the get-code button and calls
 * afterViews. builder().title(...) puts the title into the arguments that build() attaches.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.preference.LoginPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Phone binding: inflates fragment_binding_phone, reads the title argument, injects loginPrefs,
 * binds the fields and the get-code button, then afterViews.
 */
public final class BindingPhoneFragment_
    extends BindingPhoneFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Both injectFragmentArguments_ and the builder use the literal "title", so it must stay equal
     * to this constant.
     */
    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the notifier in place at that moment, which is why it is
        // swapped in first and restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before the view is created, so bindings depend on the call order in
        // onViewCreated.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_binding_phone, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so title is already set when the parent's onCreate runs.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view now exists, so onViewChanged can look up every field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtPwd = ((EditText) hasViews.findViewById(R.id.edtPwd));
        edtPhone = ((EditText) hasViews.findViewById(R.id.edtPhone));
        edtVerifyCode = ((EditText) hasViews.findViewById(R.id.edtVerifyCode));
        btnGetVerifyCode = ((Button) hasViews.findViewById(R.id.btnGetVerifyCode));
        // A layout without this button just leaves the click unbound.
        View view = hasViews.findViewById(R.id.btnGetVerifyCode);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BindingPhoneFragment_.this.onGetVerifyCodeClick();
                }

            }
            );
        }
        // afterViews sees the bound fields and the injected title and loginPrefs.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // If there is no bundle or no key, title is left unchanged.
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public BindingPhoneFragment build() {
            BindingPhoneFragment_ fragment_ = new BindingPhoneFragment_();
            // Fragments made this way carry whatever the builder collected, with or without a
            // title.
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Returns the builder so calls can chain, as in builder().title("x").build().
         */
        public FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }

    }

}
