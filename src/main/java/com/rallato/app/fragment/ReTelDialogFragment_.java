/*
 * Gives ReTelDialogFragment its tel argument. builder().tel(...) writes the string under "tel",
 * build() attaches the Bundle, and onCreate copies it into the tel field before super.onCreate. No
 * listener is registered and no layout is inflated here, so contentView_ holds exactly what the
 * superclass's onCreateView returns.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Phone number dialog: reads the tel argument in onCreate; the dialog builds its own view.
 */
public final class ReTelDialogFragment_
    extends ReTelDialogFragment
    implements HasViews
{

    /**
     * Same key as the "tel" literal used in injection and the builder.
     */
    public final static String TEL_ARG = "tel";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only listeners added to onViewChangedNotifier_ during super.onCreate are later notified
        // from onViewCreated.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null for every id if the superclass produced no view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // If the key is missing, tel is left as it was.
            if (args_.containsKey("tel")) {
                tel = args_.getString("tel");
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ReTelDialogFragment build() {
            ReTelDialogFragment_ fragment_ = new ReTelDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ tel(String tel) {
            // A second call overwrites the first.
            args_.putString("tel", tel);
            return this;
        }

    }

}
