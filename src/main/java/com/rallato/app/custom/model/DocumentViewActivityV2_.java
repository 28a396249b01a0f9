/*
 * Concrete subclass of DocumentViewActivityV2 that the intent builders target. It reads the
 * myPreview extra, binds the five views, sends btnDownload clicks to onBtnDownloadClicked and then
 * calls afterViews. Order matters in onCreate: init_ injects the extra before super.onCreate, and
 * the layout is set last, so afterViews runs with myPreview already set. IntentBuilder_ builds the
 * Intent, puts the MyPreview under MY_PREVIEW_EXTRA and starts it from a Context or a support
 * Fragment.
 */
package com.rallato.app.custom.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.domain.MyPreview;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentViewActivityV2_
    extends DocumentViewActivityV2
    implements HasViews, OnViewChangedListener
{

    /**
     * The key shared by the builder's myPreview and injectExtras_. Both must use the same text.
     */
    public final static String MY_PREVIEW_EXTRA = "myPreview";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the registration in init_. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and runs afterViews.
        setContentView(R.layout.activity_document_view_v2);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The extra is read before any view exists. It must be present, because afterViews reads
        // myPreview without a null check.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so a new layout rebinds the views and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews wants a plain View lookup; Activity's own is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static DocumentViewActivityV2_.IntentBuilder_ intent(Context context) {
        return new DocumentViewActivityV2_.IntentBuilder_(context);
    }

    public static DocumentViewActivityV2_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DocumentViewActivityV2_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        txtDocName = ((TextView) hasViews.findViewById(R.id.txtDocName));
        txtDocSize = ((TextView) hasViews.findViewById(R.id.txtDocSize));
        pgbDownload = ((ProgressBar) hasViews.findViewById(R.id.pgbDownload));
        btnDownload = ((Button) hasViews.findViewById(R.id.btnDownload));
        {
            // The button is looked up a second time to attach the click listener. A missing view
            // gets no listener.
            View view = hasViews.findViewById(R.id.btnDownload);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DocumentViewActivityV2_.this.onBtnDownloadClicked(view);
                    }

                }
                );
            }
        }
        // Runs after every field is bound, so afterViews can use all five views.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Changes the field only when the key is present. Otherwise the field keeps its
            // earlier value.
            if (extras_.containsKey(MY_PREVIEW_EXTRA)) {
                myPreview = ((MyPreview) extras_.getSerializable(MY_PREVIEW_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement Intent updates myPreview, but the views are not refreshed until afterViews
        // runs again.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DocumentViewActivityV2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragmentSupport_ = fragment;
            // The Context is the fragment's activity, which is null while the fragment is not
            // attached.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, DocumentViewActivityV2_.class);
        }

        public Intent get() {
            return intent_;
        }

        public DocumentViewActivityV2_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A fragment caller gets the result itself. An Activity context is next. A plain Context
         * just starts the activity, and the request code is dropped.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }

        public DocumentViewActivityV2_.IntentBuilder_ myPreview(MyPreview myPreview) {
            // Stored as a Serializable extra, which injectExtras_ reads back with getSerializable
            // under the same key.
            intent_.putExtra(MY_PREVIEW_EXTRA, myPreview);
            return this;
        }
    }

}
