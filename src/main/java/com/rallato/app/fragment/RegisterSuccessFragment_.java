/*
 * Wires the registration success screen to fragment_register_success. onCreate registers the
 * fragment on its own notifier between the two replaceNotifier calls, and onCreateView keeps the
 * returned or inflated view in contentView_. onViewCreated then fires onViewChanged, which binds
 * txtCompanyName and txtAccount, sends taps on btnRegisterLogin to onLoginClick, and calls
 * afterViews.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Registration done: inflates fragment_register_success, binds the two texts and the login button,
 * then afterViews.
 */
public final class RegisterSuccessFragment_
    extends RegisterSuccessFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while onViewChangedNotifier_ is current so the registration lands on it;
        // the prior notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null until onCreateView has stored contentView_.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback used only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_register_success, container, false);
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
        txtCompanyName = ((TextView) hasViews.findViewById(R.id.txtCompanyName));
        txtAccount = ((TextView) hasViews.findViewById(R.id.txtAccount));
        // The login button has no field; a missing id only skips its listener.
        View view = hasViews.findViewById(R.id.btnRegisterLogin);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterSuccessFragment_.this.onLoginClick();
                }

            }
            );
        }
        // Last, after both texts are bound, because afterViews writes into them.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * build() attaches an empty Bundle; the postInfo entry afterViews needs must be added to
         * the fragment's arguments before its view is created.
         */
        public RegisterSuccessFragment build() {
            RegisterSuccessFragment_ fragment_ = new RegisterSuccessFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
