/*
 * Subclass that attaches OOInput to the AndroidAnnotations runtime and offers a builder that
 * starts it from a Context. onCreate copies the "wifiInfo" map extra into wifiInfo before the
 * superclass onCreate runs, then sets activity_input_o. That setContentView triggers
 * onViewChanged, which binds lsvSettings and edtInput, installs the list click handler and finally
 * calls afterViews. The builder stores the map under WIFI_INFO_EXTRA, the same key injectExtras_
 * reads.
 */
package com.rallato.app.custom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rallato.app.R;

import java.io.Serializable;
import java.util.HashMap;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OOInput_
    extends OOInput
    implements HasViews, OnViewChangedListener
{

    public final static String WIFI_INFO_EXTRA = "wifiInfo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only while init_ and super.onCreate run, so the listener
        // registered in init_ is attached to onViewChangedNotifier_; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_input_o);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static OOInput_.IntentBuilder_ intent(Context context) {
        return new OOInput_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lsvSettings = ((ListView) hasViews.findViewById(R.id.lsvSettings));
        edtInput = ((EditText) hasViews.findViewById(R.id.edtInput));
        {
            // The list is looked up a second time as an AdapterView; a layout without lsvSettings
            // gets no click handler instead of failing.
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.lsvSettings));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is passed on; the parent, view and row id are
                        // dropped.
                        OOInput_.this.onLsvSettingsItemClick(position);
                    }

                }
                );
            }
        }
        afterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(WIFI_INFO_EXTRA)) {
                // The cast checks only for HashMap; its key and value types are not checked at
                // this point.
                wifiInfo = ((HashMap<String,String>) extras_.getSerializable(WIFI_INFO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are re-read on setIntent, but views are not rebound and afterViews does not run
        // again.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, OOInput_.class);
        }

        public Intent get() {
            return intent_;
        }

        public OOInput_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // With no Fragment option here, only an Activity Context can receive the result. Any
            // other Context just starts the screen, and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public OOInput_.IntentBuilder_ wifiInfo(HashMap<String,String> wifiInfo) {
            // The cast selects the Serializable overload of putExtra, so the map travels as one
            // serialized value.
            intent_.putExtra(WIFI_INFO_EXTRA, ((Serializable) wifiInfo));
            return this;
        }
    }

}
