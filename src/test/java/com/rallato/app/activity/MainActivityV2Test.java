/*
 * Drives the main screen end to end under Robolectric against a local HTTP server fed from
 * stubs/server/data.json. Tests that need changed data call server(...) before logging in through
 * AppRun; the others log in on the default data. Each test then checks tabs, loaded web pages,
 * badges, dialogs and started intents. The helpers reach state the platform hides: tabs() reads
 * the shadow TabHost's private spec list, bridge() calls the page's "external" JavaScript object
 * by reflection, and scan() paints a QR code into the scanner's camera preview. tearDown resets
 * the process and server after every test, so no test depends on another's state.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.utils.DownloadUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.FindFragmentV2;
import com.rallato.app.fragment.IndexFragmentV2;
import com.rallato.app.fragment.MeFragmentV2;
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.preference.TabIndicatorPrefs_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityV2Test {

    /**
     * Runs after every test. Clearing the data-path property keeps one test's edited data file
     * from being used by the next server start.
     */
    @After
    public void tearDown() {
        AppRun.freshProcess();
        AppRun.stopServer();
        System.clearProperty("stub.server.data");
    }

    /** Starts the stand-in server on a copy of its data changed by edit. */
    private static void server(Consumer<ObjectNode> edit) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The baseline data is read as a mutable tree so that edit can change nested nodes in
        // place. The result goes to a fresh temp file, which leaves the file under stubs
        // unchanged.
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/server/data.json"));
        edit.accept(data);
        File f = File.createTempFile("data", ".json");
        mapper.writeValue(f, data);
        // The property must be set before startServer so the server reads the edited copy;
        // tearDown clears it again.
        System.setProperty("stub.server.data", f.getPath());
        AppRun.startServer();
    }

    /**
     * The cast fails the test with a ClassCastException if login ends on any screen other than
     * MainActivityV2.
     */
    private static MainActivityV2 login() {
        AppRun.start();
        return (MainActivityV2) AppRun.login("13800000001", "123456");
    }

    /** The tab titles in order (Robolectric's TabHost keeps the tab specs itself). */
    @SuppressWarnings("unchecked")
    private static String tabs(MainActivityV2 a) throws Exception {
        // Robolectric's shadow keeps the added tab specs in a private list, read here by
        // reflection. getDeclaredField throws NoSuchFieldException if that field name changes.
        Field f = ShadowTabHost.class.getDeclaredField("tabSpecs");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (TabHost.TabSpec spec : (List<TabHost.TabSpec>) f.get(shadowOf((TabHost) a.findViewById(android.R.id.tabhost)))) {
            View indicator = shadowOf(spec).getIndicatorAsView();
            // The txtTabName texts are joined with bare commas in tab order, so three tabs give
            // "a,b,c" with no spaces. This is the form that tabsFromServerMenuAndBack compares.
            sb.append(sb.length() > 0 ? "," : "").append(((TextView) indicator.findViewById(R.id.txtTabName)).getText());
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivityV2 a, Class<T> cls) {
        // Returns the first attached fragment that isInstance of cls, so subclasses match too.
        // With no match it fails with an AssertionError naming the class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String loadedUrl(Fragment f) {
        // Reads the last URL that the shadow recorded being loaded into the fragment's webView,
        // rather than what the page shows.
        return shadowOf((WebView) f.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String get(String url, String cookie) throws Exception {
        // Blocking GET straight to the test server. When a cookie is given it goes out as the
        // Cookie header, so the server sees the app's login session.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The whole body is decoded as UTF-8. A 4xx or 5xx status makes getInputStream throw,
        // which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void back(MainActivityV2 a) {
        // Only the key-down event is delivered, straight to the activity. The 200 ms idle lets the
        // resulting tab switch, toast or finish complete before the test asserts.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle(200);
    }

    @Test
    public void tabsFromServerMenuAndBack() throws Exception {
        // The server's env.menu string fixes the tab order, here find, home, me. The opening tab
        // index 1 is therefore where home lands in this order, not a fixed position.
        server(d -> ((ObjectNode) d.get("env")).put("menu", "find,home,me"));
        MainActivityV2 main = login();
        assertEquals("发现,首页,我的", tabs(main));
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(1, host.getCurrentTab());

        // After the tap, the TabHost, the activity's own index and the ViewPager must all report
        // 2, so these three have to be kept in step.
        main.mMeTabIndicator.performClick();
        AppRun.idle(200);
        assertEquals(2, host.getCurrentTab());
        assertEquals(2, main.getCurrentTabIndex());
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

        back(main); // another tab: back to Home
        assertEquals(1, host.getCurrentTab());
        assertEquals(1, main.getCurrentTabIndex());
        back(main); // Home: asks for a second press
        // The first back press on home only shows the toast and leaves the activity running; the
        // next press finishes it.
        assertTrue(AppRun.toastShown("再按一次返回键退出云协同"));
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFromBundleWithOrigFallback() throws Exception {
        MainActivityV2 main = login();
        File index = new File(YopRuntimeUtils.offResWebPath() + "/home/index.html");
        assertTrue(index.length() > 0);
        assertEquals("file:///" + index.getPath(), loadedUrl(fragment(main, IndexFragmentV2.class)));

        // Waits up to 5 s for the IM client to report user u1 before deleting the page, so the
        // work that follows login cannot race the deletion.
        AppRun.runUntil(() -> "u1".equals(io.rong.imlib.RongIMClient.getInstance().getCurrentUserId()), 5000);
        AppRun.idle(1500); // the chat list refresh that follows the IM connection
        index.delete(); // the page is lost: the next start falls back to index_orig.html
        // On the next start with index.html gone, the home tab loads index_orig.html, which must
        // exist. The stored index version is reset to an empty string.
        main = (MainActivityV2) AppRun.start();
        assertEquals("file:///" + YopRuntimeUtils.offResWebPath() + "/home/index_orig.html", loadedUrl(fragment(main, IndexFragmentV2.class)));
        assertTrue(new File(YopRuntimeUtils.offResWebPath() + "/home/index_orig.html").length() > 0);
        assertEquals("", new LaunchPrefs_(main).indexVersion().get());
    }

    @Test
    public void findAndMeWithLoginCookies() throws Exception {
        MainActivityV2 main = login();
        // The Find and Me tabs load fixed paths on the yop host rather than bundled files.
        assertEquals(HostPath.getYopHost() + "/discovery/index", loadedUrl(fragment(main, FindFragmentV2.class)));
        String me = HostPath.getYopHost() + "/discovery/mine";
        assertEquals(me, loadedUrl(fragment(main, MeFragmentV2.class)));
        // Login leaves the uid and user-key cookies in the WebView cookie store for the host. The
        // two GETs below show that the Me page serves user content only when these cookies are
        // sent, and a session-timeout page without them.
        String cookie = CookieManager.getInstance().getCookie(HostPath.getHost());
        assertTrue(cookie, cookie.contains("_APP_LOGIN_UID=u1"));
        assertTrue(cookie, cookie.contains("_APP_LOGIN_USER_KEY="));
        assertTrue(get(me, cookie).contains("张伟"));
        assertTrue(get(me, null).contains("会话超时"));
    }

    @Test
    public void redDotsFromServer() throws Exception {
        // Adds one share message to tenant t1 addressed to "*"; it is this message that lights the
        // Find red point checked below.
        server(d -> d.withArray("messages").addObject().put("id", "m9").put("tenant", "t1").put("to", "*")
                .put("type", "share").put("title", "分享").put("content", "新的分享"));
        MainActivityV2 main = login();
        AppRun.idle(500);
        assertEquals(1, main.mIndexTabIndicator.getBadgeNum()); // announce
        assertEquals(3, main.mMsgTabIndicator.getBadgeNum()); // dynamic + remind + sys
        assertTrue(main.mFindTabIndicator.getRedPointVisibility()); // share
        assertFalse(main.mMeTabIndicator.getRedPointVisibility());
        Intent badge = null;
        // Keeps the last broadcast with the badge-update action. If none was sent, badge stays
        // null and the assertion line fails with a NullPointerException.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i;
            }
        }
        // The launcher badge count equals the message tab's count of 3.
        assertEquals(3, badge.getIntExtra("badge_count", -1));

        // Home reloads when tapped
        TabIndicatorPrefs_ prefs = new TabIndicatorPrefs_(main);
        // Before the tap, the server's home time is newer than the client's. Tapping home reloads
        // it and copies the server time into the client time.
        assertTrue(prefs.timeServerHome().get() > prefs.timeClientHome().get());
        main.mIndexTabIndicator.performClick();
        AppRun.idle(200);
        assertEquals(prefs.timeServerHome().get(), prefs.timeClientHome().get());

        // the remind page is read; the next poll (five minutes later) lowers the count
        get(HostPath.getYopHost() + "/remindCenter/index?uid=u1", null);
        // Advancing the main looper clock by five minutes runs the periodic poll. Because the
        // remind page was read on the server, the message count drops from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppRun.idle(500);
        assertEquals(2, main.mMsgTabIndicator.getBadgeNum());
        // Find (not the current tab) was reloaded by a poll that ran while its newer red point showed
        assertEquals(prefs.timeServerFind().get(), prefs.timeClientFind().get());
    }

    /** Calls window.external.NAME(args) as the tab's page would. */
    private static void bridge(Fragment tab, String name, String... args) throws Exception {
        // Gets the object that the fragment's web view registered under the name "external".
        Object external = shadowOf((WebView) tab.getView().findViewById(R.id.webView)).getJavascriptInterface("external");
        // Only a no-argument method or a method taking one String is looked up. With two or more
        // args the single-String method is found and invoke fails on the argument count.
        java.lang.reflect.Method m = external.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        // The interface object's class may not be public, and without this invoke could throw
        // IllegalAccessException.
        m.setAccessible(true);
        m.invoke(external, (Object[]) args);
    }

    @Test
    public void updateCheckNoneThenNewerVersion() throws Exception {
        MainActivityV2 main = login();
        MeFragmentV2 me = fragment(main, MeFragmentV2.class);
        // On the baseline app version the check ends in the already-latest toast, awaited for up
        // to 5 s.
        bridge(me, "checkUpdate");
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("您已经是最新版本！"), 5000));
        // with the server down the check's progress closes again
        AppRun.stopServer();
        // With the server stopped the check fails. The progress dialog it opened must be the
        // latest dialog and must have been closed again.
        bridge(me, "checkUpdate");
        AppRun.idle(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A server reporting versionCode 2 makes the next check show the update dialog. Accepting
        // it downloads rallato.apk and starts the installer through the file provider, and the
        // main activity finishes.
        server(d -> ((ObjectNode) d.get("app")).put("versionCode", 2).put("versionName", "2.0"));
        bridge(me, "checkUpdate");
        updateDialog("新版本 2.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(MainActivityV2Test::hasInstallIntent, 10000));
        assertTrue(new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + "rallato.apk").length() > 0);
        assertTrue(main.isFinishing()); // the app leaves for the installer
    }

    @Test
    public void forcedUpdateDeclinedLeavesApp() throws Exception {
        // A forced newer version brings up the dialog right after login without any bridge call.
        server(d -> ((ObjectNode) d.get("app")).put("versionCode", 2).put("forced", true));
        MainActivityV2 main = login();
        AlertDialog dialog = updateDialog("新版本");
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A forced update hides the negative button, and cancelling the dialog finishes the app.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.cancel();
        AppRun.idle(200);
        assertTrue(main.isFinishing());
    }

    private static AlertDialog updateDialog(String text) {
        // Polls for up to 5 s until the newest alert dialog is showing and its message starts with
        // text.
        assertTrue(AppRun.runUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(text);
        }, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean hasInstallIntent() {
        // Checks only the first started intent with ACTION_VIEW and the apk MIME type, and returns
        // whether its URI authority is the app's file provider. It returns false when there is no
        // such intent.
        for (Intent i : AppRun.startedIntents()) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType())) {
                return "com.rallato.app.android7.fileprovider".equals(i.getData().getAuthority());
            }
        }
        return false;
    }

    @Test
    public void deepEntryExtrasWhenOpen() throws Exception {
        MainActivityV2 main = login();
        String remind = HostPath.getYopHost() + "/remindCenter/index?uid=u1";
        // The notification's page intent carries a url of text, a comma and the type "remind". The
        // main activity must switch to the chat tab and open the remind center for u1.
        Intent page = H5NewActivityV3NoTitle_.intent(main).url("你有一条新的提醒消息,remind").get();
        Intent entry = MainActivityV2_.intent(main).enterChannel(MainActivityV2.ENTER_FROM_NOTIFICATION)
                .currentTabIndex(MainActivityV2.TAB_INDEX_CHAT).currentMsgIndex(1).nextIntent(page).get();
        new Instrumentation().callActivityOnNewIntent(main, entry);
        AppRun.idle(300);
        assertEquals(MainActivityV2.TAB_INDEX_CHAT, main.getCurrentTabIndex());
        assertTrue(AppRun.lastStarted("H5NewActivityV3NoTitle_").getStringExtra("url").startsWith(remind));
        // the same notice without a comma and type
        AppRun.startedIntents().clear();
        // The same text without the comma and type must still lead to the remind center.
        page = H5NewActivityV3NoTitle_.intent(main).url("你有一条新的提醒消息").get();
        new Instrumentation().callActivityOnNewIntent(main, MainActivityV2_.intent(main).enterChannel(MainActivityV2.ENTER_FROM_NOTIFICATION).nextIntent(page).get());
        AppRun.idle(300);
        assertTrue(AppRun.lastStarted("H5NewActivityV3NoTitle_").getStringExtra("url").startsWith(remind));

        // from WeChat without a page: the server names it
        AppRun.startedIntents().clear();
        // An entry from the WeChat channel with wxParams "type=sys" and no nextIntent. The page
        // URL comes from the server, so the test waits up to 5 s for the H5 start instead of
        // idling a fixed time.
        entry = MainActivityV2_.intent(main).enterChannel(MainActivityV2.ENTER_FROM_WECHAT).currentTabIndex(0).wxParams("type=sys").get();
        new Instrumentation().callActivityOnNewIntent(main, entry);
        assertTrue(AppRun.runUntil(() -> AppRun.lastStarted("H5NewActivityV3NoTitle_") != null, 5000));
        assertTrue(AppRun.lastStarted("H5NewActivityV3NoTitle_").getStringExtra("url").contains("/svc/phone/systemMsg/msgSystem?uid=u1"));

        // a page opens the Find tab: currentTabIndex alone
        bridge(fragment(main, IndexFragmentV2.class), "openWin", "{\"id\":\"Discovery\"}");
        // getInstance is used because the lambda cannot capture the reassigned local main.
        assertTrue(AppRun.runUntil(() -> MainActivityV2.getInstance().getCurrentTabIndex() == MainActivityV2.TAB_INDEX_FIND, 5000));
    }

    /** Shows text as a QR code to the scanner's camera preview. */
    private static void scan(Activity capture, String text) throws Exception {
        // The preview SurfaceView is taken as the first child of the first child of the content
        // frame; a different capture layout breaks this cast.
        SurfaceView view = (SurfaceView) ((ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        // Robolectric never creates the surface, so every registered callback gets surfaceCreated
        // by hand before the private camera field is read.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        Field f = capture.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn as a square whose side is the preview height, so for a 640x480
        // preview it is 480x480.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame is a full luminance plane of width×height bytes followed by half as many
        // chroma bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so any area outside the drawn code is white.
        java.util.Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Row y and column x of the code go into the luminance plane at y*width+x: 0 for a
                // set module and 255 otherwise. Columns from height up to width stay white.
                nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the scanner's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void qrLoginScanAuthoriseAndScanAgain() throws Exception {
        // The env flag bool_QR_code_login makes the left title image visible.
        server(d -> ((ObjectNode) d.get("env")).put("bool_QR_code_login", true));
        MainActivityV2 main = login();
        assertEquals(View.VISIBLE, main.imgLeft.getVisibility());
        // The server creates a login QR id, returned in the data field of the JSON reply.
        String qrid = new ObjectMapper().readTree(get(HostPath.getYopHost() + "/qrLogin/create", null)).get("data").asText();

        main.btnLeft.performClick();
        scan(AppRun.runUntilScreen("com.rallato.zxinglib.CaptureActivity"), qrid);
        Activity confirm = AppRun.runUntilScreen("CaptureResultActivity_");
        assertTrue(((TextView) confirm.findViewById(R.id.txtQrResult)).getText().toString().contains(qrid));
        // Authorising from the confirmation screen shows the success toast. The server's status
        // for that qrid then names the logged-in uid.
        AppRun.click(R.id.btnQrLogin);
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("授权登录成功"), 5000));
        assertEquals("u1", new ObjectMapper().readTree(get(HostPath.getYopHost() + "/qrLogin/status?qrid=" + qrid, null)).get("data").asText());

        // "scan again" on the confirmation: nothing is authorised and the scanner opens again
        String other = new ObjectMapper().readTree(get(HostPath.getYopHost() + "/qrLogin/create", null)).get("data").asText();
        main.btnLeft.performClick();
        scan(AppRun.runUntilScreen("com.rallato.zxinglib.CaptureActivity"), other);
        AppRun.runUntilScreen("CaptureResultActivity_");
        AppRun.click(R.id.btnQrRescan);
        assertTrue(AppRun.describe(), AppRun.runUntil(() -> AppRun.current().getClass().getSimpleName().equals("CaptureActivity"), 5000));
        // The rescanned id was never authorised, so its status data stays empty.
        assertEquals("", new ObjectMapper().readTree(get(HostPath.getYopHost() + "/qrLogin/status?qrid=" + other, null)).get("data").asText());
    }

    @Test
    public void trialTipsAndCallButton() {
        // The trial path runs without a login: try now, pick the first member, then re-login as
        // that member.
        AppRun.start();
        AppRun.click(R.id.tvTryNow);
        AppRun.runUntilScreen("ExperienceNowActivity_");
        AppRun.click(R.id.btnExpNow);
        Activity select = AppRun.runUntilScreen("ExperienceSelectMemberActivity_");
        android.widget.ListView list = (android.widget.ListView) select.findViewById(R.id.lsvMemberExp);
        list.performItemClick(null, 0, 0);
        AppRun.click(R.id.btnExpReLogin);
        MainActivityV2 main = (MainActivityV2) AppRun.runUntilScreen(AppRun.MAIN);
        // The trial tips dialog fragment must be showing on the main screen, and the left title
        // image must be set and visible.
        android.app.DialogFragment tips = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("ExpTipsDialogFragment");
        assertTrue(tips.getDialog().isShowing());
        assertFalse(main.imgLeft.getDrawable() == null || main.imgLeft.getVisibility() != View.VISIBLE);
        main.btnLeft.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the left button's alert must start a tel: intent for the service number
        // within 3 s.
        assertTrue(AppRun.runUntil(() -> AppRun.startedIntents().stream().anyMatch(i -> "tel:400-000-0000".equals(i.getDataString())), 3000));
    }

    @Test
    public void titleMenusNewContactAndGroupChat() {
        MainActivityV2 main = login();
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        // On the contact tab, the more button opens a popup whose list length depends on the
        // account's role.
        host.setCurrentTab(MainActivityV2.TAB_INDEX_CONTACT);
        main.btnMore.performClick();
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lsvSelect);
        assertEquals(2, list.getCount()); // an admin: unit contact and personal contact
        // The first item opens the H5 new-contact page for u1.
        list.performItemClick(null, 0, 0);
        assertTrue(AppRun.runUntil(() -> AppRun.lastStarted("H5NewActivityV3NoTitle_") != null, 3000));
        assertTrue(AppRun.lastStarted("H5NewActivityV3NoTitle_").getStringExtra("url").contains("/contactList/dialog_contact_new?uid=u1"));
        AppRun.back();
        // On the chat tab the same button starts the contact selector directly, without a popup.
        host.setCurrentTab(MainActivityV2.TAB_INDEX_CHAT);
        main.btnMore.performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.lastStarted("ContactSelectActivityV2_") != null, 3000));
    }

    @Test
    public void companySwitchFromMeRestartsIm() throws Exception {
        MainActivityV2 main = login();
        // as a user would, after the login's IM connection is up
        assertTrue(AppRun.runUntil(() -> "u1".equals(io.rong.imlib.RongIMClient.getInstance().getCurrentUserId()), AppRun.TIMEOUT_MS));
        main.mMeTabIndicator.performClick();
        // The Me page's openWin with id SwitchCompany opens the tenant list, and the idle lets
        // that list fill.
        bridge(fragment(main, MeFragmentV2.class), "openWin", "{\"id\":\"SwitchCompany\",\"title\":\"切换企业\"}");
        Activity change = AppRun.runUntilScreen("ChangeMyTenantActivity_");
        AppRun.idle(500);
        ((android.widget.ListView) change.findViewById(android.R.id.list)).performItemClick(null, 1, 1); // 蓝海贸易
        // Choosing the second tenant returns to the same main activity. IM reconnects as u21, the
        // cached request uid follows, and the Me tab stays selected.
        assertTrue(AppRun.runUntil(() -> AppRun.current() == main, 10000));
        assertTrue(AppRun.runUntil(() -> "u21".equals(io.rong.imlib.RongIMClient.getInstance().getCurrentUserId()), 5000));
        assertEquals("u21", com.rallato.app.utils.CacheUtils.getBaseRequest(main).Uid);
        assertEquals(MainActivityV2.TAB_INDEX_ME, main.getCurrentTabIndex());
    }
}
