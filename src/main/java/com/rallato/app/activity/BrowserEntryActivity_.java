/*
 * Subclass of BrowserEntryActivity that sets a blank layout after the parent's onCreate, plus a
 * builder for intents that target this subclass.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallato.app.R;

public final class BrowserEntryActivity_
    extends BrowserEntryActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the parent's onCreate runs before any layout exists.
        setContentView(R.layout.activity_blank);
    }

    public static BrowserEntryActivity_.IntentBuilder_ intent(Context context) {
        return new BrowserEntryActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Targets the subclass, so its onCreate with the blank layout is the one that runs.
            intent_ = new Intent(context, BrowserEntryActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public BrowserEntryActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A non-Activity context starts without a result, and the request code is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
