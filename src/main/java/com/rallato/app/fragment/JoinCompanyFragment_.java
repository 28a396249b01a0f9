/*
 * Wires the create company screen to fragment_join_company. Registration on onViewChangedNotifier_
 * happens in onCreate between the two replaceNotifier calls. onCreateView stores the returned or
 * inflated view in contentView_, and onViewCreated fires onViewChanged. That binds edtCompanyName,
 * txtCompanyTrade and lltCreateCompany, sends taps on txtCompanyTrade to onCompanyTradeClick and
 * on btn_join_company_next to onJoinCompanyNext, and finally calls afterViews.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Create company: inflates fragment_join_company, binds the fields and both buttons, then
 * afterViews.
 */
public final class JoinCompanyFragment_
    extends JoinCompanyFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier first lets init_ register this fragment on its own notifier; the
        // old one is restored once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView, so nothing can be bound earlier.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_join_company, container, false);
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
        edtCompanyName = ((EditText) hasViews.findViewById(R.id.edtCompanyName));
        txtCompanyTrade = ((TextView) hasViews.findViewById(R.id.txtCompanyTrade));
        lltCreateCompany = ((LinearLayout) hasViews.findViewById(R.id.lltCreateCompany));
        // txtCompanyTrade is both a bound field and a click target; this second lookup attaches
        // the listener, and a missing view simply leaves it unset.
        View view = hasViews.findViewById(R.id.txtCompanyTrade);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    JoinCompanyFragment_.this.onCompanyTradeClick();
                }

            }
            );
        }
        // The next button has no field and is wired only for clicks.
        view = hasViews.findViewById(R.id.btn_join_company_next);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    JoinCompanyFragment_.this.onJoinCompanyNext();
                }

            }
            );
        }
        // Last, so afterViews sees every field and listener in place.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public JoinCompanyFragment build() {
            JoinCompanyFragment_ fragment_ = new JoinCompanyFragment_();
            // The argument Bundle is empty, since this builder has no setters.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
