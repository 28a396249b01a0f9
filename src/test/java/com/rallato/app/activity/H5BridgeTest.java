/*
 * Drives the app's H5 web screens under Robolectric after AppRun.start and a login. It stands in
 * for page JavaScript by calling methods on the screen's "external" object, and it reads the
 * screen's answers back from the WebView's last loaded URL. Each test opens screens through open
 * or openV3, which wait until the WebView has loaded something. It then makes bridge calls through
 * external() and checks the results with lastJs and callbackArg. pageLoads fires the WebViewClient
 * events that the timeout panel and title depend on. Static fields that one screen hands to
 * another are reset after every test.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.domain.MyPreview;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.rallato.app.fragment.FindFragmentV2;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The H5 screens and their bridge, from the program's start and login. Robolectric's WebView runs no JavaScript, so a
 * page's `window.external.NAME(arg)` is made here by calling NAME(arg) on the object registered as "external", and the
 * page's callback is the `javascript:` URL the WebView is given.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    /**
     * Path on the app's own host; the outside-site case in sessionDataRequestAndStarReachThePage
     * uses a different host instead.
     */
    private static final String PAGE = "/svc/phone/discovery/index";

    /**
     * Runs before every test, so CacheUtils.getBaseRequest holds the token and uid that the
     * cookie, upload and session checks compare against.
     */
    @Before
    public void login() {
        AppRun.start();
        AppRun.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Runs after every test; the static fields below would otherwise carry a pending back
        // script or a last-shown contact into the next test.
        AppRun.stopServer();
        // the scripts the screens hand on live for one process
        H5NewActivityBaseV3.navBackScript = null;
        ContactListFragmentV2IV.currentDetailMember = null;
    }

    /** Opens an H5 screen from the current one, as a tab page's openH5 does, and waits for its page to load. */
    private static H5NewActivityBaseV3 open(Intent intent) {
        // Starts from whichever screen is in front, so the new H5 screen stacks above it.
        AppRun.current().startActivity(intent);
        // Waits on the intent's own component class name, which is the generated subclass, and
        // casts it to the shared base.
        H5NewActivityBaseV3 h5 = (H5NewActivityBaseV3) AppRun.runUntilScreen(intent.getComponent().getClassName());
        // A non-null last URL means loadUrl has run; the 5000 ms limit fails the test rather than
        // returning a screen that has not started its page.
        assertTrue(AppRun.runUntil(() -> shadowOf(h5.webView).getLastLoadedUrl() != null, 5000));
        return h5;
    }

    private static H5NewActivityBaseV3 openV3(String url) {
        // Builds the intent with only a url, so no bar title is set.
        return open(H5NewActivityV3_.intent(AppRun.current()).url(url).get());
    }

    /** The WebView reports its page as started and finished. */
    private static void pageLoads(H5NewActivityBaseV3 h5) {
        // Start comes before finish, as on a device; a start with no finish is what arms the
        // timeout panel in timeoutPanelRetriesAndGoesHome.
        shadowOf(h5.webView).getWebViewClient().onPageStarted(h5.webView, h5.url, null);
        shadowOf(h5.webView).getWebViewClient().onPageFinished(h5.webView, h5.url);
    }

    private static H5NewActivityBaseV3.JavaScriptInterface external(H5NewActivityBaseV3 h5) {
        // The cast requires the object registered under "external" to be the screen's own
        // JavaScriptInterface.
        return (H5NewActivityBaseV3.JavaScriptInterface) shadowOf(h5.webView).getJavascriptInterface("external");
    }

    private static String lastJs(H5NewActivityBaseV3 h5) {
        // The shadow records every loadUrl, including javascript: callbacks, so this is either the
        // page URL or the most recent callback.
        return shadowOf(h5.webView).getLastLoadedUrl();
    }

    /** The JSON handed to a callback `javascript:METHOD('json');`. */
    private static JsonNode callbackArg(H5NewActivityBaseV3 h5, String method) throws Exception {
        String js = lastJs(h5);
        // The whole URL is the assertion message, so a failure shows what was actually loaded.
        assertTrue(js, js.startsWith("javascript:" + method + "('"));
        // Strips the prefix and the trailing three characters "');". For example,
        // javascript:onX('{"a":"it\'s"}'); leaves {"a":"it\'s"}.
        String arg = js.substring(("javascript:" + method + "('").length(), js.length() - "');".length());
        // Undoes the escaping before Jackson parses, so the example above becomes {"a":"it's"}.
        return new ObjectMapper().readTree(arg.replace("\\'", "'").replace("\\\\", "\\"));
    }

    @Test
    public void pageOpensWithLoginCookiesTitleAndPullToRefresh() throws Exception {
        String url = HostPath.getHost() + PAGE;
        H5NewActivityBaseV3 h5 = open(H5NewActivityV3_.intent(AppRun.current()).url(url).barTitle("发现").get());
        // The first load is the exact URL from the intent, with nothing appended.
        assertEquals(url, lastJs(h5));
        BaseRequest br = CacheUtils.getBaseRequest(h5);
        String cookies = CookieManager.getInstance().getCookie(HostPath.getHost());
        // The token length check stops an empty token from passing just because the cookie name is
        // present.
        assertTrue(cookies, br.Token.length() > 0 && cookies.contains("_APP_LOGIN_USER_KEY=" + br.Token));
        assertTrue(cookies, cookies.contains("_APP_LOGIN_UID=" + br.Uid));

        // The bar title from the intent is checked only after the page events have run.
        pageLoads(h5);
        assertEquals("发现", h5.txtTitle.getText().toString());
        external(h5).changeTitleText("我的打卡");
        // The new title shows up only after the looper has run the queued work.
        AppRun.idle(100);
        assertEquals("我的打卡", h5.txtTitle.getText().toString());

        // the page names its refresh script and says it is scrolled to the top; the pull runs the script
        external(h5).setHeader("reloadList()");
        // setScrollTop takes the strings "true" and "false". "false" means the page is not at its
        // top, so the child can scroll up and the pull is held back.
        external(h5).setScrollTop("false");
        assertTrue(h5.canSwipeRefreshChildScrollUp());
        external(h5).setScrollTop("true");
        assertFalse(h5.canSwipeRefreshChildScrollUp());
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reaches it and calls onRefresh the way a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(h5.swipeLayout)).onRefresh();
        // The pull loads the script named by setHeader as a javascript: URL.
        assertEquals("javascript:reloadList()", lastJs(h5));

        // every call the bridge offers is open to the page
        for (java.lang.reflect.Method m : external(h5).getClass().getDeclaredMethods()) {
            // A public method without @JavascriptInterface fails the test; non-public methods are
            // skipped.
            assertTrue(m.getName(), !java.lang.reflect.Modifier.isPublic(m.getModifiers())
                    || m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        }

        // a screen without a title bar ignores the title calls
        H5NewActivityBaseV3 nt = open(H5NewActivityV3NoTitle_.intent(h5).url(url).get());
        external(nt).changeTitleText("x");
        external(nt).setToolbarHidden(true);
        AppRun.idle(100);
        assertFalse(nt.isFinishing());
    }

    @Test
    public void timeoutPanelRetriesAndGoesHome() {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        shadowOf(h5.webView).getWebViewClient().onPageStarted(h5.webView, h5.url, null);
        // 29 seconds after a start with no finish, the panel is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, h5.rltTimeout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds, 31 in all, and the panel replaces the swipe layout. This puts the
        // limit between 29 and 31 seconds.
        assertEquals(View.VISIBLE, h5.rltTimeout.getVisibility());
        assertEquals(View.GONE, h5.swipeLayout.getVisibility());

        // The refresh button swaps the panel back and reloads once.
        h5.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, h5.rltTimeout.getVisibility());
        assertEquals(View.VISIBLE, h5.swipeLayout.getVisibility());
        assertEquals(1, shadowOf(h5.webView).getReloadInvocations());

        // a page that finishes in time shows no panel
        pageLoads(h5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, h5.rltTimeout.getVisibility());

        // Arms the panel again so its second button can be tested.
        shadowOf(h5.webView).getWebViewClient().onPageStarted(h5.webView, h5.url, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        h5.findViewById(R.id.btn_back_main).performClick();
        AppRun.idle(300);
        Intent home = AppRun.lastStarted("MainActivityV2_");
        // The default of -2 makes a missing currentTabIndex extra fail, rather than match a real
        // tab.
        assertEquals(MainActivityV2.TAB_INDEX_HOME, home.getIntExtra("currentTabIndex", -2));
    }

    @Test
    public void backRunsSetBackThenHistoryThenCloses() {
        // The opener stays below the screens opened here; it is where backjs and navBack scripts
        // must land.
        H5NewActivityBaseV3 opener = openV3(HostPath.getHost() + PAGE);
        // openH5 with a back script: it runs on the opener when the user comes back to it
        external(opener).openH5("{\"html\":\"" + HostPath.getHost() + PAGE + "?d=1\",\"backjs\":\"refreshList()\"}");
        H5NewActivityBaseV3 h5 = (H5NewActivityBaseV3) AppRun.runUntilScreen("H5NewActivityV3NoTitle_");
        // The result is not asserted here; the next line fails if nothing loaded.
        AppRun.runUntil(() -> lastJs(h5) != null, 5000);
        assertEquals(HostPath.getHost() + PAGE + "?d=1", lastJs(h5));

        // The first back press runs this script instead of navigating.
        external(h5).setBack("onBack()");
        // Three history entries allow two steps back. At the first entry, the next press closes
        // the screen.
        shadowOf(h5.webView).pushEntryToHistory("a");
        shadowOf(h5.webView).pushEntryToHistory("b");
        shadowOf(h5.webView).pushEntryToHistory("c");
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("javascript:onBack()", lastJs(h5));
        // The second press goes back in history rather than running onBack() again.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(h5.webView).getGoBackInvocations());
        // The page's own goBack takes the second and last step back.
        external(h5).goBack();
        AppRun.idle(100);
        assertEquals(2, shadowOf(h5.webView).getGoBackInvocations());
        assertFalse(h5.isFinishing());
        // No history is left, so back finishes the screen.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(h5.isFinishing());
        AppRun.idle(300);
        // Once the opener is in front again, it receives the backjs given by openH5.
        assertEquals("javascript:refreshList()", lastJs(opener));

        // setBack("CLOSE_APP") closes at once; navBack(js) closes and hands js to the screen below
        H5NewActivityBaseV3 second = openV3(HostPath.getHost() + PAGE);
        // CLOSE_APP makes the first back press finish, even with two history entries left.
        external(second).setBack("CLOSE_APP");
        shadowOf(second.webView).pushEntryToHistory("a");
        shadowOf(second.webView).pushEntryToHistory("b");
        second.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(second.isFinishing());
        AppRun.idle(300);
        H5NewActivityBaseV3 third = openV3(HostPath.getHost() + PAGE);
        // navBack finishes at once. Since `second` has already closed, the screen below is the
        // opener, and it receives the script.
        external(third).navBack("location.reload();");
        assertTrue(third.isFinishing());
        AppRun.idle(300);
        assertEquals("javascript:location.reload();", lastJs(opener));
    }

    @Test
    public void uploadReachesTheServerAndTheLimitIsKept() throws Exception {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        // 24 bytes of text in the screen's cache dir, small enough for the 1048576 limit and
        // larger than the 10 limit.
        File file = new File(h5.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "weekly report: 12 visits".getBytes(StandardCharsets.UTF_8));
        // no parameter: the sheet with its default options
        external(h5).callUpload("");
        AppRun.idle(100);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lltFile));

        // over the page's limit: refused with its message, nothing sent
        chooseFile(h5, "{\"items\":[\"file\"],\"method\":\"onUploaded\",\"param\":{\"appCode\":\"crm\"},\"limitSize\":10}", file);
        assertTrue(AppRun.lastToast(), AppRun.lastToast().startsWith("附件大小超过限制"));
        // After the refusal, the last load is still not the onUploaded callback.
        assertFalse(lastJs(h5).startsWith("javascript:onUploaded"));

        chooseFile(h5, "{\"items\":[\"file\"],\"method\":\"onUploaded\",\"param\":{\"appCode\":\"crm\"},\"limitSize\":1048576}", file);
        // Under the 1 MiB limit, the upload goes to the server and the callback may take up to 10
        // s.
        assertTrue(AppRun.runUntil(() -> lastJs(h5).startsWith("javascript:onUploaded"), 10000));
        JsonNode arg = callbackArg(h5, "onUploaded");
        assertEquals("success", arg.get("state").asText());
        // appCode is echoed from the page's param, and uid comes from the session. The file list
        // sits under "arr".
        assertEquals("crm", arg.get("appCode").asText());
        assertEquals(CacheUtils.getBaseRequest(h5).Uid, arg.get("uid").asText());
        JsonNode f = arg.get("arr").get(0);
        assertEquals("report.txt", f.get("name").asText());
        assertEquals("file", f.get("type").asText());
        assertEquals(file.length(), f.get("size").asLong());
        // Fetches the returned URL to prove the bytes reached the server unchanged.
        try (InputStream in = new URL(f.get("url").asText()).openStream()) {
            assertEquals("weekly report: 12 visits", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** callUpload, the "file" option of the sheet, then the file the chooser returns. */
    private static void chooseFile(H5NewActivityBaseV3 h5, String json, File file) {
        // The sheet is a PopupWindow, so it is found as the application's latest popup.
        external(h5).callUpload(json);
        AppRun.idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lltFile).performClick();
        AppRun.idle(100);
        List<Intent> started = AppRun.startedIntents();
        // Clicking the file option must start an ACTION_CHOOSER as its latest intent.
        Intent chooser = started.get(started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feeds RESULT_OK with the file's URI back to the H5 screen, as if the user had picked it.
        shadowOf(h5).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Gives the size check, and any upload, time to run before the caller asserts.
        AppRun.idle(200);
    }

    @Test
    public void inputReturnsItsTextToThePage() throws Exception {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        // a malformed argument is caught by the parse: nothing opens
        external(h5).callInput("{\"type\":\"ipt\",");
        AppRun.idle(200);
        assertNull(AppRun.lastStarted("InputActivity_"));

        // The Java literal gives JSON "^\\S+$", which is the regex ^\S+$. "value" fills the field,
        // "text" labels the save button, and the callback's param is merged into the answer.
        external(h5).callInput("{\"type\":\"ipt\",\"hint\":\"客户名称\",\"value\":\"星河\",\"size\":20,\"regex\":\"^\\\\S+$\","
                + "\"text\":\"保存\",\"callback\":{\"method\":\"onInput\",\"param\":{\"field\":\"customer\"}}}");
        Activity input = AppRun.runUntilScreen("InputActivity_");
        EditText edt = input.findViewById(R.id.edtInput);
        assertEquals("星河", edt.getText().toString());
        BaseActivity screen = (BaseActivity) input;
        assertEquals("保存", screen.txtMore.getText().toString());

        edt.setText("星河 科技"); // the page's regex refuses the space
        screen.btnMore.performClick();
        AppRun.idle(100);
        // The exact toast is checked, and the input screen stays open.
        assertEquals("输入的内容格式有误", AppRun.lastToast());
        assertFalse(input.isFinishing());

        // An apostrophe is not whitespace, so the regex accepts it. It also tests the unescaping
        // in callbackArg.
        edt.setText("星河科技'");
        screen.btnMore.performClick();
        AppRun.idle(300);
        // Saving closes the input screen and returns to h5 before the callback loads.
        assertEquals(h5, AppRun.current());
        JsonNode arg = callbackArg(h5, "onInput");
        assertEquals("customer", arg.get("field").asText());
        // The answer holds the callback param's field plus the typed value.
        assertEquals("星河科技'", arg.get("value").asText());
    }

    @Test
    public void openWinStartsEachScreenWithItsExtras() {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        openWin(h5, "{\"id\":\"BindMobile\"}");
        // BindMobile and UpdatePassword open the same screen; they differ only in
        // accountFragmentFlag, 1 and 3.
        assertEquals(1, AppRun.lastStarted("AccountSettingActivity_").getIntExtra("accountFragmentFlag", 0));
        openWin(h5, "{\"id\":\"UpdatePassword\"}");
        assertEquals(3, AppRun.lastStarted("AccountSettingActivity_").getIntExtra("accountFragmentFlag", 0));
        openWin(h5, "{\"id\":\"SwitchCompany\",\"title\":\"切换企业\"}");
        Intent tenant = AppRun.lastStarted("ChangeMyTenantActivity_");
        assertEquals("切换企业", tenant.getStringExtra("title"));
        // The default here is true, so the assertion needs isJoinActivity to be passed explicitly
        // as false.
        assertFalse(tenant.getBooleanExtra("isJoinActivity", true));
        openWin(h5, "{\"id\":\"Feedback\"}");
        assertNotNull(AppRun.lastStarted("FeedbackActivity_"));
        openWin(h5, "{\"id\":\"App\",\"title\":\"\",\"param\":{\"topic\":\"审批\",\"userName\":\"app_oa\",\"nickName\":\"OA\"}}");
        Intent chat = AppRun.lastStarted("ChatActivity_");
        assertEquals("app_oa", chat.getStringExtra("remoteUserName"));
        // The chat's display name comes from "topic", not from nickName.
        assertEquals("审批", chat.getStringExtra("remoteDisplayName"));
        openWin(h5, "{\"id\":\"App\",\"param\":{\"url\":\"" + HostPath.getHost() + PAGE + "?app=1\"}}");
        // An App entry with a url opens the titled H5 screen on that url.
        assertEquals(HostPath.getHost() + PAGE + "?app=1", AppRun.lastStarted("H5NewActivityV3_").getStringExtra("url"));
        openWin(h5, "{\"id\":\"SignIn\",\"param\":{\"signType\":1}}");
        assertEquals(1, AppRun.lastStarted("SignInActivity_").getIntExtra("signType", 0));
        // chat with the contact shown last (push channel 1: RongIM), then the H5 screen closes
        Member lina = new Member();
        lina.Uid = "U2";
        lina.NickName = "李娜";
        // Static field read by the Chat entry; tearDown clears it.
        ContactListFragmentV2IV.currentDetailMember = lina;
        external(h5).openWin("{\"id\":\"Chat\"}");
        AppRun.idle(500);
        List<Intent> started = AppRun.startedIntents();
        Uri conv = started.get(started.size() - 1).getData();
        // The target id is the member's Uid in lower case, "U2" to "u2".
        assertEquals("u2", conv.getQueryParameter("targetId"));
        assertEquals("李娜", conv.getQueryParameter("title"));
        // After starting the conversation, the H5 screen closes itself.
        assertTrue(h5.isFinishing());
        AppRun.idle(300);
        // the main screen is single-task on a device (the runner would open a second one): its intent is taken here
        external(openV3(HostPath.getHost() + PAGE)).openWin("{\"id\":\"Discovery\",\"param\":{\"reload\":true}}");
        // Runs the queued start so the intent can be taken with getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivityV2.TAB_INDEX_FIND, main.getIntExtra("currentTabIndex", -2));
        // The reload param is expected to leave the static FindFragmentV2.needRefresh true.
        assertTrue(FindFragmentV2.needRefresh);
    }

    /** Makes the call, checks that a screen opened above the H5 screen, and comes back. */
    private static void openWin(H5NewActivityBaseV3 h5, String json) {
        // Counts the started intents first, so any new start proves the call opened something.
        int before = AppRun.startedIntents().size();
        external(h5).openWin(json);
        AppRun.idle(500);
        assertTrue(json, AppRun.startedIntents().size() > before);
        // Pops every screen opened above h5, so the next call starts from h5 again.
        while (AppRun.current() != h5) {
            AppRun.back();
        }
    }

    @Test
    public void sessionDataRequestAndStarReachThePage() throws Exception {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        BaseRequest br = CacheUtils.getBaseRequest(h5);
        // The session fields are merged with the page's param, so "k" comes back beside Token and
        // tenantId.
        external(h5).baseRequest("{\"method\":\"onBase\",\"param\":{\"k\":1}}");
        AppRun.idle(100);
        JsonNode base = callbackArg(h5, "onBase");
        assertEquals(br.Token, base.get("Token").asText());
        // t1 is the tenant id of the account logged in by login().
        assertEquals("t1", base.get("tenantId").asText());
        assertEquals(1, base.get("k").asInt());

        h5.webView.loadUrl(HostPath.getHost() + PAGE); // Robolectric's WebView takes the last javascript: call for its page
        // Posts to the path in "method" with the session uid and token, then answers on the
        // callback.
        external(h5).sendRequest("{\"method\":\"/feedback/saveSuggestion\",\"param\":{\"content\":\"打卡页面太慢\",\"uid\":\""
                + br.Uid + "\",\"token\":\"" + br.Token + "\"},\"callback\":{\"method\":\"onSent\",\"param\":{}}}");
        assertTrue(AppRun.runUntil(() -> lastJs(h5).startsWith("javascript:onSent"), 5000));
        assertTrue(callbackArg(h5, "onSent").get("result").get("succeed").asBoolean());

        // Shared tail for both calls. Success and failure each have their own callback.
        String star = "\",\"star\":true,\"onSuccess\":{\"method\":\"starred\",\"param\":{}},\"onError\":{\"method\":\"notStarred\",\"param\":{}}}";
        external(h5).setStar("{\"uid\":\"u2" + star);
        assertTrue(AppRun.runUntil(() -> lastJs(h5).startsWith("javascript:starred"), 5000));
        // A successful star also sets navBackScript, so the screen below reloads when this one
        // closes.
        assertEquals("location.reload();", H5NewActivityBaseV3.navBackScript);
        external(h5).setStar("{\"uid\":\"nobody" + star);
        // An unknown uid ends in the onError callback.
        assertTrue(AppRun.runUntil(() -> lastJs(h5).startsWith("javascript:notStarred"), 5000));

        // a page from another site gets no session data and sends nothing as the user
        H5NewActivityBaseV3 outside = openV3("http://outside.example/page");
        external(outside).baseRequest("{\"method\":\"onBase\",\"param\":{}}");
        external(outside).sendRequest("{\"method\":\"/feedback/saveSuggestion\",\"param\":{\"content\":\"x\",\"uid\":\""
                + br.Uid + "\",\"token\":\"" + br.Token + "\"},\"callback\":{\"method\":\"onSent\",\"param\":{}}}");
        // runUntil returns false when no javascript: load appears within 3 s, and that is the
        // expected result here.
        assertFalse(AppRun.runUntil(() -> lastJs(outside).startsWith("javascript:"), 3000));
    }

    @Test
    public void openH5OpensOfflinePagesFromTheirFolderOnly() {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        // A path that starts with "/" names a page in the offline folder.
        external(h5).openH5("{\"html\":\"/home/index.html?tab=1\"}");
        Activity page = AppRun.runUntilScreen("H5NewActivityV3NoTitle_");
        assertEquals("file:///" + YopRuntimeUtils.offResWebPath() + "/home/index.html?tab=1", page.getIntent().getStringExtra("url"));
        AppRun.back();
        AppRun.idle(300);
        int before = AppRun.startedIntents().size();
        // A ".." path that climbs out of the folder is refused, both inside JSON and as a bare
        // string.
        external(h5).openH5("{\"html\":\"/../shared_prefs/LoginPrefs.xml\"}");
        external(h5).openH5("/../shared_prefs/LoginPrefs.xml");
        AppRun.idle(500);
        // No new intent was started by either call.
        assertEquals(before, AppRun.startedIntents().size());
    }

    @Test
    public void previewOpensThePictureOrTheDocumentScreen() {
        H5NewActivityBaseV3 h5 = openV3(HostPath.getHost() + PAGE);
        // "pic" opens the picture screen. Its MyPreview extra carries the url, and docName becomes
        // the title.
        external(h5).callPreview("{\"type\":\"pic\",\"url\":\"" + HostPath.getHost() + "/app/file/f1\",\"docName\":\"现场照片\"}");
        Activity pic = AppRun.runUntilScreen("PictureViewActivity_");
        MyPreview p = (MyPreview) pic.getIntent().getSerializableExtra("myPreview");
        assertEquals(HostPath.getHost() + "/app/file/f1", p.getUrl());
        assertEquals("现场照片", ((BaseActivity) pic).txtTitle.getText().toString());
        AppRun.back();

        // "doc" opens the document screen, which shows "url" in its WebView rather than
        // "downloadUrl".
        external(h5).callPreview("{\"type\":\"doc\",\"url\":\"" + HostPath.getHost() + "/preview/a\",\"docName\":\"合同.pdf\","
                + "\"downloadUrl\":\"" + HostPath.getHost() + "/app/file/f2\",\"size\":\"12KB\",\"isPreview\":true}");
        Activity doc = AppRun.runUntilScreen("DocumentViewActivityV2_");
        MyPreview d = (MyPreview) doc.getIntent().getSerializableExtra("myPreview");
        assertEquals("合同.pdf", d.getDocName());
        assertTrue(d.isIsPreview());
        assertEquals(HostPath.getHost() + "/preview/a", shadowOf((android.webkit.WebView) doc.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
