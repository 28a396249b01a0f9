/*
 * intent() returns a builder that puts the three extras under the keys below and targets this
 * class. onCreate reads the extras back before the superclass uses them, and setIntent reads them
 * again so a replacement intent also updates the fields.
 */
package com.rallato.app.rongim.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Notification entry for RongIM chats: injects targetId, senderUserId and title from the extras
 * before the superclass onCreate opens the conversation.
 */
public final class ConversationEnterActivity_
    extends ConversationEnterActivity
{

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_, so both must use the same
     * strings.
     */
    public final static String TARGET_ID_EXTRA = "targetId";
    public final static String SENDER_USER_ID_EXTRA = "senderUserId";
    public final static String TITLE_EXTRA = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which opens the chat from targetId and then finishes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    public static ConversationEnterActivity_.IntentBuilder_ intent(Context context) {
        return new ConversationEnterActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent with no extras leaves all three fields null, and the superclass then opens
        // nothing.
        if (extras_!= null) {
            if (extras_.containsKey(TARGET_ID_EXTRA)) {
                targetId = extras_.getString(TARGET_ID_EXTRA);
            }
            if (extras_.containsKey(SENDER_USER_ID_EXTRA)) {
                senderUserId = extras_.getString(SENDER_USER_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The fields are refreshed from the new intent, but onCreate does not run again, so this
        // alone opens no chat.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ConversationEnterActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ConversationEnterActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags already on the intent instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // startActivityForResult exists only on Activity. Other contexts fall back to a plain
            // start, and the requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public ConversationEnterActivity_.IntentBuilder_ targetId(String targetId) {
            intent_.putExtra(TARGET_ID_EXTRA, targetId);
            return this;
        }

        public ConversationEnterActivity_.IntentBuilder_ senderUserId(String senderUserId) {
            intent_.putExtra(SENDER_USER_ID_EXTRA, senderUserId);
            return this;
        }

        public ConversationEnterActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra(TITLE_EXTRA, title);
            return this;
        }

    }

}
