package com.rallato.app.fragment;

import static com.rallato.app.rongim.ImRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.rongim.ImRun;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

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
        ImRun.seedData();
        AppRun.stopServer();
    }

    static View view(int id) {
        return ChatListFragmentV3.getInstance().getView().findViewById(id);
    }

    static String badge(int id) {
        TextView b = (TextView) view(id);
        return b.isShown() ? b.getText().toString() : "";
    }

    /** The web view of the shown sub-tab page. */
    static WebView page(MainActivityV2 main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (WebView) f.getView().findViewById(R.id.webView);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** What the web engine does with the page: fetches it (the server marks its messages read) and reports it loaded. */
    static void load(WebView w) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(w).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        AppRun.idle(100);
    }

    @Test
    public void subTabsWithBadges() throws Exception {
        MainActivityV2 main = ImRun.loginConnected();
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        assertEquals(Arrays.asList("动态消息", "提醒消息", "系统消息", "　沟通　"), Arrays.asList(
                ((TextView) view(R.id.txtTab0)).getText().toString(), ((TextView) view(R.id.txtTab1)).getText().toString(),
                ((TextView) view(R.id.txtTab2)).getText().toString(), ((TextView) view(R.id.txtTab3)).getText().toString()));
        // one unread message of each kind on the server
        assertTrue(AppRun.runUntil(() -> badge(R.id.badgeTab2).equals("1"), AppRun.TIMEOUT_MS));
        assertEquals(Arrays.asList("1", "1", "1", ""), Arrays.asList(badge(R.id.badgeTab0), badge(R.id.badgeTab1),
                badge(R.id.badgeTab2), badge(R.id.badgeTab3)));

        // the first sub-tab shows its page; once loaded, its badge goes
        WebView dynamic = page(main, ChatMsgDynamicFragment.class);
        assertTrue(shadowOf(dynamic).getLastLoadedUrl().contains("/activityCenter/msgTrends?uid=u1&token="));
        System.out.println("DBG client " + shadowOf(dynamic).getWebViewClient());
        load(dynamic);
        System.out.println("DBG badge " + badge(R.id.badgeTab0));
        AppRun.idle(2000);
        System.out.println("DBG badge2 " + badge(R.id.badgeTab0));
        assertEquals("", badge(R.id.badgeTab0));

        // 提醒消息
        view(R.id.rltTab1).performClick();
        AppRun.idle(200);
        WebView remind = page(main, ChatMsgRemindFragment.class);
        assertTrue(shadowOf(remind).getLastLoadedUrl().contains("/remindCenter/index?uid=u1&token="));
        load(remind);
        assertEquals("", badge(R.id.badgeTab1));

        // a remind notice is pushed; a tap on the badged sub-tab reloads its page
        TextMessage notice = TextMessage.obtain("你有一条新的提醒消息");
        notice.setExtra("{\"type\":\"redDot\",\"newsType\":\"remind\",\"pubTime\":\"" + System.currentTimeMillis()
                + "\",\"tabName\":[\"message\"],\"title\":\"提醒消息\",\"content\":\"周会改到下午\"}");
        RongIMClient.sendFrom("sys", Conversation.ConversationType.PRIVATE, "u1", notice);
        assertTrue(AppRun.runUntil(() -> badge(R.id.badgeTab1).equals("1"), AppRun.TIMEOUT_MS));
        remind.loadUrl("about:blank");
        view(R.id.rltTab1).performClick();
        AppRun.idle(200);
        assertTrue(shadowOf(remind).getLastLoadedUrl().contains("/remindCenter/index"));

        // 沟通: the RongIM conversation list
        view(R.id.rltTab3).performClick();
        AppRun.idle(200);
        boolean rong = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            rong |= f instanceof io.rong.imkit.fragment.ConversationListFragment && f.isVisible();
        }
        assertTrue(rong);
    }

    @Test
    public void noImShowsEmptyChatPageOnlyOnItsSubTab() {
        ImRun.pushChannel(0);
        MainActivityV2 main = ImRun.login("13800000001", "123456");
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        view(R.id.rltTab3).performClick();
        AppRun.idle(200);
        View root = ChatListFragmentV3.getInstance().getView();
        assertTrue(texts(root).contains("暂无会话"));
        view(R.id.rltTab2).performClick();
        AppRun.idle(200);
        assertFalse(texts(root).contains("暂无会话"));
    }
}
