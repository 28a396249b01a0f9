/*
 * Wires the find password screen to its layout. onCreate registers this fragment on its own
 * notifier between the two replaceNotifier calls. onCreateView keeps the returned or inflated
 * fragment_find_pwd view in contentView_. onViewCreated then triggers onViewChanged, which binds
 * edtPhoneOrEmail, edtVerifyCode and btnGetVerifyCode and routes the two button clicks to
 * onGetVerifyCodeClick and onForgetPwdNextClick. It calls afterViews once all of that is set.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Find password: inflates fragment_find_pwd, binds the fields and both buttons, then afterViews.
 */
public final class FindPwdFragment_
    extends FindPwdFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while onViewChangedNotifier_ is current, because registration goes to the
        // current notifier; putting the previous one back afterwards leaves other components'
        // registrations where they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through contentView_, so onViewChanged can only find views after onCreateView
        // has stored it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_find_pwd, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        edtPhoneOrEmail = ((EditText) hasViews.findViewById(R.id.edtPhoneOrEmail));
        edtVerifyCode = ((EditText) hasViews.findViewById(R.id.edtVerifyCode));
        btnGetVerifyCode = ((Button) hasViews.findViewById(R.id.btnGetVerifyCode));
        // The button is looked up again as a plain View to attach the listener; if the id is
        // missing, the listener is skipped without failing.
        View view = hasViews.findViewById(R.id.btnGetVerifyCode);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPwdFragment_.this.onGetVerifyCodeClick();
                }

            }
            );
        }
        // The next button has no field; it is only looked up here for its click handler.
        view = hasViews.findViewById(R.id.btnForgetPwdNext);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FindPwdFragment_.this.onForgetPwdNextClick();
                }

            }
            );
        }
        // Runs after every binding and listener, so afterViews can rely on them.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the base type, but the instance is this subclass, which is what performs the
         * binding; the Bundle stays empty.
         */
        public FindPwdFragment build() {
            FindPwdFragment_ fragment_ = new FindPwdFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
