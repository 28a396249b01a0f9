/*
 * Subclass of ResetPwdFragment that supplies its argument, view and click handler at runtime.
 * onCreate copies the postInfo argument into the superclass field. onCreateView inflates
 * fragment_reset_pwd when the superclass returns no view. onViewCreated then fires onViewChanged,
 * which looks up the two password fields and binds the reset button to onResetPwdClick.
 * findViewById searches only the view kept from onCreateView, so lookups before inflation return
 * null. Instances come from builder(), which stores postInfo in the argument Bundle that onCreate
 * later reads.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPwdFragment_
    extends ResetPwdFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by FragmentBuilder_.postInfo to write and by injectFragmentArguments_ to
     * read, so both sides must use this same string.
     */
    public final static String POST_INFO_ARG = "postInfo";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes registerOnViewChangedListener in init_ attach
        // to onViewChangedNotifier_. The previous notifier is put back afterwards, so
        // registrations made by other objects go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view. Inflating with attachToRoot false
        // leaves adding the view to the container to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reset_pwd, container, false);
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
        // Fires after super.onViewCreated, so the fields bound in onViewChanged are set only once
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null rather than failing; the cast assumes the layout view
        // is an EditText.
        edtNewPwd = ((EditText) hasViews.findViewById(R.id.edtNewPwd));
        edtNewPwdTwice = ((EditText) hasViews.findViewById(R.id.edtNewPwdTwice));
        View view = hasViews.findViewById(R.id.btnResetPwd);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPwdFragment_.this.onResetPwdClick();
                }

            }
            );
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(POST_INFO_ARG)) {
                // A missing key leaves postInfo unchanged, and a stored value of another type
                // fails the cast.
                postInfo = ((PostInfo) args_.getSerializable(POST_INFO_ARG));
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ResetPwdFragment build() {
            ResetPwdFragment_ fragment_ = new ResetPwdFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ postInfo(PostInfo postInfo) {
            args_.putSerializable(POST_INFO_ARG, postInfo);
            return this;
        }

    }

}
