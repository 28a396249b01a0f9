/*
 * Extends UserInfoNewActivity to show a member's profile. It reads a Member and a user name from
 * the launch extras and binds eight views and three click actions: send message, add contact and
 * call. It splits two network flows, fetching the member and adding or removing a contact, into
 * background work and main-thread result handlers. init_ copies the extras and the icon size, then
 * afterInject runs, all before super.onCreate; setContentView then binds the views and calls
 * afterViews. The builder writes both extras under the keys the reader uses.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.dto.response.GetMemberResponse;
import org.springframework.web.client.RestClientException;

import java.io.Serializable;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoNewActivity_
    extends UserInfoNewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This key is capitalised and differs from the "member" key of UserInfoEditActivity_, so each
     * screen needs its own builder or constants to receive a member.
     */
    public final static String MEMBER_EXTRA = "Member";
    public final static String USER_NAME_EXTRA = "userName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * A main-looper handler shared by all three result callbacks, so each runs on the UI thread
     * where it can update the bound views.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_user_info_new);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        size = resources_.getDimensionPixelOffset(R.dimen.icon_size_bigger);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied before afterInject, so it can already read member and userName, while
        // the views are still unbound at this point.
        injectExtras_();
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

    public static UserInfoNewActivity_.IntentBuilder_ intent(Context context) {
        return new UserInfoNewActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgAvatar = ((ImageView) hasViews.findViewById(R.id.imgAvatar));
        txtName = ((TextView) hasViews.findViewById(R.id.txtName));
        imgStatus = ((ImageView) hasViews.findViewById(R.id.imgStatus));
        txtBirthday = ((TextView) hasViews.findViewById(R.id.txtBirthday));
        txtSex = ((TextView) hasViews.findViewById(R.id.txtSex));
        lsvSettings = ((ListView) hasViews.findViewById(R.id.lsvSettings));
        lltContactOptions = ((LinearLayout) hasViews.findViewById(R.id.lltContactOptions));
        // A missing id leaves its field null; no check is made here.
        imgBgMeInfo = ((ImageView) hasViews.findViewById(R.id.imgBgMeInfo));
        {
            View view = hasViews.findViewById(R.id.txtSendMsg);
            // Each of the three click bindings is skipped when its text view is absent, and that
            // action then has no handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserInfoNewActivity_.this.onTxtSendMsgClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtAddContact);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserInfoNewActivity_.this.onTxtAddContactClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txtCallUp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserInfoNewActivity_.this.onTxtCallUpClick();
                    }

                }
                );
            }
        }
        // Runs only after all eight fields and the three click handlers are in place.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // member and userName are read independently, so an intent carrying only one of them
            // leaves the other field unchanged.
            if (extras_.containsKey(MEMBER_EXTRA)) {
                member = ((Member) extras_.getSerializable(MEMBER_EXTRA));
            }
            if (extras_.containsKey(USER_NAME_EXTRA)) {
                userName = extras_.getString(USER_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void addOrRemoveContactOnPostExecute(final AddOrRemoveContactResponse response) {
        // The add/remove-contact result is handed to the UI thread, and results are delivered in
        // the order they were posted.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoNewActivity_.super.addOrRemoveContactOnPostExecute(response);
            }

        }
        );
    }

    @Override
    void getMemberOnPostExecute(final GetMemberResponse response) {
        // The fetched member response goes through the same main-thread queue, so when both flows
        // finish, their handlers never run at the same time.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoNewActivity_.super.getMemberOnPostExecute(response);
            }

        }
        );
    }

    @Override
    public void onRestClientExceptionThrown(final RestClientException e) {
        // REST errors from either background flow arrive here and are also posted, so the
        // superclass handler runs on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoNewActivity_.super.onRestClientExceptionThrown(e);
            }

        }
        );
    }

    @Override
    void addOrRemoveContactDoInBackground() {
        // Takes no arguments, so the superclass work reads the activity's fields when the task
        // runs, not when it was queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserInfoNewActivity_.super.addOrRemoveContactDoInBackground();
                } catch (Throwable e) {
                    // Failures go to the process-wide default handler rather than being dropped on
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getMemberDoInBackground() {
        // Returns before the member fetch begins; any result or error reaches the UI thread only
        // through the posted callbacks above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserInfoNewActivity_.super.getMemberDoInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds one Intent aimed at UserInfoNewActivity_; member and userName write into it and return
     * this for chaining, and get returns that same Intent.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UserInfoNewActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public UserInfoNewActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity receives a result. From any other Context the requestCode is dropped
         * and the screen is started plainly.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public UserInfoNewActivity_.IntentBuilder_ member(Member member) {
            // The cast selects the Serializable overload of putExtra, which matches the
            // getSerializable read in injectExtras_.
            intent_.putExtra(MEMBER_EXTRA, ((Serializable) member));
            return this;
        }

        public UserInfoNewActivity_.IntentBuilder_ userName(String userName) {
            intent_.putExtra(USER_NAME_EXTRA, userName);
            return this;
        }
    }

}
