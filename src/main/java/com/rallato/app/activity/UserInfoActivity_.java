/*
 * Extends UserInfoActivity to resolve three icon sizes, bind eight MeInfoView fields, and move its
 * network steps across threads. The doInBackground methods run the superclass work on
 * BackgroundExecutor, while the pre/post-execute and RestClientException callbacks are posted to
 * the main thread. onCreate registers this instance with its own notifier, loads the dimensions
 * and calls afterInject, all before super.onCreate. The later setContentView triggers
 * onViewChanged, which fills the views and calls afterViews. The builder only launches the screen
 * and carries no extras.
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

import com.rallato.app.R;
import com.rallato.app.view.MeInfoView;
import com.zaldara.epic.yixin.data.dto.response.ResponseUpload;
import com.zaldara.epic.yixin.data.dto.response.SetUserAvatarResponse;
import com.zaldara.epic.yixin.data.dto.response.SetUserInfoResponse;
import org.springframework.web.client.RestClientException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoActivity_
    extends UserInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Because it is bound to the main looper, every posted callback runs on the UI thread in the
     * order it was posted, whatever thread made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_user_info);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // getDimensionPixelOffset truncates the scaled size to whole pixels. The sizes are read
        // before super.onCreate so that afterInject and everything after it can use them.
        sizeBigger = resources_.getDimensionPixelOffset(R.dimen.icon_size_bigger);
        sizeNormal = resources_.getDimensionPixelOffset(R.dimen.icon_size_normal);
        sizeSmall = resources_.getDimensionPixelOffset(R.dimen.icon_size_small);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs after the sizes are loaded and the listener is registered, but before
        // super.onCreate and before any view is bound, so the view fields are still null here.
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

    public static UserInfoActivity_.IntentBuilder_ intent(Context context) {
        return new UserInfoActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null; afterViews is called only after all eight
        // lookups are done.
        viewAvatar = ((MeInfoView) hasViews.findViewById(R.id.viewAvatar));
        viewBarCode = ((MeInfoView) hasViews.findViewById(R.id.viewBarCode));
        viewName = ((MeInfoView) hasViews.findViewById(R.id.viewName));
        viewTel = ((MeInfoView) hasViews.findViewById(R.id.viewTel));
        viewEMail = ((MeInfoView) hasViews.findViewById(R.id.viewEMail));
        viewWeChat = ((MeInfoView) hasViews.findViewById(R.id.viewWeChat));
        viewQQ = ((MeInfoView) hasViews.findViewById(R.id.viewQQ));
        viewBirthday = ((MeInfoView) hasViews.findViewById(R.id.viewBirthday));
        afterViews();
    }

    @Override
    void onPreExecute() {
        // Because the call is posted rather than made directly, even a main-thread caller returns
        // at once, and the superclass handler runs on a later pass of the loop.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity_.super.onPreExecute();
            }

        }
        );
    }

    @Override
    void onPostExecute(final SetUserAvatarResponse response) {
        // response is captured as a final so the posted runnable can pass it through unchanged.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity_.super.onPostExecute(response);
            }

        }
        );
    }

    @Override
    public void onRestClientExceptionThrown(final RestClientException exception) {
        // Errors from the REST calls also reach the superclass on the UI thread, so its handler
        // can touch views.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity_.super.onRestClientExceptionThrown(exception);
            }

        }
        );
    }

    @Override
    void onPreExecuteSetUserInfo() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity_.super.onPreExecuteSetUserInfo();
            }

        }
        );
    }

    @Override
    void onPostExecuteSetUserInfo(final String mobile, final String tel, final SetUserInfoResponse response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity_.super.onPostExecuteSetUserInfo(mobile, tel, response);
            }

        }
        );
    }

    @Override
    void doInBackground(final String fileUrl, final ResponseUpload responseUpload) {
        // The superclass body runs off the calling thread, so this method returns before the
        // upload work starts or finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserInfoActivity_.super.doInBackground(fileUrl, responseUpload);
                } catch (Throwable e) {
                    // Any failure is handed to the process's default uncaught-exception handler
                    // instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doInBackgroundSetUserInfo(final String mobile, final String tel) {
        // Uses the same threading as the avatar path: mobile and tel are captured and passed
        // unchanged to the superclass work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserInfoActivity_.super.doInBackgroundSetUserInfo(mobile, tel);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an Intent for UserInfoActivity_ with no extras; get exposes that same Intent so
     * callers can add their own.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UserInfoActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public UserInfoActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity gets a result back. From any other Context the requestCode is
            // dropped and the screen is started plainly.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
