/*
 * Runs the sign-in screen: it restores saved credentials, gates login on a stored
 * privacy-agreement flag, and hands name and password to the inherited doLogin. The "agreement"
 * and "hinted" flags in shared preferences link the checkbox, the delayed privacy dialog and the
 * login click. QQ and Weibo sign-in end in onActivityResult or the QQ listener, which only show
 * the returned openid. "Try now" enters experience mode: it fetches environment config, then the
 * demo member list, and logs in, picks a member or shows the expired screen. Optional log upload
 * posts a report file and deletes it on success.
 */
package com.rallato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.ReportConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.model.MemberExp;
import com.rallato.app.preference.QQLoginPrefs_;
import com.rallato.app.preference.WBLoginPrefs_;
import com.rallato.app.ttopen.TTUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.FNTools;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.DialogTipEx;
import com.rallato.app.view.MsgResultCallback;
import com.rallato.app.wbsdk.WBAuthActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login1)
public class LoginActivityV2 extends BaseLoginActivity {

    @Pref
    QQLoginPrefs_ qqLoginPrefs;
    @Pref
    WBLoginPrefs_ wbLoginPrefs;

    /**
     * Login tags are only shown in the alert built by doThirdpartyLogin; they do not pick a code
     * path.
     */
    private static final String LOGIN_TAG_QQ = "QQ";
    private static final String LOGIN_TAG_WEIBO = "WeiBo";

    @ViewById
    Button btnLogin;
    @ViewById
    EditText edtUserName, edtPassword;
    @ViewById
    TextView hasnoaccount, txtForgetPwd, policy;
    @ViewById
    CheckBox iagree;
    @ViewById
    ImageView imgLoginIcon;
    @ViewById
    TextView txtReportLogs;

    /**
     * Colour for the privacy links and for the login button while the agreement box is checked;
     * #9ac3ef marks the unchecked state.
     */
    int my_blue = Color.parseColor("#3d8ee9");
    /**
     * Set in onCreate; the privacy handler and the checkbox listener read it because inside their
     * anonymous classes "this" is not the activity.
     */
    Context current_context;

    /**
     * Used both as the request code for the Weibo auth screen and as the result code that screen
     * must return before the Weibo openid is read.
     */
    private static final int REQ_WB_LOGIN = 54;

    /**
     * Standalone screen that shows one image resource under an action bar titled from the intent;
     * the up arrow closes it.
     */
    public static class LoginDetailActivity extends AppCompatActivity {
        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_IMAGE = "image";

        /**
         * Packs the title and image resource id into the extras that onCreate reads back under the
         * same keys.
         */
        public static void actionLoginDetail(Context context, String title, int imageResId) {
            Intent intent = new Intent(context, LoginDetailActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_IMAGE, imageResId);
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            // A missing image extra falls back to resource id 0.
            iv.setImageResource(getIntent().getIntExtra(EXTRA_IMAGE, 0));
            frameLayout.addView(iv);

            setContentView(frameLayout);
            setupBar(getIntent().getStringExtra(EXTRA_TITLE));
        }

        void setupBar(String title) {
            ActionBar actionBar = getSupportActionBar();
            // With the mask set to DISPLAY_HOME_AS_UP, only that bit can change: if it was clear,
            // XOR sets it and the up arrow appears, which onSupportNavigateUp turns into finish().
            actionBar.setTitle(title);
            // toggle the "home as up" option only
            actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                    ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }

        @Override
        public boolean onSupportNavigateUp() {
            finish();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any delayed message or checkbox change uses it; both are only
        // scheduled later, from afterViews.
        current_context = this;
        setTint(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen drops experience mode in both the launch config and the saved
        // preference, so only onTryNowClicked can turn it back on.
        LaunchConf.exitExperience();
        expPrefs.isExperience().put(false);

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application's activity list before the framework tears the activity
        // down.
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Any message, whatever its what value, opens the privacy dialog; afterViews is the only
     * sender and posts it with a 500 ms delay.
     */
    private Handler mHander = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            String _iagreement = current_context.getString(R.string.private_hint);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(_iagreement);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onPrivateClicked();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(my_blue);
                    ds.setUnderlineText(false);
                }
            }, _iagreement.indexOf("《"), _iagreement.indexOf("》") + 1, 0);
            new DialogTipEx.Builder()
                    .setContext(current_context)
                    .message(builder)
                    .yesButtonText("同意 ")
                    .noButtonText("不同意 ")
                    .titleText("隐私政策")
                    .hide(128)
                    .cancelable(false)
                    .width(getScreenWidth() / 3 * 2)
                    .outputPushClose(false)
                    .foregroundColor(Color.parseColor("#333333"), 8)
                    .foregroundColor(Color.parseColor("#999999"), 80)
                    .foregroundColor(my_blue, 32)
                    .textSizeSP(16, 96)
                    .textSizeSP(20, 8)
                    .textSizeSP(14, 16)
                    .setCallback(new MsgResultCallback() {
                        @Override
                        public void OnResult(String message, Object obj) {
                            // "yes" checks the box and any other result unchecks it; because the
                            // change listener is already installed, this also saves the
                            // "agreement" flag.
                            iagree.setChecked(message.equalsIgnoreCase("yes"));
                        }
                    })
                    .build().show();
        }
    };


    @AfterViews
    void afterViews() {
        // Marks this as a manual login, which beforeGetExpMemberList relies on to show its
        // progress dialog.
        isAutoLogin = false;

        // The cast requires imgLoginIcon to sit directly in a LinearLayout; the width becomes
        // three fifths of the screen, e.g. 1080 / 5 * 3 = 648 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLoginIcon.getLayoutParams();
        params.width = getScreenWidth() / 5 * 3;
        imgLoginIcon.setLayoutParams(params);
        String userName = loginPrefs.userName().get();
        String password = loginPrefs.password().get();
        boolean isRememberPwd = loginPrefs.isRemenberPwd().get();
        edtUserName.setText(userName);
        // The password is filled only when the remember flag is set; the user name is always
        // restored.
        if (isRememberPwd) {
            edtPassword.setText(password);
        }
        setIAgreeText(policy);

        boolean check = FNTools.loadSpBoolean(this, "agreement");
        iagree.setChecked(check);
        // The button stays enabled whatever the agreement state; only its colour reflects the
        // checkbox, and onClickLogin checks the saved flag again.
        btnLogin.setEnabled(true);
        loginButtonEnable(check);
        iagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginButtonEnable(isChecked);
                // Persisting the flag here is what onClickLogin and the hint check read, not the
                // checkbox itself.
                FNTools.save2sp(current_context, "agreement", isChecked);
            }
        });
        // The privacy dialog is shown only to users who have neither agreed nor completed a login
        // attempt, since "hinted" is set in onClickLogin.
        if (!FNTools.loadSpBoolean(this, "hinted") && !check) {
            mHander.sendEmptyMessageDelayed(1, 500);
        }

        // Hidden at startup, so the report-upload click handler is not reachable from this layout
        // until something shows the view again.
        txtReportLogs.setVisibility(View.GONE);
    }

    /**
     * Redraws the button background with 5 dp rounded corners in the active or the faded blue.
     */
    void loginButtonEnable(boolean i) {
        FNTools.setViewBackground(btnLogin, 0, 0, new int[]{FNTools.dipToPixels(this, 5)},
                new int[]{i ? my_blue : Color.parseColor("#9ac3ef")}, 0);
    }

    void setIAgreeText(TextView tv) {
        String _iagreement = "我已阅读并同意《示例应用隐私政策》";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(_iagreement);
        // In this literal 《 is at index 7 and the string is 17 chars long, so the link covers [7,
        // 17), the whole bracketed title.
        int index = _iagreement.indexOf("《");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onPrivateClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3d8ee9"));
                ds.setUnderlineText(false);
            }
        }, index, _iagreement.length(), 0);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the press flash.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder, TextView.BufferType.SPANNABLE);
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    @Click(R.id.txtReportLogs)
    void onReportLogsClicked() {
        File file = new File(ReportConf.FILE_PATH + "/" + "yop_report.txt");
        if (file.exists()) {
            // Upload runs only for an existing file; otherwise a toast reports the missing log.
            uploadReport(file);
        } else {
            showToast("日志文件不存在");
        }
    }

    @Background
    void uploadReport(File file) {
        String responseStr = null;
        try {
            String url = "http://www.app-host.example:9084/yopmonitor_srv/report/upload";
            Map<String, String> param = new HashMap<>();
            param.put("clientType", "Android");
            param.put("userId", loginPrefs.uid().get());
            param.put("tenantId", loginPrefs.currentCompanyId().get());
            param.put("appCode", getResources().getString(R.string.app_name));
            param.put("appVersion", Utils.getVersionName(this) + "");

            Map<String, String> fileMap = new HashMap<>();
            // The file map carries the path under the form field name "file" for the multipart
            // post.
            fileMap.put("file", file.getAbsolutePath());

            responseStr = HttpPost.getInstance().getResponseString(url, param, fileMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        afterUploadReport(responseStr);
    }

    @UiThread
    void afterUploadReport(String responseStr) {
        // Success needs a non-empty body, parseable JSON and a true "succeed"; every other path
        // falls through to the failure toast.
        if (isNotNil(responseStr)) {
            final JsonNode node = Utils.readTree(responseStr);
            if (node != null) {
                boolean succeed = node.get("succeed").asBoolean();
                if (succeed) {
                    showToast("日志上报成功");
                    File file = new File(ReportConf.FILE_PATH + "/" + "yop_report.txt");
                    if (file.exists()) {
                        // Deleting the report after success means a second tap finds no file and
                        // shows the missing-file toast.
                        file.delete();
                    }
                    return;
                }
            }
        }
        showToast("日志上报失败");
    }

    @Click(R.id.btnLogin)
    public void onClickLogin(View view) {
        String userName = getText(edtUserName);
        String password = getText(edtPassword);
        // Checks in order: saved agreement, then user name, then password; the first failure shows
        // its toast and stops.
        if (!FNTools.loadSpBoolean(this, "agreement")) {
            Utils.showToastShort(this, "请先阅读并同意《示例应用隐私政策》！");
        } else if (TextUtils.isEmpty(userName)) {
            Utils.showToastShort(this, "请输入用户名！");
        } else if (TextUtils.isEmpty(password)) {
            Utils.showToastShort(this, "请输入密码！");
        } else {
            // Leaves experience mode before a real account login so that doLogin does not run with
            // demo settings.
            if (isExperience()) {
                LaunchConf.exitExperience();
                expPrefs.isExperience().put(false);
            }
            // Marks that the user got through to a login attempt, which stops the privacy dialog
            // from appearing on later visits.
            FNTools.save2sp(this, "hinted", true);
            CacheUtils.init(this);
            doLogin(userName, password);
        }
    }

    @Click(R.id.txtForgetPwd)
    void onForgetPwdClicked() {
        ForgetPwdActivity_.intent(this).start();
    }

    @Click(R.id.policy)
    void onPrivateClicked() {
        // Opened both from the policy view and from the clickable spans in the dialog and the
        // agree text.
        H5NewActivityV3NoTitle_.intent(this).url("https://m.app-host.example/privacyPolicy/index.html")
                .start();
    }

    @TextChange({R.id.edtUserName, R.id.edtPassword})
    void onTextChange() {
        // Disables the button while either field is empty, so it is enabled only when both hold
        // text.
        if (TextUtils.isEmpty(edtUserName.getText().toString())
                || TextUtils.isEmpty(edtPassword.getText().toString())) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: result of the QQ login request
        if (requestCode == 11101) {
            // The Tencent SDK parses the returned intent and reports to loginListener, the same
            // listener the login start used.
            Tencent.handleResultData(data, loginListener);
        } else if (requestCode == REQ_WB_LOGIN && resultCode == REQ_WB_LOGIN) {
            // This activity only reads the Weibo openid; it expects the value to be saved before
            // the result code comes back.
            String openid = wbLoginPrefs.openid().get();
            doThirdpartyLogin(openid, LOGIN_TAG_WEIBO);
        }

        // The base class still receives every result after the checks above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.llLoginWeiBo)
    void onImgWeiboLoginClicked() {
        callActivityForResult(this, WBAuthActivity.class, null, REQ_WB_LOGIN);
    }

    @Click(R.id.hasnoaccount)
    void onHasNoAccountClicked() {
        String _iagreement = "如果您还没有账号，请联系您所属企业的系统管理员帮您开通，也可以拨打 400-0000-000 咨询客服人员!\n";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(_iagreement);
        // index1 is the start of the phone digits and index2 the start of the words after them, so
        // the span covers the digits and the space that follows.
        int index1 = _iagreement.indexOf("400");
        int index2 = _iagreement.indexOf("咨询客");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials the number directly rather than opening the dialer with it
                // filled in.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("Black"));
                ds.setUnderlineText(false);
            }
        }, index1, index2, 0);
        // Enlarges the same range to 16 sp so the number stands out from the rest of the message.
        builder.setSpan(new AbsoluteSizeSpan(FNTools.sp2px(this, 16)), index1, index2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        new DialogTipEx.Builder()
                .setContext(this)
                .message(builder)
                .yesButtonText("确定 ")
                .titleText("温馨提示")
                .hide(128)
                .cancelable(false)
                .outputPushClose(false)
                .width(getScreenWidth() / 3 * 2)
                .foregroundColor(Color.parseColor("#646464"), 24)
                .foregroundColor(Color.parseColor("#3d8ee9"), 32)
                .textSizeSP(16, 32)
                .textSizeSP(19, 8)
                .textSizeSP(13, 16)
                .build().show();
    }

    @Click(R.id.llLoginQQ)
    void onImgQQLoginClicked() {
        String openid = qqLoginPrefs.openid().get();
        String token = qqLoginPrefs.access_token().get();
        // Prefs store expiry as an absolute time in milliseconds; this turns it back into seconds
        // left, e.g. now + 3,600,000 ms gives 3600.
        long expires_in = (qqLoginPrefs.expires_in().get() - System.currentTimeMillis()) / 1000;
        TTUtils mTT = new TTUtils(this, openid, token, expires_in);
        mTT.login(this, loginListener);
    }

    /**
     * Used both to start QQ login and to handle its result in onActivityResult; onComplete saves
     * the token set and then shows it.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            showToast("QQ授权成功");
            LogUtils.showI("QQ授权成功");

            String openid = "";
            String access_token = "";
            long expires_in = 0;
            try {
                JsonNode jn = Utils.readTree(response.toString());
                openid = jn.get("openid").asText();
                access_token = jn.get("access_token").asText();
                // The SDK gives a lifetime in seconds; it is saved as an absolute time, e.g. 3600
                // becomes now + 3,600,000 ms.
                expires_in = System.currentTimeMillis() + jn.get("expires_in").asLong() * 1000;
            } catch (Exception e) {
            }
            // If parsing failed above, the empty strings and 0 defaults are what get saved.
            qqLoginPrefs.openid().put(openid);
            qqLoginPrefs.access_token().put(access_token);
            qqLoginPrefs.expires_in().put(expires_in);
            doThirdpartyLogin(openid, LOGIN_TAG_QQ);
        }

        @Override
        public void onError(UiError e) {
            showToast("QQ授权出错");
        }

        @Override
        public void onCancel() {
            showToast("QQ授权取消");
        }
    };

    private void doThirdpartyLogin(String openid, String tag) {
        // Shows the tag and openid in an alert; no server login is made here.
        showAlert("第三方授权登陆成功", "登录标识：" + tag + "\n\r" + "openid：" + openid);
    }

    @Click(R.id.tvTryNow)
    void onTryNowClicked() {
        // Turns on experience mode in both places that onResume and onClickLogin later clear.
        LaunchConf.setExperience();
        expPrefs.isExperience().put(true);
        getExpEnvConf();
    }

    @Background
    void getExpEnvConf() {
        String responseStr = null;
        try {
            String url = "http://ty.app-host.example/app/client/device/getEnvConf";
            Map<String, String> params = new HashMap<>();
            responseStr = HttpPost.getInstance().getResponseString(url, params);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("网络连接错误！");
        }

        if (TextUtils.isEmpty(responseStr)) {
            showToast("网络连接错误！");
            return;
        }

        try {
            final JsonNode node = Utils.readTree(responseStr);
            boolean succeed = node.get("succeed").asBoolean();
            if (succeed) {
                LogUtils.showI("获取环境配置成功");
                JsonNode dataNode = node.get("data");
                // If "succeed" is false or "data" is absent, nothing more happens and no toast is
                // shown.
                if (dataNode != null) {
                    LaunchConf.UPLOAD_URL = dataNode.get("uploadUrl").asText();
                    // The boolean "bool_https" picks the protocol string: true gives "https",
                    // false gives "http".
                    LaunchConf.HTTP_REQ_TYPE = dataNode.get("bool_https").asBoolean() ? "https" : "http";
                    LaunchConf.PUSH_CHANNEL = dataNode.get("pushChannel").asInt();
                    LaunchConf.PUSH_ENV_DOMAIN = dataNode.get("envDomain").asText();
                    LogUtils.showI("上传文件接口地址===" + LaunchConf.UPLOAD_URL);
                    LogUtils.showI("网络协议===" + LaunchConf.HTTP_REQ_TYPE);
                    LogUtils.showI("推送渠道===" + LaunchConf.PUSH_CHANNEL);
                    LogUtils.showI("推送环境===" + LaunchConf.PUSH_ENV_DOMAIN);

                    // Member lookup starts only after all four config values have been written, so
                    // later requests see the demo environment.
                    enterExp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("网络连接错误！");
        }
    }

    @UiThread
    void enterExp() {
        // Posting through the UI thread and then calling a @Background method means the request
        // still runs off the main thread.
        getExpMemberList();
    }

    @UiThread
    void beforeGetExpMemberList() {
        // The dialog shows only on manual logins within 7 hours of the saved start time (7 * 60 *
        // 60 * 1000 = 25,200,000 ms).
        if (!isAutoLogin
                && System.currentTimeMillis() - expPrefs.startTime().get() <= 7 * 60 * 60 * 1000) {
            showProgressDialog("", "正在登陆...");
        }
    }

    @Background
    void getExpMemberList() {
        // Posted to the UI thread, so the progress dialog may appear after the request has
        // started.
        beforeGetExpMemberList();

        String responseStr = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(HostPath.getYopHost())
                    .append("/explore/getExploreManagerUser?accessToken=ACCESS_TOKEN_PLACEHOLDER");
            String url = buf.toString();
            responseStr = HttpPost.getInstance().getResponseString(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even when the request failed; a null response leads to the empty-list error path.
        afterGetUserList(responseStr);
    }

    @UiThread
    void afterGetUserList(String responseStr) {
        List<MemberExp> members = new ArrayList<>();
        try {
            if (isNotNil(responseStr)) {
                JsonNode node = Utils.readTree(responseStr);
                if (node != null) {
                    JsonNode dataNode = node.get("data");
                    if (dataNode != null) {
                        MemberExp member;
                        // Each array element becomes one unchecked member; missing fields become
                        // empty strings through getString.
                        for (JsonNode n : dataNode) {
                            member = new MemberExp();
                            member.code = getString(n.get("code"));
                            member.pass = getString(n.get("pass"));
                            member.icon = getString(n.get("icon"));
                            member.name = getString(n.get("name"));
                            member.departName = getString(n.get("departName"));
                            member.roleType = getString(n.get("roleType"));
                            member.checked = false;
                            members.add(member);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list is an error; once more than 7 hours have passed since the start time the
        // expired screen opens; one member logs in directly; two or more open the picker and close
        // this screen.
        if (members.size() == 0) {
            onError("未获取到体验用户信息，请重试！");
        } else if (System.currentTimeMillis() - expPrefs.startTime().get() > 7 * 60 * 60 * 1000) {
            // 体验结束了
            ExperienceNowActivity_.intent(this).memberExps(members).start();
        } else if (members.size() > 0 && members.size() == 1) {
            // 默认选取第一个
            MemberExp member = members.get(0);
            doLogin(member.code, member.pass);
        } else {
            ExperienceSelectMemberActivity_.intent(this).memberExps(members).start();
            finish();
        }
    }

    private String getString(JsonNode node) {
        // Turns a missing field into "" so member fields are never null.
        return node != null ? node.asText() : "";
    }

}
