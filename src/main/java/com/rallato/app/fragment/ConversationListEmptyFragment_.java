/*
 * Wires ConversationListEmptyFragment to its views in a set order. onCreate installs this
 * instance's notifier so that init_ registers the fragment on it, then restores the previous
 * notifier. onCreateView keeps a parent view or inflates the layout, and onViewCreated fires
 * onViewChanged. The fragment takes no arguments, so init_ only registers, and builder() hands
 * over an empty Bundle.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallato.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Empty conversation list: inflates fragment_conv_list, binds the list and the empty view,
 * then afterViews.
 */
public final class ConversationListEmptyFragment_
    extends ConversationListEmptyFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be in place before init_ runs, or the registration there would go to
        // another notifier; the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has set contentView_.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_conv_list only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_conv_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike fragments with builder setters, no arguments are read here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the view exists, so its findViewById calls can resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout leaves its field null when afterViews runs.
        lsvConv = ((ListView) hasViews.findViewById(R.id.conv_list_view));
        rltNull = ((RelativeLayout) hasViews.findViewById(R.id.null_conversation));
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ConversationListEmptyFragment build() {
            // The fragment receives an empty arguments Bundle, since the builder has no setters.
            ConversationListEmptyFragment_ fragment_ = new ConversationListEmptyFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
