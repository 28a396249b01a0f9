/*
 * Logs in through AppRun and walks the company, account and settings flows. Most screens are
 * reached the way the Me tab's web page or an H5 page reaches them, by invoking the external
 * interface's openWin with ids such as SwitchCompany, BindMobile or UpdatePassword. Each step is a
 * click or setText followed by idling, or by polling AppRun until a screen, toast or condition
 * appears. Each expected toast is followed by a real 2.1 s sleep so the next toast is not dropped.
 * Results are checked on the screens, on MyApplication's local member, on LoginPrefs_ and on what
 * AppRun's server recorded, such as sent codes and feedback.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.fragment.JoinCompanyFragment;
import com.rallato.app.fragment.JoinCompanyFragment_;
import com.rallato.app.fragment.MeFragmentV2;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.List;

/** Company, account and settings screens, run from the start and login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Stops the server after each test; bindPhone also stops it partway through.
     */
    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    /**
     * The cast assumes login lands on the main screen.
     */
    private static MainActivityV2 login(String user, String password) {
        AppRun.start();
        return (MainActivityV2) AppRun.login(user, password);
    }

    /** The Me tab's page calls window.external.openWin({id, title}). */
    private static void openWinFromMe(MainActivityV2 main, String id, String title) throws Exception {
        // Clicking the Me tab and idling 300 ms lets the fragment attach; the loop keeps the last
        // MeFragmentV2 among the manager's fragments.
        main.mMeTabIndicator.performClick();
        AppRun.idle(300);
        Fragment me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            me = f instanceof MeFragmentV2 ? f : me;
        }
        // The bridge is taken from the Me fragment's own webView; setAccessible lets the
        // reflective call go through even when the bridge class is not public.
        Object external = shadowOf((WebView) me.getView().findViewById(R.id.webView)).getJavascriptInterface("external");
        Method openWin = external.getClass().getMethod("openWin", String.class);
        openWin.setAccessible(true);
        // id and title are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes; the 300 ms idle lets the new screen start.
        openWin.invoke(external, "{\"id\":\"" + id + "\",\"title\":\"" + title + "\"}");
        AppRun.idle(300);
    }

    /**
     * Clicks, then idles 100 ms so handlers posted to the looper run before the next step.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.idle(100);
    }

    /**
     * Sets the text without idling; the following tap or click reads it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the toast, then past the 2 s in which the screens drop further toasts. */
    private static void waitToast(String text) {
        // Polls up to 10 s for the toast, then sleeps 2.1 s of wall-clock time, because the
        // screens' two-second window runs on real time and would swallow the next expected toast.
        assertTrue("toast " + text + "; " + AppRun.describe(), AppRun.runUntil(() -> AppRun.toastShown(text), 10000));
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the row view from the adapter and passes position as both position and id; the 200 ms
     * idle lets the resulting navigation run.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.idle(200);
    }

    /**
     * User 13800000001 has two companies. Picking row 1 returns to the same main activity,
     * finishes the tenant list, and switches the member, the cached base request and the stored
     * company name to the second company, uid u21. A user with one company gets only a toast, and
     * the count of started intents shows that nothing new was launched.
     */
    @Test
    public void switchCompany() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        assertEquals("u1", MyApplication.getInstance().getLocalMember().Uid);
        openWinFromMe(main, "SwitchCompany", "切换企业");
        ChangeMyTenantActivity tenants = (ChangeMyTenantActivity) AppRun.runUntilScreen("ChangeMyTenantActivity_");
        assertTrue(AppRun.runUntil(() -> tenants.mListView.getAdapter().getCount() == 2, 10000));
        assertEquals("我的公司(2)", tenants.mTxtMyTenants.getText().toString());
        clickRow(tenants.mListView, 1);
        assertEquals(main, AppRun.runUntilScreen("MainActivityV2_"));
        assertTrue(tenants.isFinishing());
        assertEquals("u21", MyApplication.getInstance().getLocalMember().Uid);
        assertEquals("u21", CacheUtils.getBaseRequest(main).Uid);
        assertEquals("蓝海贸易", new LoginPrefs_(main).currentCompanyName().get());
        assertFalse(ChangeMyTenantActivity.isChanged); // the main screen reloaded for it

        // a user of one company is told so
        MyApplication.getInstance().onReLogin();
        // After onReLogin, login is called without start because the app is already running.
        main = (MainActivityV2) AppRun.login("13800000002", "123456");
        int started = AppRun.startedIntents().size();
        openWinFromMe(main, "SwitchCompany", "切换企业");
        waitToast("您仅关联了该家公司，无法切换");
        assertEquals(started, AppRun.startedIntents().size());
    }

    /**
     * An empty submit gives a prompt toast and keeps the screen open. Once text is entered, the
     * second submit finishes the screen and the server records the text under uid u1.
     */
    @Test
    public void feedback() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        openWinFromMe(main, "Feedback", "意见反馈");
        FeedbackActivity fb = (FeedbackActivity) AppRun.runUntilScreen("FeedbackActivity_");
        fb.btnMore.performClick();
        waitToast("请输入您的宝贵意见");
        fb.edtFeedback.setText("希望增加夜间模式");
        fb.btnMore.performClick();
        waitToast("意见提交成功，感谢您的反馈！");
        assertTrue(fb.isFinishing());
        assertEquals(List.of("希望增加夜间模式"), AppRun.server().feedback("u1"));
    }

    /** Asks for a code for target; returns the code the server sent. */
    private static String sendCode(Activity a, int field, String target) {
        type(a, field, target);
        tap(a, R.id.btnGetVerifyCode);
        waitToast("已发送验证码，请注意查收");
        assertTrue(((TextView) a.findViewById(R.id.btnGetVerifyCode)).getText().toString().startsWith("请等候"));
        return AppRun.server().lastCode(target);
    }

    /**
     * Returns a six-digit code that always differs from code: "000000" gives "111111", and
     * anything else gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * A registered number is refused before any code is sent. A new number with a wrong code is
     * rejected; the right code binds it, updates Mobile and the saved user name, and lets that
     * number log in as the same uid u1. Finally, with the server down, the code button must become
     * enabled again.
     */
    @Test
    public void bindPhone() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        openWinFromMe(main, "BindMobile", "绑定手机");
        AccountSettingActivity a = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        assertEquals("手机账号绑定", a.txtTitle.getText().toString());
        type(a, R.id.edtPhone, "13800000002");
        tap(a, R.id.btnGetVerifyCode);
        waitToast("该手机号已注册");

        String code = sendCode(a, R.id.edtPhone, "13800000009");
        type(a, R.id.edtPwd, "123456");
        // wrong(code) guarantees a mismatch, so the rejection can only come from the code.
        type(a, R.id.edtVerifyCode, wrong(code));
        a.btnRight.performClick();
        waitToast("验证码错误或已过期");
        type(a, R.id.edtVerifyCode, code);
        a.btnRight.performClick();
        waitToast("手机账号绑定成功");
        assertTrue(a.isFinishing());
        assertEquals("13800000009", MyApplication.getInstance().getLocalMember().Mobile);
        assertEquals("13800000009", new LoginPrefs_(a).userName().get());
        // the new number logs in
        MyApplication.getInstance().onReLogin();
        MainActivityV2 again = (MainActivityV2) AppRun.login("13800000009", "123456");
        assertEquals("u1", MyApplication.getInstance().getLocalMember().Uid);
        // with the server down the code button comes back
        openWinFromMe(again, "BindMobile", "绑定手机");
        Activity b = AppRun.runUntilScreen("AccountSettingActivity_");
        // The server is stopped only after the screen is open, so only the code request fails.
        AppRun.stopServer();
        type(b, R.id.edtPhone, "13800000008");
        tap(b, R.id.btnGetVerifyCode);
        assertTrue(AppRun.runUntil(() -> b.findViewById(R.id.btnGetVerifyCode).isEnabled(), 10000));
    }

    /**
     * Reaches the same screen from an H5 page instead of the Me tab, calling openWin on the typed
     * JavaScriptInterface directly. The right code is entered first, so the wrong password is the
     * only error; success returns to the same H5 activity.
     */
    @Test
    public void bindEmail() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        main.startActivity(H5NewActivityV3_.intent(main).url(HostPath.getHost() + "/svc/phone/discovery/index").get());
        H5NewActivityBaseV3 h5 = (H5NewActivityBaseV3) AppRun.runUntilScreen("H5NewActivityV3_");
        ((H5NewActivityBaseV3.JavaScriptInterface) shadowOf(h5.webView).getJavascriptInterface("external"))
                .openWin("{\"id\":\"BindEmail\",\"title\":\"绑定邮箱\"}");
        AccountSettingActivity a = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        type(a, R.id.edtEmail, "lina@xinghe.example");
        tap(a, R.id.btnGetVerifyCode);
        waitToast("该邮箱已注册");

        String code = sendCode(a, R.id.edtEmail, "zw@new.example");
        type(a, R.id.edtVerifyCode, code);
        type(a, R.id.edtPwd, "000000");
        a.btnRight.performClick();
        waitToast("登录密码错误");
        type(a, R.id.edtPwd, "123456");
        a.btnRight.performClick();
        waitToast("邮箱绑定成功");
        assertEquals("zw@new.example", MyApplication.getInstance().getLocalMember().Email);
        assertEquals(h5, AppRun.runUntilScreen("H5NewActivityV3_"));
    }

    /**
     * Checks are met in order: first the two new entries must match, then the old password must be
     * right. On success the app goes to login with no local member, the old password fails with
     * the verification toast, and the new one logs in as u1.
     */
    @Test
    public void changePassword() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        openWinFromMe(main, "UpdatePassword", "修改密码");
        AccountSettingActivity a = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        type(a, R.id.edtOldPwd, "654321");
        type(a, R.id.edtNewPwd, "abcdef");
        type(a, R.id.edtNewPwdTwice, "abcdeg");
        a.btnRight.performClick();
        waitToast("两次密码输入不一致");
        type(a, R.id.edtNewPwdTwice, "abcdef");
        a.btnRight.performClick();
        waitToast("原密码错误");
        type(a, R.id.edtOldPwd, "123456");
        a.btnRight.performClick();
        waitToast("密码更改成功，请使用新密码重新登录");
        Activity loginScreen = AppRun.runUntilScreen(AppRun.LOGIN);
        assertNull(MyApplication.getInstance().getLocalMember());
        AppRun.tapLogin(loginScreen, "13800000001", "123456", true);
        waitToast("当前用户无法通过验证，请试试看重新登录！");
        AppRun.login("13800000001", "abcdef");
        assertEquals("u1", MyApplication.getInstance().getLocalMember().Uid);
    }

    /**
     * Settings row 0 opens the account menu with three rows, and row 2 opens a second
     * AccountSettingActivity that has the old-password field. Two backs return to settings, and
     * logout leaves no member and an empty Token in the cached base request.
     */
    @Test
    public void settingsAccountSecurityAndLogout() throws Exception {
        MainActivityV2 main = login("13800000001", "123456");
        main.startActivity(SettingsActivity_.intent(main).get());
        SettingsActivity s = (SettingsActivity) AppRun.runUntilScreen("SettingsActivity_");
        clickRow(s.lsvSettings, 0);
        AccountSettingActivity menu = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        assertEquals(3, menu.lsvAccount.getAdapter().getCount());
        clickRow(menu.lsvAccount, 2);
        AccountSettingActivity pwd = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        assertTrue(pwd != menu && pwd.findViewById(R.id.edtOldPwd) != null);
        AppRun.back();
        assertEquals(s, AppRun.back());

        tap(s, R.id.btn_logout);
        AppRun.runUntilScreen(AppRun.LOGIN);
        assertNull(MyApplication.getInstance().getLocalMember());
        assertEquals("", CacheUtils.getBaseRequest(main).Token);
    }

    /**
     * Runs without login, hosting JoinCompanyFragment on AccountSettingActivity with a PostInfo
     * for a new account. The company name is required, the trade comes from item 2 of the dialog,
     * the next step shows the account, and register-and-login finishes the host. The new account
     * then logs in with one company and the expected OrgName.
     */
    @Test
    public void createCompany() throws Exception {
        AppRun.start();
        AppRun.current().startActivity(AccountSettingActivity_.intent(AppRun.current()).get());
        AccountSettingActivity host = (AccountSettingActivity) AppRun.runUntilScreen("AccountSettingActivity_");
        PostInfo postInfo = new PostInfo();
        postInfo.emailOrMobile = "13700000077";
        postInfo.pass = "123456";
        JoinCompanyFragment join = JoinCompanyFragment_.builder().build();
        Bundle args = new Bundle();
        args.putSerializable("postInfo", postInfo);
        join.setArguments(args);
        // Idling 200 ms after addFragment lets the fragment's view attach before its buttons are
        // tapped.
        host.addFragment(join);
        AppRun.idle(200);
        tap(host, R.id.btn_join_company_next);
        waitToast("请输入企业名称");
        type(host, R.id.edtCompanyName, "云帆教育");
        tap(host, R.id.txtCompanyTrade);
        assertTrue(AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 教育培训
        assertEquals("教育培训", ((TextView) host.findViewById(R.id.txtCompanyTrade)).getText().toString());
        tap(host, R.id.btn_join_company_next);
        // txtCompanyName appearing marks the layout of the next step.
        assertTrue(AppRun.runUntil(() -> host.findViewById(R.id.txtCompanyName) != null, 10000));
        assertEquals("登录账号：13700000077", ((TextView) host.findViewById(R.id.txtAccount)).getText().toString());
        tap(host, R.id.btnRegisterLogin);
        assertTrue(host.isFinishing());

        AppRun.login("13700000077", "123456");
        assertEquals(1, new LoginPrefs_(host).currentCompanyCount().get());
        assertEquals("管理部", MyApplication.getInstance().getLocalMember().OrgName);
    }
}
