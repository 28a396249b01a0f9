/*
 * Subclass that copies the messageContent and nextIntent extras into the fields of
 * NotificationEntryActivity. It does this before super.onCreate and again on every setIntent, then
 * shows the blank layout. IntentBuilder_ writes those extras under the same keys that
 * injectExtras_ reads.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallato.app.R;

public final class NotificationEntryActivity_
    extends NotificationEntryActivity
{

    /**
     * These keys are shared by the builder and injectExtras_, so renaming one breaks the link to
     * the other.
     */
    public final static String MESSAGE_CONTENT_EXTRA = "messageContent";
    public final static String NEXT_INTENT_EXTRA = "nextIntent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are injected first so the fields are already set when the base class's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    public static NotificationEntryActivity_.IntentBuilder_ intent(Context context) {
        return new NotificationEntryActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent with no extras leaves both fields at their current values.
        if (extras_!= null) {
            // containsKey separates an absent key, which keeps the old value, from a key stored
            // with null, which sets the field to null.
            if (extras_.containsKey(MESSAGE_CONTENT_EXTRA)) {
                messageContent = extras_.getString(MESSAGE_CONTENT_EXTRA);
            }
            if (extras_.containsKey(NEXT_INTENT_EXTRA)) {
                // nextIntent is read back as the Parcelable that the builder's nextIntent stored.
                nextIntent = extras_.getParcelable(NEXT_INTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keys missing from the new intent keep their old values. An intent carrying only
        // messageContent leaves the previous nextIntent in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, NotificationEntryActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public NotificationEntryActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public NotificationEntryActivity_.IntentBuilder_ messageContent(String messageContent) {
            intent_.putExtra(MESSAGE_CONTENT_EXTRA, messageContent);
            return this;
        }

        public NotificationEntryActivity_.IntentBuilder_ nextIntent(Intent nextIntent) {
            // The nested Intent travels as a Parcelable extra inside the outer one.
            intent_.putExtra(NEXT_INTENT_EXTRA, nextIntent);
            return this;
        }
    }

}
