/*
 * Runs the login screen's side paths under Robolectric: forgotten-password reset, security
 * verification, trial mode, the privacy popup and the debug-address screen. The reset and
 * verification tests start the stub server with AppRun.startServer and read the codes it issued
 * through lastCode. type and receiveCode act on whichever screen is in front, so each step first
 * waits for its screen with runUntilScreen or runUntil.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.conf.option.YopOptions;
import com.rallato.app.utils.FNTools;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Forgotten password, security verification, trial mode, privacy and the debug address, from the login or debug screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginSideJobsTest {

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    /**
     * Finds the view on the current screen; the cast fails if the id is not an EditText.
     */
    private static void type(int id, String text) {
        ((EditText) AppRun.find(AppRun.current(), id)).setText(text);
    }

    /** Asks for a code for the number (the button counts down once it is sent) and types what the server sent. */
    private static void receiveCode(StubServer server, String mobile) {
        AppRun.click(R.id.btnGetVerifyCode);
        // The code is read only once the countdown text shows, so lastCode has the code the server
        // issued.
        assertTrue(AppRun.runUntil(() -> AppRun.<TextView>find(AppRun.current(), R.id.btnGetVerifyCode).getText()
                .toString().contains("秒"), AppRun.TIMEOUT_MS));
        type(R.id.edtVerifyCode, server.lastCode(mobile));
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndOnlyTheNewOneLogsIn() throws Exception {
        StubServer server = AppRun.startServer();
        AppRun.start();
        AppRun.click(R.id.txtForgetPwd);
        AppRun.runUntilScreen("ForgetPwdActivity_");
        type(R.id.edtPhoneOrEmail, "13800000002");
        receiveCode(server, "13800000002");
        AppRun.click(R.id.btnForgetPwdNext);
        // The new-password form belongs to the screen already in front, so the test waits for its
        // button rather than for a new screen.
        assertTrue(AppRun.runUntil(() -> AppRun.current().findViewById(R.id.btnResetPwd) != null, AppRun.TIMEOUT_MS));
        type(R.id.edtNewPwd, "654321");
        type(R.id.edtNewPwdTwice, "654321");
        AppRun.click(R.id.btnResetPwd);
        Activity login = AppRun.runUntilScreen(AppRun.LOGIN);

        Thread.sleep(2100); // one toast at a time
        AppRun.tapLogin(login, "13800000002", "123456", true);
        // The old password is now refused with this toast.
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("当前用户无法通过验证，请试试看重新登录！"), AppRun.TIMEOUT_MS));
        // Only the new password reaches the main screen.
        assertEquals("MainActivityV2_", AppRun.login("13800000002", "654321").getClass().getSimpleName());
    }

    @Test
    public void securityVerificationByPhoneLetsTheLoginGoOn() {
        // Sets "verify" on the second entry of the server's "users" list, so that account's login
        // goes through SecurityVerifyActivity_.
        StubServer server = AppRun.startServer(d -> ((ObjectNode) d.get("users").get(1)).put("verify", true));
        Activity login = AppRun.start();
        AppRun.tapLogin(login, "13800000002", "123456", true);
        Activity verify = AppRun.runUntilScreen("SecurityVerifyActivity_");
        assertTrue(AppRun.<TextView>find(verify, R.id.txtVerifyPhone).getText().toString().contains("13800000002"));
        receiveCode(server, "13800000002");
        AppRun.click(R.id.btnVerifyNext);
        // Verification returns to the login screen, and a fresh login then reaches the main
        // screen.
        AppRun.runUntilScreen(AppRun.LOGIN);
        assertEquals("MainActivityV2_", AppRun.login("13800000002", "123456").getClass().getSimpleName());
    }

    @Test
    public void trialModeStartsOnceThenLogsInAsTheChosenDemoMember() {
        AppRun.start();
        AppRun.click(R.id.tvTryNow);
        // The first trial passes through ExperienceNowActivity_ before the member list.
        Activity now = AppRun.runUntilScreen("ExperienceNowActivity_");
        AppRun.click(R.id.btnExpNow);
        Activity select = AppRun.runUntilScreen("ExperienceSelectMemberActivity_");
        // Two demo members are listed.
        assertEquals(2, AppRun.<ListView>find(select, R.id.lsvMemberExp).getCount());
        AppRun.back();

        // within the trial time the members are listed at once
        AppRun.runUntilScreen(AppRun.LOGIN);
        AppRun.click(R.id.tvTryNow);
        select = AppRun.runUntilScreen("ExperienceSelectMemberActivity_");
        // Picks position 1, the second member.
        AppRun.<ListView>find(select, R.id.lsvMemberExp).performItemClick(null, 1, 1);
        AppRun.click(R.id.btnExpReLogin);
        AppRun.runUntilScreen(AppRun.MAIN);
        // After the trial login, LAUNCH_MODE is 2 and the saved expUserName is the chosen member's
        // number.
        assertEquals(2, LaunchConf.LAUNCH_MODE);
        assertEquals("13900000002", new com.rallato.app.preference.LoginPrefs_(now).expUserName().get());
    }

    @Test
    public void privacyPopupTicksTheAgreementAndThePolicyLinkOpensThePolicyPage() {
        Activity login = AppRun.start();
        AppRun.idle(500);
        // The privacy popup is the latest dialog once the login screen has idled.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.yesbutton).performClick();
        assertTrue(AppRun.<CheckBox>find(login, R.id.iagree).isChecked());
        // Accepting ticks the checkbox and also stores "agreement" as true in shared preferences.
        assertTrue(FNTools.loadSpBoolean(login, "agreement"));
        AppRun.click(R.id.policy);
        AppRun.idle(200);
        // The policy link opens the no-title H5 screen on the policy page.
        assertEquals("https://m.app-host.example/privacyPolicy/index.html",
                AppRun.lastStarted("H5NewActivityV3NoTitle_").getStringExtra("url"));
    }

    @Test
    public void debugAddressIsCheckedSavedAndRestored() throws Exception {
        AppRun.freshProcess();
        // With LAUNCH_MODE 0, launching lands on DebugActivity_ first.
        LaunchConf.LAUNCH_MODE = 0;
        AppRun.launch(new Intent());
        Activity first = AppRun.runUntilScreen("DebugActivity_");
        assertFalse(AppRun.<TextView>find(first, R.id.txtDebugTips).getText().toString().isEmpty());
        AppRun.click(R.id.txtDebugTips);
        AppRun.runUntilScreen("ChangeDebugIpActivity_");
        type(R.id.edtDebugIp, "");
        AppRun.click(R.id.btnDebugStart);
        // An empty address is refused with this toast.
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("请填写调试IP地址"), 3000));
        // Waits for the last toast to go, so toastShown can see the next one.
        Thread.sleep(2100);
        // 300 is over 255, so the address is refused as invalid.
        type(R.id.edtDebugIp, "300.1.1.1");
        AppRun.click(R.id.btnDebugStart);
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("请填写合法的IP地址"), 3000));
        Thread.sleep(2100);
        type(R.id.edtDebugIp, "127.0.0.1");
        type(R.id.edtDebugPort, "18080");
        AppRun.click(R.id.btnDebugStart);
        Activity debug = AppRun.runUntilScreen("DebugActivity_");
        assertTrue(AppRun.<TextView>find(debug, R.id.txtDebugDetail).getText().toString().contains("127.0.0.1:18080"));
        // The saved address and port become the base of getYopHost, with "/svc/phone" appended.
        assertEquals("http://127.0.0.1:18080/svc/phone", HostPath.getYopHost());

        AppRun.click(R.id.txtDebugDetail);
        AppRun.runUntilScreen("ChangeDebugIpActivity_");
        File cached = new File(YopOptions.CACHE_PATH, "home/app.js");
        cached.getParentFile().mkdirs();
        // Places a file in the offline cache, so btnClearCache can be seen deleting it.
        Files.write(cached.toPath(), new byte[] {1});
        AppRun.click(R.id.btnClearCache);
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("WebView离线缓存清除完毕"), 3000));
        assertFalse(cached.exists());
        // The default button switches back to the 仿真环境 setting shown in the detail text.
        AppRun.click(R.id.btnDebugDefault);
        debug = AppRun.runUntilScreen("DebugActivity_");
        assertTrue(AppRun.<TextView>find(debug, R.id.txtDebugDetail).getText().toString().contains("仿真环境"));
        assertNull(AppRun.lastStarted("MainActivityV2_"));
        // The restart goes through SplashActivity rather than straight to MainActivityV2_.
        assertNotNull(AppRun.lastStarted("SplashActivity"));
    }
}
