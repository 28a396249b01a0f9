/*
 * Drives the app from a cold start under Robolectric, using AppRun to launch, to run the looper
 * until a named screen is current, and to serve a local test server whose data a test can edit
 * before starting it. The assertions read the record of started intents, the files unpacked under
 * the app's private "res" directory, the LaunchPrefs_ values and the cached session. Several tests
 * call AppRun.start more than once to check what a later start of the same installation does.
 * tearDown stops the server after every test, so one test's server edits do not reach the next.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.app.AppRun;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Start, offline web bundle, welcome and guide, password login and auto-login, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * The server account used throughout; the login test expects it to resolve to uid "u1" with a
     * non-empty token.
     */
    private static final String USER = "13800000001", PWD = "123456";

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a server started with edited data does
        // not serve the next test.
        AppRun.stopServer();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File www() {
        // Root of the unpacked web bundle: the "res" directory from getDir, then "web/www". The
        // version file and the home pages are read relative to it.
        return new File(app().getDir("res", Context.MODE_PRIVATE), "web/www");
    }

    /**
     * Returns the position of the first started intent whose component class name ends with "."
     * plus the given simple name, or -1 if none matches. Comparing two results checks the order in
     * which screens were started. The leading dot keeps a name from matching a longer class name
     * that merely ends with it.
     */
    private static int indexOf(String className) {
        List<Intent> started = AppRun.startedIntents();
        for (int i = 0; i < started.size(); i++) {
            // Intents with no component (implicit ones) are skipped rather than dereferenced.
            if (started.get(i).getComponent() != null && started.get(i).getComponent().getClassName().endsWith("." + className)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void splashGoesToWelcomeInReleaseModeAndThroughDebugInDebugMode() {
        // The default start path: Welcome must appear and Debug must never be started.
        AppRun.start();
        assertTrue(indexOf("WelcomeActivity_") >= 0);
        assertEquals(-1, indexOf("DebugActivity_"));

        AppRun.freshProcess();
        // Set after freshProcess and before launch, so the new start reads mode 0, which routes
        // the splash through DebugActivity_.
        LaunchConf.LAUNCH_MODE = 0;
        AppRun.launch(new Intent());
        Activity debug = AppRun.runUntilScreen("DebugActivity_");
        // The debug screen's detail text must name the emulated environment ("仿真环境").
        assertTrue(AppRun.<android.widget.TextView>find(debug, R.id.txtDebugDetail).getText().toString()
                .contains("仿真环境"));
        AppRun.runUntilScreen(AppRun.LOGIN);
        // Debug must have been started before Welcome, and the flow must still reach the login
        // screen.
        assertTrue(indexOf("DebugActivity_") < indexOf("WelcomeActivity_"));
    }

    @Test
    public void firstStartInstallsTheBundledWebBundle() {
        AppRun.start();
        // On a first start the bundled www is unpacked with both index.html and an index_orig.html
        // copy beside it.
        assertTrue(new File(www(), "home/index.html").exists());
        assertTrue(new File(www(), "home/index_orig.html").exists());
        assertEquals("1", YopUtils.readToString(new File(www(), "version").getPath()));
        LaunchPrefs_ prefs = new LaunchPrefs_(app());
        // resVersion mirrors the unpacked version file; indexVersion stays "0" until a per-user
        // home page is written (the login test waits for it to leave "0").
        assertEquals("1", prefs.resVersion().get());
        assertEquals("0", prefs.indexVersion().get());
    }

    @Test
    public void aNewerBundleIsSwappedInOnlyWhenItsMd5Matches() {
        // The server announces bundle version "2"; the start triggers OffResUpdater, and the test
        // waits for its completion flag before reading any files.
        AppRun.startServer(d -> ((ObjectNode) d.get("www")).put("version", "2"));
        AppRun.start();
        assertTrue(AppRun.runUntil(() -> OffResUpdater.resUpdateComplete, AppRun.TIMEOUT_MS));
        assertEquals("2", YopUtils.readToString(new File(www(), "version").getPath()));
        assertEquals("2", new LaunchPrefs_(app()).resVersion().get());
        // The swapped-in bundle still carries index_orig.html.
        assertTrue(new File(www(), "home/index_orig.html").exists());

        // Second round: version "3" is announced with a verify value that the downloaded bundle
        // does not match, so the file and the pref must both stay at "2" and updateFlag must be
        // false.
        AppRun.startServer(d -> ((ObjectNode) d.get("www")).put("version", "3").put("verify", "0123456789abcdef0123456789abcdef"));
        AppRun.start();
        assertTrue(AppRun.runUntil(() -> OffResUpdater.resUpdateComplete, AppRun.TIMEOUT_MS));
        assertEquals("2", YopUtils.readToString(new File(www(), "version").getPath()));
        assertEquals("2", new LaunchPrefs_(app()).resVersion().get());
        assertFalse(new LaunchPrefs_(app()).updateFlag().get());
    }

    @Test
    public void firstStartAsksForPermissionsThenShowsTheGuideThenLogin() {
        AppRun.freshProcess();
        // freshProcess plus skipGuide(false) reproduces a first install, on which the guide is
        // shown.
        AppRun.skipGuide(false);
        AppRun.launch(new Intent());
        Activity guide = AppRun.runUntilScreen("GuideActivity_");
        // By the time the guide is current, the camera permission must already be granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, app().checkSelfPermission(Manifest.permission.CAMERA));
        ViewPager pager = AppRun.find(guide, R.id.guideViewPager);
        // The guide's pager holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // imgPass skips the rest of the guide and leads to the login screen.
        AppRun.find(guide, R.id.imgPass).performClick();
        AppRun.runUntilScreen(AppRun.LOGIN);

        AppRun.start();
        // The later start of the same installation must not start GuideActivity_.
        assertEquals(-1, indexOf("GuideActivity_"));
    }

    @Test
    public void passwordLoginEndsOnTheMainScreenWithTheSessionStored() {
        AppRun.start();
        // AppRun.login types the credentials and returns the screen the flow ends on.
        Activity main = AppRun.login(USER, PWD);
        assertEquals("MainActivityV2_", main.getClass().getSimpleName());
        assertEquals("u1", MyApplication.getInstance().getLocalMember().Uid);
        // The cached BaseRequest is the stored session; it must carry the same uid and a non-empty
        // token.
        BaseRequest session = CacheUtils.getBaseRequest(app());
        assertEquals("u1", session.Uid);
        assertTrue(session.Token.length() > 0);
        // the per-user home page (getUserPhoneHome) is written over the bundle's
        assertTrue(AppRun.runUntil(() -> !"0".equals(new LaunchPrefs_(app()).indexVersion().get()), AppRun.TIMEOUT_MS));
        assertTrue(YopUtils.readToString(new File(www(), "home/index.html").getPath()).contains("u1"));
    }

    @Test
    public void loginGoesToSignInWhenTheOrganisationAsksForIt() {
        // Edits the first tenant's conf so that it asks for a clock-in on first use; login must
        // then end on SignInActivity_ instead of the main screen.
        AppRun.startServer(d -> ((ObjectNode) d.get("tenants").get(0).get("conf")).put("bool_client_frist_clockin", true));
        AppRun.start();
        Activity signIn = AppRun.login(USER, PWD);
        assertEquals("SignInActivity_", signIn.getClass().getSimpleName());
        // The started intent's enterAfterLogin extra must be true.
        assertTrue(AppRun.lastStarted("SignInActivity_").getBooleanExtra("enterAfterLogin", false));
    }

    @Test
    public void loginErrorsShowTheirMessageAndStayOnTheLoginScreen() throws Exception {
        Activity login = AppRun.start();
        // With the last argument false, the privacy-policy toast appears instead of a request, so
        // that argument controls agreement with the policy.
        AppRun.tapLogin(login, USER, PWD, false);
        assertTrue(AppRun.toastShown("请先阅读并同意《示例应用隐私政策》！"));
        // Empty user name and empty password are rejected locally, so their toasts are checked at
        // once without runUntil.
        AppRun.tapLogin(login, "", PWD, true);
        assertTrue(AppRun.toastShown("请输入用户名！"));
        AppRun.tapLogin(login, USER, "", true);
        assertTrue(AppRun.toastShown("请输入密码！"));

        AppRun.tapLogin(login, USER, "wrong", true);
        // A wrong password needs a server reply, so the toast is polled for.
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("当前用户无法通过验证，请试试看重新登录！"), AppRun.TIMEOUT_MS));
        Thread.sleep(2100); // the screen shows one toast at a time

        // With the server stopped, the same valid credentials end in the network-error toast.
        AppRun.stopServer();
        AppRun.tapLogin(login, USER, PWD, true);
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("网络连接错误！"), AppRun.TIMEOUT_MS));
        // Same pause as above, so the next toast can be shown.
        Thread.sleep(2100);

        // a user of no company
        AppRun.startServer(d -> ((ArrayNode) d.get("users")).addObject().put("mobile", "13800000009").put("email", "").put("password", PWD));
        // The added user has no tenant, so login fails while fetching the company information.
        AppRun.tapLogin(login, "13800000009", PWD, true);
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("获取企业信息失败，请重试！"), AppRun.TIMEOUT_MS));

        // After every failure the login screen is still current, no main screen was started and no
        // local member was stored.
        AppRun.idle(500);
        assertSame(login, AppRun.current());
        assertNull(AppRun.lastStarted("MainActivityV2_"));
        assertNull(MyApplication.getInstance().getLocalMember());
    }

    @Test
    public void theNextStartOfALoggedInUserGoesToTheMainScreenWithoutLogin() {
        AppRun.start();
        AppRun.login(USER, PWD);
        // With a stored session, a further start goes through Welcome straight to the main screen
        // and never starts LoginActivityV2_.
        Activity main = AppRun.start();
        assertEquals("MainActivityV2_", main.getClass().getSimpleName());
        assertNull(AppRun.lastStarted("LoginActivityV2_"));
        assertNotNull(AppRun.lastStarted("WelcomeActivity_"));

        // the account now asks for a security check: the auto-login stops on one login screen
        AppRun.startServer(d -> ((ObjectNode) d.get("users").get(0)).put("verify", true));
        AppRun.start();
        // The second of idle lets any repeated redirect happen; the count must still be exactly
        // one, and the security-verify screen must never open.
        AppRun.idle(1000);
        assertEquals(1, AppRun.startedIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith(".LoginActivityV2_")).count());
        assertEquals(-1, indexOf("SecurityVerifyActivity_"));
    }
}
