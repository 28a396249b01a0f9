/*
 * Runs the login screen: it restores the saved account from preferences, optionally logs in at
 * once, and otherwise waits for the login button. Login has two stages. validateInit sends an init
 * request whose reply arrives through a Handler on the UI thread. On success, doInBackground calls
 * getTenantList on the REST client on a worker thread. onPostExecute then saves preferences,
 * switches the proxy root URL and opens the tenant chooser. A nested activity shows one image
 * under a titled action bar.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

/**
 * AndroidAnnotations generates a LoginActivity_ subclass that injects the views and prefs and then
 * runs afterInject before afterViews; the other screens are likewise started through their
 * generated underscore classes.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity implements
        RestErrorHandler {
	private static final String TAG = "LoginActivityV2";

    @ViewById
    Button btnLogin;
    @ViewById
    EditText edtUserName;
    @ViewById
    EditText edtPassword;

    @ViewById
    ImageView imgLoginIcon;
    @ViewById
    TextView txtRegister;
    @ViewById
    TextView txtForgetPwd;

    double kill;

    /**
     * The generated preferences wrapper holds userName, password, isAutoLogin and isRemenberPwd;
     * they are read in afterViews and written in onPostExecute.
     */
    @Pref
	LoginPrefs_ loginPrefs;

    /**
     * Created in onPreExecute and dismissed in onPostExecute or onRestClientExceptionThrown, so
     * both dismissals rely on onPreExecute having run first.
     */
    private ProgressDialog mProgressDialog;
	/**
	 * Built in afterInject; errors from its calls are routed to onRestClientExceptionThrown.
	 */
	Appmsgsrv8094 myRestClient;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application-wide activity list; onDestroy removes it again before the
        // activity is torn down.
        MyApplication.getInstance().addActivity(this);
    }
	
	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@AfterInject
	void afterInject(){
		/**
		 * 由于登录之时 服务器可能还是 动态租户，所以 这里set TenantRootUrl
		 * 之后登录 需要将 TenantRootUrl 切换为 CommonRootUrl
		 */ 
		Appmsgsrv8094Proxy.setTenantRootUrl();

		// The 10000 argument is handed to the proxy factory unchanged.
		myRestClient = Appmsgsrv8094Proxy.create(10000);
        myRestClient.setRestErrorHandler(this);//必须保证restClient的设置在restClient调用之前设置。如不在RestService注解中添加自定义AppMsgSrvRestErrorHandler也可这样使用
	}
	
    @AfterViews
	void afterViews() {
        // logo图标 为 屏幕宽度的 五分之三
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgLoginIcon.getLayoutParams();
        // The width is divided before it is multiplied, so 1080 gives 216 * 3 = 648, and 1081 also
        // gives 648.
        lp.width = getScreenWidth() / 5 * 3;
        imgLoginIcon.setLayoutParams(lp);


        // These are the values left by the previous session; the user name is overwritten after
        // every answered login attempt.
        String userName = loginPrefs.userName().get();
        String password = loginPrefs.password().get();
        boolean isAutoLogin = loginPrefs.isAutoLogin().get();
        boolean isRememberPwd = loginPrefs.isRemenberPwd().get();

        // 设置上次的账号
        edtUserName.setText(userName);

        // 如果 上次记住密码了 直接填入密码
        if (isRememberPwd) {
            edtPassword.setText(password);
        }
        // 如果 自动登录 则直接登录
        if (isAutoLogin) {
            // Auto login uses the stored values directly, so it skips the empty-field checks in
            // onClickLogin.
            this.doLogin(userName, password);
        }

    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Click(R.id.btn_login)
    public void onClickLogin(View v) {
        String username = edtUserName.getText().toString();
        String password = edtPassword.getText().toString();
        // onTextChange already disables the button while either field is empty, so these checks
        // are a second guard.
        if (TextUtils.isEmpty(username)) {
            // 用户名为空 直接提示
            Utils.showToastShort(this, "请输入用户名！");
        } else if (TextUtils.isEmpty(password)) {
            // 密码为空
            Utils.showToastShort(this, "请输入密码！");
        } else {
            // 登录
            this.doLogin(username, password);
        }
    }


    @Click(R.id.txt_register)
    void onClickRegister() {
        RegisterActivity_.intent(this).start();
    }

    @Click(R.id.txt_forget_pwd)
    void onClickForgetPwd() {
        ForgetPwdActivity_.intent(this).start();
    }

    private void doLogin(String userName, String password) {

        // Only forwards to validateInit; the REST login starts only after the init reply reports
        // success.
        this.validateInit(userName, password);
    }

    /**
     * validateInit 曾得服务器状态
     */
    private void validateInit(final String userName, final String password) {
        // A no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so handleMessage may show toasts and start activities.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null map ends handling with no further action; otherwise the map must hold a
                // Boolean under "succeed".
                HashMap<String, Object> hashMap = Response.getInstance().getResponse(msg, LoginActivity.this, true);
                if (hashMap != null) {
                    boolean succeed = (Boolean) hashMap.get("succeed");
                    if (succeed) {
                        // 初始化成功 开始登录
                        doInBackground(userName, password);
                    } else {
                        showToast(hashMap.get("msg").toString());
                        // 初始化失败 弹出提示
                        if (hashMap.get("data") != null) {
                            // A failed init whose data carries a non-empty phoneCode opens the
                            // security verification screen; otherwise only the message is shown.
                            String phoneCode = ((HashMap) hashMap.get("data")).get("phoneCode").toString();
                            // 启动安全验证页面
                            if (!TextUtils.isEmpty(phoneCode)) {
                                SecurityVerifyActivity_.intent(LoginActivity.this).phoneCode(phoneCode).start();
                            }
                        }
                    }

                }
            }
        };
        // Starts the init request; its result comes back only through the handler above.
        Request.getInstance().validateInit(userName, password, handler);

    }
    
	@Background
	void doInBackground(String username, String password) {
		// Runs on a background thread because of @Background, so the blocking REST call stays off
		// the UI thread.
		Log.d(TAG, "doInBackground()");
    	// 开启 登录 动画
		onPreExecute();

        // onPreExecute is @UiThread, so the call above only posts the dialog and returns, and the
        // request is built without waiting for it.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);

        GetTenantListRequest request = new GetTenantListRequest();
        request.BaseRequest = baseRequest;
        // The credentials are taken from the input fields at this moment, not from the method's
        // parameters.
        request.UserName = edtUserName.getText().toString();
        request.Password = edtPassword.getText().toString();


        GetTenantListResponse response = myRestClient.getTenantList(request);
		
    	// The result is posted back to the UI thread; a null response makes onPostExecute skip all
    	// result handling after saving the name.
    	onPostExecute(response);
	}

	@UiThread
	void onPreExecute() {
		Log.d(TAG, "onPreExecute()");
		mProgressDialog = ProgressDialog.show(this, null, "正在登录...");	
	}

	@UiThread
	void onPostExecute(GetTenantListResponse response) {
		Log.d(TAG, "onPostExecute() response:"+response);

        // 保存上次登录用户名
        loginPrefs.userName().put(edtUserName.getText().toString());

		// The user name was saved above whatever the outcome, so the next start shows it even
		// after a failed attempt.
		mProgressDialog.dismiss();
		if(response != null){
			// Ret 0 is the success path. 65539 shows the wrong-credentials toast, and any other
			// non-zero value shows a generic retry toast.
			int result = response.BaseResponse.Ret;
            if (result != 0){
                if (result == 65539){//自定义结果码
                    Toast.makeText(this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
			}else{
				// A successful Ret with a null TenantList counts as a server failure, and the
				// screen stays open.
				if(response.TenantList == null){
					Toast.makeText(this, "服务器访问失败！", Toast.LENGTH_SHORT).show();
				} else {
                    // 保存密码
                    loginPrefs.password().put(edtPassword.getText().toString());
                    // 保存记住密码
                    loginPrefs.isRemenberPwd().put(true);
                    // Only this successful path switches the root URL from the tenant URL set in
                    // afterInject to the common one.
                    Appmsgsrv8094Proxy.setCommonRootUrl();
                    ChangeMyTenantActivity_.intent(LoginActivity.this)
                            .mTenantList(response.TenantList).isJoinActivity(true).start();
                    // Finishing removes the login screen, so Back from the tenant chooser does not
                    // return here.
                    this.finish();
                }
			}
		}
    }

	/**
	 * 这里解决了RestException几种通用类型的异常处理，包括restClient连接超时的处理
	 * 也可以根据 RestException 中的 HTTP Status 来具化 。。。。。
	 */
	@Override
	@UiThread
	public void onRestClientExceptionThrown(RestClientException e) {
		mProgressDialog.dismiss();
		Toast.makeText(this, "未连接到网络，请检查网络连接", Toast.LENGTH_SHORT).show();
	}

    @TextChange({R.id.edt_username, R.id.edt_password})
    void onTextChange(){
        // The button is enabled only when both fields are non-empty.
        if(!TextUtils.isEmpty(edtUserName.getText().toString()) &&
                !TextUtils.isEmpty(edtPassword.getText().toString())){
            btnLogin.setEnabled(true);
        }else{
            btnLogin.setEnabled(false);
        }
    }

    /**
     * These values are passed straight to Toast.setDuration, where 0 and 1 match
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    private static final int TOAST_LONG = 1;
    private static final int TOAST_SHORT = 0;
    /**
     * Written from the timer thread and read on the UI thread, hence volatile.
     */
    private volatile boolean isShowToast = false;

    public void showToast(String msg, final int type) {
        // While the flag is set, further messages are dropped rather than queued.
        if (!isShowToast) {
            isShowToast = true;
            View view = this.inflateView(R.layout.toast);
            TextView tv = (TextView) view.findViewById(R.id.toast_text);
            tv.setText(msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setView(view);
            toast.setDuration(type);
            toast.show();

            // Clears the flag after roughly the toast's visible time: 2000 ms for short and 4000
            // ms for long; any other type clears it at once.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (type == TOAST_SHORT) {
                            Thread.sleep(2000);
                        } else if (type == TOAST_LONG) {
                            Thread.sleep(4000);
                        }
                    } catch (Exception e) {
                    }
                    isShowToast = false;
                }
            }).start();
        }
    }

    /**
     * 对 Toast的封装
     *
     * @param msg 消息文本
     */
    public void showToast(String msg) {
        // Uses the short duration, so the next message can appear after about two seconds.
        this.showToast(msg, TOAST_SHORT);
    }

    protected View inflateView(int resource) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves the root's XML layout parameters unapplied.
        return vi.inflate(resource, null);
    }


    /**
     * Shows a single image resource under an action bar title; actionLoginDetail packs both into
     * the starting Intent.
     */
    public static class LoginDetailActivity extends ActionBarActivity {
        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_IMAGE = "image";

        public static void actionLoginDetail(Context context, String title, int image) {
            Intent intent = new Intent(context, LoginDetailActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_IMAGE, image);
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout view = new FrameLayout(this);
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            // Without the extra the resource id defaults to 0.
            iv.setImageResource(getIntent().getIntExtra(EXTRA_IMAGE, 0));
            view.addView(iv);
            setContentView(view);

            setupBar(getIntent().getStringExtra(EXTRA_TITLE));
        }

        void setupBar(String title) {
            final ActionBar bar = getSupportActionBar();
            bar.setTitle(title);
            final int flags = ActionBar.DISPLAY_HOME_AS_UP;
            // The value argument is the current options XOR DISPLAY_HOME_AS_UP, and the mask
            // limits the change to that bit, so the up arrow is flipped: off becomes on, and on
            // becomes off.
            bar.setDisplayOptions(bar.getDisplayOptions() ^ flags, flags);
        }

        @Override
        public boolean onSupportNavigateUp() {
            // Up simply finishes this activity instead of navigating to a declared parent.
            finish();
            return true;
        }

    }
}
