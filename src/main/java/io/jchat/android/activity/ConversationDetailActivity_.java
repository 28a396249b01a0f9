/*
 * Fills the ConversationDetailActivity fields it inherits, pushes changeData onto the main thread
 * and routes one kind of activity result. Order in onCreate matters: init_ sets the extras and the
 * adapter before super.onCreate runs, and setContentView comes last, firing onViewChanged, which
 * also attaches click handlers for trQun and btnQuitQun. IntentBuilder_ writes the same two keys
 * that injectExtras_ and setIntent read back.
 */
package io.jchat.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.adapter.ChatDetailAdapter_;
import com.rallato.app.view.WrapContentHeightGridView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Group details screen: reads groupId and localUserName from the extras, injects the adapter,
 * binds views from activity_chat_detail, then runs afterViews.
 */
public final class ConversationDetailActivity_
    extends ConversationDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by IntentBuilder_ and injectExtras_; a value stored under another key is never
     * read.
     */
    public final static String GROUP_ID_EXTRA = "groupId";
    public final static String LOCAL_USER_NAME_EXTRA = "localUserName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers the listener, so the
        // registration lands in onViewChangedNotifier_; the previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras and mAdapter are set, and afterInject has run,
        // by the time the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the swap is undone; the override notifies, so view binding and afterViews
        // run only once the base onCreate is done.
        setContentView(R.layout.activity_chat_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        mAdapter = ChatDetailAdapter_.getInstance_(this);
        afterInject();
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

    public static ConversationDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ConversationDetailActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the ID; each click handler is attached only
        // if its view exists.
        btnQuitQun = ((Button) hasViews.findViewById(R.id.btnQuitQun));
        trQun = hasViews.findViewById(R.id.trQun);
        tvQun = ((TextView) hasViews.findViewById(R.id.tvQun));
        mGridView = ((WrapContentHeightGridView) hasViews.findViewById(R.id.grid));
        {
            View view = hasViews.findViewById(R.id.trQun);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConversationDetailActivity_.this.onClickTrQun(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnQuitQun);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ConversationDetailActivity_.this.onClickBtnQuitQun();
                    }

                }
                );
            }
        }
        // Runs after fields and handlers are bound; any later setContentView call runs it again.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys that are present overwrite a field, so a missing groupId keeps its current
            // value rather than getLong's 0.
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(LOCAL_USER_NAME_EXTRA)) {
                localUserName = extras_.getString(LOCAL_USER_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void changeData(final List<Member> memberList) {
        // Returns at once on any thread; the base changeData runs later on the main thread with
        // the same list object.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConversationDetailActivity_.super.changeData(memberList);
            }

        }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUESTCODE_PICK goes on to the two-argument onActivityResult; other codes stop at
        // the base handler.
        switch (requestCode) {
            case REQUESTCODE_PICK:
                ConversationDetailActivity_.this.onActivityResult(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ConversationDetailActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ConversationDetailActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // From a non-Activity context the screen is started plainly and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public ConversationDetailActivity_.IntentBuilder_ groupId(long groupId) {
            intent_.putExtra(GROUP_ID_EXTRA, groupId);
            return this;
        }

        public ConversationDetailActivity_.IntentBuilder_ localUserName(String localUserName) {
            intent_.putExtra(LOCAL_USER_NAME_EXTRA, localUserName);
            return this;
        }

    }

}
