/*
 * Exercises the Messages tab of the main screen after a login, using the ImRun and AppRun helpers.
 * bar() reads every text in the sub-tab strip, so a badge shows up as a count entry right after
 * its tab name. load() does the web engine's part: it fetches the page URL from the test server
 * itself and reports the page finished, and the assertions expect that to clear the tab's badge.
 * tearDown reseeds the IM data, stops the server and resets IM after each test.
 */
package com.rallato.app.fragment;

import static com.rallato.app.rongim.ImRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.rongim.ImRun;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The Messages tab: sub-tabs from the company's message settings, each with its badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentV3Test {

    @After
    public void tearDown() {
        // Reseeds the IM data and resets IM after every test, so the next test does not inherit
        // this test's IM state.
        ImRun.seedData();
        AppRun.stopServer();
        ImRun.freshIm();
    }

    static View view(int id) {
        // Looks the fragment up through its static instance, so the chat tab must already have
        // been shown.
        return ChatListFragmentV3.getInstance().getView().findViewById(id);
    }

    /** Sub-tab names with the badges shown. */
    static String bar() {
        return texts((View) view(R.id.rltTab0).getParent()).toString();
    }

    static Fragment shown(MainActivityV2 main, Class<?> type) {
        // Returns the first attached fragment of the given type that is visible, or fails the test
        // naming the type.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The web engine loads the page (the server marks its messages read). */
    static WebView load(Fragment page) throws Exception {
        WebView w = (WebView) page.getView().findViewById(R.id.webView);
        // Robolectric's WebView records the URL but loads nothing, so the test requests that URL
        // itself.
        String url = shadowOf(w).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A 200 response means the server served the page, and the server marks its messages read
        // then.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        // The client is told the page finished, as a real engine would report after loading.
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        // Lets the badge refresh that follows the finished page run before the caller reads the
        // bar.
        AppRun.idle(100);
        return w;
    }

    @Test
    public void subTabsWithBadges() throws Exception {
        // Logs in with the IM client connected and switches to the chat tab.
        MainActivityV2 main = ImRun.loginConnected();
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        // one unread message of each kind on the server
        assertTrue(AppRun.runUntil(() -> bar().equals("[动态消息, 1, 提醒消息, 1, 系统消息, 1, 　沟通　]"), AppRun.TIMEOUT_MS));
        // Waits for the IM state to settle, as ImRun.settle does, before the first page is loaded.
        ImRun.settle();

        // a loaded page clears its badge
        WebView dynamic = load(shown(main, ChatMsgDynamicFragment.class));
        assertTrue(shadowOf(dynamic).getLastLoadedUrl().contains("/activityCenter/msgTrends?uid=u1&token="));
        // Only the loaded sub-tab's badge is gone; the other two stay at 1.
        assertEquals("[动态消息, 提醒消息, 1, 系统消息, 1, 　沟通　]", bar());

        // 提醒消息
        view(R.id.rltTab1).performClick();
        AppRun.idle(200);
        WebView remind = load(shown(main, ChatMsgRemindFragment.class));
        assertTrue(shadowOf(remind).getLastLoadedUrl().contains("/remindCenter/index?uid=u1&token="));
        // Loading the remind page clears its badge in the same way.
        assertEquals("[动态消息, 提醒消息, 系统消息, 1, 　沟通　]", bar());

        // a pushed notice; a tap on the badged sub-tab reloads it
        TextMessage notice = TextMessage.obtain("你有一条新的提醒消息");
        // The extra marks the message as a red-dot notice of the remind kind for the message tab,
        // and the assertion that follows expects it to bring back the remind badge.
        notice.setExtra("{\"type\":\"redDot\",\"newsType\":\"remind\",\"pubTime\":\"" + System.currentTimeMillis()
                + "\",\"tabName\":[\"message\"],\"title\":\"提醒消息\",\"content\":\"周会改到下午\"}");
        // Delivers the notice as if user "sys" had sent it to u1 in a private conversation.
        RongIMClient.sendFrom("sys", Conversation.ConversationType.PRIVATE, "u1", notice);
        assertTrue(AppRun.runUntil(() -> bar().equals("[动态消息, 提醒消息, 1, 系统消息, 1, 　沟通　]"), AppRun.TIMEOUT_MS));
        // Clears the last URL first, so the check below proves the tap itself reloaded the remind
        // page.
        remind.loadUrl("about:blank");
        view(R.id.rltTab1).performClick();
        AppRun.idle(200);
        assertTrue(shadowOf(remind).getLastLoadedUrl().contains("/remindCenter/index"));

        // 沟通: the RongIM conversation list
        view(R.id.rltTab3).performClick();
        AppRun.idle(200);
        // shown() throws if no RongIM conversation list is visible, so the call is itself the
        // assertion.
        shown(main, io.rong.imkit.fragment.ConversationListFragment.class);
    }

    @Test
    public void noImShowsEmptyChatPageOnlyOnItsSubTab() {
        // With push channel 0 the login runs without IM, so the 沟通 sub-tab shows the empty-chat
        // text.
        ImRun.pushChannel(0);
        MainActivityV2 main = ImRun.login("13800000001", "123456");
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        view(R.id.rltTab3).performClick();
        AppRun.idle(200);
        View root = ChatListFragmentV3.getInstance().getView();
        assertTrue(texts(root).contains("暂无会话"));
        // Switching to the 系统消息 sub-tab must hide that empty-chat text again.
        view(R.id.rltTab2).performClick();
        AppRun.idle(200);
        assertFalse(texts(root).contains("暂无会话"));
    }
}
