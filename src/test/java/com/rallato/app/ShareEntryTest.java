/*
 * Drives the app under Robolectric through three share paths: the share popup of an H5 screen,
 * WeChat calling back into the app's WXEntryActivity, and a browser link resolved to an activity.
 * Each test first logs in or starts a fresh process through AppRun. It then acts on views found by
 * walking the decor view tree, and on the WebView's JavaScript interface "external", which it
 * invokes by reflection as a page script would. WeChat is simulated in two ways: its package is
 * registered in the shadow package manager, and SDK bundles are sent through a ContextWrapper that
 * poses as the WeChat app, whose captured intent is then launched from the application.
 */
package com.rallato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Share from an H5 screen, the WeChat open-tag entry and the browser deep link. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    /**
     * JUnit runs this after every test, passing or failing, so the server a test started is
     * stopped before the next test.
     */
    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    /**
     * Starts the app, logs in with a fixed account and returns the activity that login hands back;
     * shareFromH5 searches that activity for the home page bridge.
     */
    private static Activity loggedIn() {
        AppRun.start();
        return AppRun.login("13800000001", "123456");
    }

    /** The shown WebView of the screen that has the page bridge "external". */
    private static WebView bridgeView(View v) {
        // Depth-first search in which a WebView matches only if it is shown and has a JavaScript
        // interface registered as external, so hidden WebViews and WebViews without the bridge are
        // skipped.
        if (v instanceof WebView && v.isShown() && shadowOf((WebView) v).getJavascriptInterface("external") != null) {
            return (WebView) v;
        }
        // Children are searched in index order and the first match wins; null means nothing in
        // this subtree matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = bridgeView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first WebView in depth-first order from the decor view, with no check for
     * visibility or bridge.
     */
    private static WebView webViewOf(Activity a) {
        return (WebView) findFirst(a.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Pre-order search using Class.isInstance, so subclasses of type match too and a node is
     * tested before its children.
     */
    private static View findFirst(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * For each name, sets that static field of cls to null by reflection, so whatever an earlier
     * run stored there is gone before the app starts; a missing class or field throws and fails
     * the test.
     */
    private static void resetStatic(String cls, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(cls).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The PackageInfo carries nothing but WeChat's package name, so the package is present but no
     * other data is; the moments case in shareToWeChatWhenInstalled depends on this.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static Bundle openTagReq(String pageIdx) {
        WXMediaMessage msg = new WXMediaMessage(new WXAppExtendObject());
        msg.messageExt = "{\"pageIdx\":\"" + pageIdx + "\",\"params\":\"from=tag\"}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = msg;
        Bundle b = new Bundle();
        req.toBundle(b);
        return b;
    }

    /** WeChat hands a request or response to the app's WXEntryActivity, as the WeChat app does. */
    private static void fromWeChat(Bundle b) {
        // A one-element array lets the anonymous context record the intent that the SDK's send
        // starts.
        final Intent[] sent = new Intent[1];
        // Poses as the WeChat app: getPackageName reports WeChat's package, and startActivity only
        // records the intent, so the test can add an extra before launching it itself.
        Context weChatApp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        // Addresses the app's wxapi.WXEntryActivity under AppRun.PKG; the bundle carries the
        // serialized request or response.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppRun.PKG;
        args.targetClassName = AppRun.PKG + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendreq?appid=YOUR_WECHAT_APP_ID";
        args.bundle = b;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(weChatApp, args));
        // The token-key extra is added to the captured intent, which is then started from the
        // application rather than from the wrapper.
        sent[0].putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        RuntimeEnvironment.getApplication().startActivity(sent[0]);
    }

    /**
     * Taps the more button and returns the newest popup window, asserting that it is showing;
     * callers click share items found in its content view.
     */
    private static PopupWindow openShare() {
        AppRun.click(R.id.llt_btn_mo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("share popup", popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Opens an H5 page through the home bridge's openH5 with a shareItem whose url is the page
     * plus &id=7, then tries each share target. The WeChat share carries the shareItem url, while
     * copy link takes the WebView's current url.
     */
    @Test
    public void shareFromH5() throws Exception {
        Activity main = loggedIn();
        WebView home = bridgeView(main.getWindow().getDecorView());
        assertNotNull("home page bridge", home);
        Object bridge = shadowOf(home).getJavascriptInterface("external");
        String page = "http://www.server.example/discovery/gzlist/gzlist?type=share";
        // Called by reflection on the object registered as external, as page JavaScript would call
        // it.
        bridge.getClass().getMethod("openH5", String.class).invoke(bridge,
                "{\"html\":\"" + page + "\",\"noToolbar\":false,\"title\":\"分享\",\"shareItem\":"
                        + "{\"url\":\"" + page + "&id=7\",\"title\":\"活动\",\"description\":\"周五活动\",\"imgUrl\":\"\"}}");
        Activity h5 = AppRun.runUntilScreen("H5NewActivityV3_");
        WebView web = webViewOf(h5);
        // Waits until the WebView reports a url, which the copy-link step compares with the
        // clipboard.
        assertTrue(AppRun.runUntil(() -> web.getUrl() != null, AppRun.TIMEOUT_MS));

        // WeChat friend: the device has no WeChat
        openShare().getContentView().findViewById(R.id.lltWeChat).performClick();
        assertTrue(AppRun.describe(), AppRun.runUntil(() -> AppRun.toastShown("您还未安装微信"), AppRun.TIMEOUT_MS));
        // WXEntryActivity is still started, with yoptag yop2wechat and the shareItem url (the page
        // plus &id=7), and afterwards the H5 screen is current again.
        assertEquals("yop2wechat", AppRun.lastStarted("WXEntryActivity").getStringExtra("yoptag"));
        assertEquals(page + "&id=7", AppRun.lastStarted("WXEntryActivity").getStringExtra("url"));
        assertEquals(h5, AppRun.runUntilScreen("H5NewActivityV3_"));

        // Weibo and QQ: neither app is installed
        openShare().getContentView().findViewById(R.id.lltWeiBo).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("您还未安装新浪微博"), AppRun.TIMEOUT_MS));
        assertEquals(h5, AppRun.runUntilScreen("H5NewActivityV3_"));
        openShare().getContentView().findViewById(R.id.lltQQ).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown("您还未安装QQ"), AppRun.TIMEOUT_MS));
        // The wait outlasts the two seconds, so the copy-link toast below can be shown.
        AppRun.runUntil(() -> false, 2100); // the screen shows no second toast within two seconds (real time)

        // copy link: the page shown goes to the clipboard
        openShare().getContentView().findViewById(R.id.lltLink).performClick();
        // The 100 ms idle lets the click's handler run. The clipboard must hold the WebView's url,
        // which is checked only to start with the page.
        AppRun.idle(100);
        ClipboardManager cm = (ClipboardManager) h5.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web.getUrl(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(web.getUrl().startsWith(page));
        assertTrue(AppRun.toastShown("复制成功"));
    }

    @Test
    public void weChatOpenTagOpensTheNamedPage() throws Exception {
        // singletons of an earlier test's process
        resetStatic(AppRun.PKG + ".wxapi.WXOpenAppUtils", "mInstance", "mContext");
        // Clears the named statics before start, so both classes build their instances again for
        // this test's application.
        resetStatic(AppRun.PKG + ".custom.utils.NotificationUtils", "mInstance", "mContext", "badgePrefs");
        loggedIn();

        // WeChat is installed and opens the app from an open tag in a web page
        installWeChat();
        fromWeChat(openTagReq("todo"));

        // The page is identified by the url extra that the app built from pageIdx.
        Activity page = AppRun.runUntilScreen("H5NewActivityV3NoTitle_");
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/workbench/todo?uid="));
        assertNotNull(AppRun.lastStarted("MainActivityV2_"));
        assertEquals(37, AppRun.lastStarted("MainActivityV2_").getIntExtra("enterChannel", -1));
    }

    /**
     * The same request with the app not running: there is a fresh process and no login, so the
     * request lands on the login screen. After logging in, the splash screen carries the channel,
     * and the announce page opens with a uid that is not null.
     */
    @Test
    public void weChatOpenTagWhenNotRunningGoesThroughLogin() throws Exception {
        resetStatic(AppRun.PKG + ".wxapi.WXOpenAppUtils", "mInstance", "mContext");
        resetStatic(AppRun.PKG + ".custom.utils.NotificationUtils", "mInstance", "mContext", "badgePrefs");
        // Gets AppRun's server before the fresh process, since this test does not go through
        // start().
        AppRun.server();
        AppRun.freshProcess();
        installWeChat();
        fromWeChat(openTagReq("announce"));

        AppRun.tapLogin(AppRun.runUntilScreen(AppRun.LOGIN), "13800000001", "123456", true);
        assertEquals(37, AppRun.lastStarted("SplashActivity").getIntExtra("enterChannel", -1));
        Activity page = AppRun.runUntilScreen("H5NewActivityV3NoTitle_");
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/announce/list?uid=") && !url.contains("uid=null"));
    }

    /**
     * Drives WXEntryActivity directly with share extras. Type 1 (moments) is refused with a toast
     * and nothing is started; type 0 (friend) sends a SendMessageToWX request to WeChat. A success
     * response is then sent back through fromWeChat.
     */
    @Test
    public void shareToWeChatWhenInstalled() throws Exception {
        AppRun.server();
        AppRun.freshProcess();
        installWeChat();
        Bundle share = new Bundle();
        share.putString("yoptag", "yop2wechat");
        share.putString("url", "http://www.server.example/page?id=7");
        share.putString("title", "活动");
        share.putString("desc", "周五活动");

        // moments: the installed WeChat reports no API level, so it is taken as too old
        share.putInt("type", 1);
        // The class is loaded by name and launched with an explicit component; setup runs create,
        // start and resume.
        Activity wx = Robolectric.buildActivity(Class.forName(AppRun.PKG + ".wxapi.WXEntryActivity").asSubclass(Activity.class),
                new Intent().setClassName(AppRun.PKG, AppRun.PKG + ".wxapi.WXEntryActivity").putExtras(share)).setup().get();
        assertTrue(AppRun.toastShown("您当前的微信版本不支持分享到朋友圈"));
        // No activity was started, so nothing went to WeChat for the refused moments share.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // friend: the page goes to WeChat with a thumbnail within its 32 KB limit
        share.putInt("type", 0);
        // A second instance is built from a copy of the first intent with the updated extras, so
        // type is now 0.
        wx = Robolectric.buildActivity(wx.getClass(), new Intent(wx.getIntent()).putExtras(share)).setup().get();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilds the request from the started intent's extras. The thumbnail must be non-empty
        // and at most 30 * 1024 = 30720 bytes.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("活动", req.message.title);
        assertEquals("http://www.server.example/page?id=7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 30 * 1024);

        // WeChat answers that the message was sent
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 marks success; the request's transaction is copied into the response before it
        // is serialized and sent to WXEntryActivity.
        resp.errCode = 0;
        resp.transaction = req.transaction;
        Bundle b = new Bundle();
        resp.toBundle(b);
        fromWeChat(b);
        assertTrue(AppRun.describe(), AppRun.runUntil(() -> AppRun.toastShown("分享成功"), AppRun.TIMEOUT_MS));
    }

    @Test
    public void browserDeepLinkShowsThePid() throws Exception {
        AppRun.server();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rallato://open?pid=P20240917"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no intent filter matches, which the next assertion
        // reports.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity for the link", target);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        Robolectric.buildActivity(cls, link).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals("P20240917", message.getText().toString());
    }
}
