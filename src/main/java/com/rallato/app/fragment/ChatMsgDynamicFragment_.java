/*
 * Wires ChatMsgDynamicFragment to its injected fields through a fixed call order. onCreate
 * installs this instance's notifier, init_ registers the fragment on it and reads the url
 * argument, and then the previous notifier is put back. Later, onCreateView supplies the content
 * view, and onViewCreated fires onViewChanged, which binds the views before afterViews runs.
 * Instances come from builder(), which packs the url into the arguments Bundle.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rallato.app.R;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.preference.LoginPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Message page: inflates fragment_webview, runs BaseWebviewFragment's injections (url argument,
 * loginPrefs, webView, swipeLayout), then afterViews.
 */
public final class ChatMsgDynamicFragment_
    extends ChatMsgDynamicFragment
    implements HasViews, OnViewChangedListener
{

    public final static String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be installed before init_ so that the registerOnViewChangedListener
        // call inside it lands on this fragment's own notifier; restoring the previous one
        // afterwards leaves the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so view lookups only
        // succeed after that point.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view supplied by the superclass is kept; the layout is inflated only when the
        // superclass returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        loginPrefs = new LoginPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged is fired only here, once contentView_ is set, so the lookups inside it can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before afterViews is called, so afterViews sees them assigned; an
        // id missing from the layout leaves its field null.
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        swipeLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipeLayout));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without a url argument the field keeps whatever value it already had.
            if (args_.containsKey("url")) {
                url = args_.getString("url");
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ChatMsgDynamicFragment build() {
            ChatMsgDynamicFragment_ fragment_ = new ChatMsgDynamicFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            // Uses the same "url" key that injectFragmentArguments_ reads back in onCreate.
            args_.putString("url", url);
            return this;
        }

    }

}
