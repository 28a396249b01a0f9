/*
 * Extends ChatActivity so that its extras, REST client, adapter and views are filled in, and its
 * database and network work is split between threads. Before super.onCreate, init_ registers for
 * view callbacks, reads the three user-name extras, creates an Appmsgsrv8093_ client and obtains a
 * ChatAdapter_. Setting the layout fires onViewChanged, which binds listChat, viewFooter and
 * edtContent, attaches the send handler and calls afterViews. loadMessages and send run on
 * BackgroundExecutor, while afterLoadMessages and afterSend are posted to the main looper. So a
 * load started in afterViews reads on a worker thread and fills the list on the UI thread.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;

import com.rallato.app.R;
import com.rallato.app.adapter.ChatAdapter_;
import com.rallato.app.db.Message;
import com.rallato.app.view.FooterView;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8093_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
    extends ChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder's setters and injectExtras_; each must match the name used
     * on both sides.
     */
    public final static String LOCAL_USER_NAME_EXTRA = "localUserName";
    public final static String REMOTE_USER_NAME_EXTRA = "remoteUserName";
    public final static String REMOTE_DISPLAY_NAME_EXTRA = "remoteDisplayName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance's notifier current during init_ and super.onCreate, so the
        // registration in init_ attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, and through it afterViews, after the parent's
        // onCreate has run.
        setContentView(R.layout.activity_chat);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Created before the layout is set, so afterViews can call setRootUrl on it.
        appmsgsrv8093 = new Appmsgsrv8093_();
        // The adapter is ready before afterViews attaches it to listChat.
        chatAdapter = ChatAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the parent call so the views exist when onViewChanged looks
        // them up; the other overloads do the same.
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

    public static ChatActivity_.IntentBuilder_ intent(Context context) {
        return new ChatActivity_.IntentBuilder_(context);
    }

    public static ChatActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChatActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are null if the layout lacks these ids.
        listChat = ((ListView) hasViews.findViewById(R.id.listChat));
        viewFooter = ((FooterView) hasViews.findViewById(R.id.viewFooter));
        edtContent = ((EditText) hasViews.findViewById(R.id.edtContent));
        {
            View view = hasViews.findViewById(R.id.btnSend);
            // With no send button in the layout, no click handler is attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChatActivity_.this.onBtnSendClicked();
                    }

                }
                );
            }
        }
        // By this point all three fields and the send listener are set, so afterViews can use
        // them.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present are copied; absent ones leave the fields unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(REMOTE_USER_NAME_EXTRA)) {
                remoteUserName = extras_.getString(REMOTE_USER_NAME_EXTRA);
            }
            if (extras_.containsKey(REMOTE_DISPLAY_NAME_EXTRA)) {
                remoteDisplayName = extras_.getString(REMOTE_DISPLAY_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so the user names follow the newest Intent.
        injectExtras_();
    }

    @Override
    void afterLoadMessages(final List<Message> messages) {
        // The list loaded in the background is handed to the parent's afterLoadMessages on the UI
        // thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChatActivity_.super.afterLoadMessages(messages);
            }

        }
        );
    }

    @Override
    void afterSend() {
        // A send can call this twice, once on a retry before the push and once after it; each call
        // is posted separately and runs on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChatActivity_.super.afterSend();
            }

        }
        );
    }

    @Override
    void loadMessages() {
        // The database read in the parent's loadMessages runs on an executor thread; a Throwable
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatActivity_.super.loadMessages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void send(final Message message) {
        // send is public, so any caller on this instance, including the send button, gets the push
        // off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatActivity_.super.send(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChatActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragmentSupport_ = fragment;
            // The context is the fragment's activity, and the fragment is kept for startForResult.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ChatActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ChatActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A fragment takes priority, then an Activity context; any other context starts the chat
         * without a result.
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

        public ChatActivity_.IntentBuilder_ localUserName(String localUserName) {
            intent_.putExtra(LOCAL_USER_NAME_EXTRA, localUserName);
            return this;
        }

        public ChatActivity_.IntentBuilder_ remoteUserName(String remoteUserName) {
            intent_.putExtra(REMOTE_USER_NAME_EXTRA, remoteUserName);
            return this;
        }

        public ChatActivity_.IntentBuilder_ remoteDisplayName(String remoteDisplayName) {
            intent_.putExtra(REMOTE_DISPLAY_NAME_EXTRA, remoteDisplayName);
            return this;
        }
    }

}
