/*
 * Tests the RongIM chat flows through the real screens under Robolectric. It logs in through
 * ImRun, injects messages with RongIMClient.sendFrom as if other users sent them from their
 * phones, and checks notifications, badges, conversation texts and the signed-in-elsewhere dialog.
 * tearDown stops the server and, through ImRun.freshIm, logs out of RongIM and JMessage and clears
 * the cached IM and notification singletons, so each test's login starts without state from the
 * previous one. Process restarts are simulated by AppRun.freshProcess followed by freshIm; after
 * that, only a notification that is still posted links back to the earlier session.
 */
package com.rallato.app.rongim;

import static com.rallato.app.rongim.ImRun.find;
import static com.rallato.app.rongim.ImRun.notifications;
import static com.rallato.app.rongim.ImRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.fragment.ChatListFragmentV3;
import com.rallato.app.fragment.ChatMsgSystemFragment;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** RongIM (pushChannel 1): connect, receive, notify, open and reply; signed in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class RongImTest {

    @After
    public void tearDown() {
        // Clearing the IM sessions and singletons here means the next test's login builds them
        // again for its own context, not this test's.
        AppRun.stopServer();
        ImRun.freshIm();
    }

    @Test
    public void receivedMessageNotifiesAndOpensConversationForReply() throws Exception {
        // loginConnected asserts that RongIM reports u1 as CONNECTED, so messages sent next reach
        // this session.
        MainActivityV2 main = ImRun.loginConnected();
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        // Waits 1500 so that red-dot polls already in flight finish before the baseline badge is
        // read. A late poll could otherwise change the badge after the baseline is taken.
        ImRun.settle();
        // The badge is checked as before + 1, so unread counts already in the seed data don't
        // affect the result.
        long before = ImRun.msgTabBadge(main);

        // 李娜 (u2) writes from her phone
        RongIMClient.sendFrom("u2", Conversation.ConversationType.PRIVATE, "u1", TextMessage.obtain("你好，明天开会"));
        // Polls until a notification is posted. Its text is the sender's nickname, a full-width
        // colon, then the content.
        assertTrue(AppRun.runUntil(() -> !notifications().isEmpty(), AppRun.TIMEOUT_MS));
        assertEquals("李娜：你好，明天开会", notifications().get(0));
        assertEquals("red dot on the Messages tab", before + 1, ImRun.msgTabBadge(main));
        // The chat list's own badge must be visible and show 1 for this single unread message.
        TextView chatBadge = (TextView) ChatListFragmentV3.getInstance().getView().findViewById(R.id.badgeTab3);
        assertTrue(chatBadge.isShown());
        assertEquals("1", chatBadge.getText().toString());

        // the notification opens the conversation
        ImRun.tapNotification();
        // tapNotification sends the first posted notification's contentIntent, which must open the
        // conversation titled with the sender's nickname.
        Activity conv = AppRun.runUntilScreen("ConversationActivity");
        assertEquals("李娜", ((BaseActivity) conv).txtTitle.getText().toString());
        View root = conv.getWindow().getDecorView();
        assertTrue(texts(root).contains("你好，明天开会"));

        // shown in the open conversation, not notified
        RongIMClient.sendFrom("u2", Conversation.ConversationType.PRIVATE, "u1", TextMessage.obtain("十点，三楼"));
        // With the conversation open, a new message appears in the view and posts no notification,
        // so the count stays at 1.
        AppRun.idle(300);
        assertTrue(texts(root).contains("十点，三楼"));
        assertEquals(1, notifications().size());

        // reply
        find(root, EditText.class).setText("收到");
        // find takes the first Button in depth-first order of the decor view, and the test relies
        // on that being the send button.
        find(root, Button.class).performClick();
        AppRun.idle(300);
        assertTrue(texts(root).contains("收到"));
    }

    @Test
    public void notificationTappedAfterFreshStartShowsMessage() throws Exception {
        // Uses login rather than loginConnected, so it waits only until the current user is u5,
        // not for CONNECTED.
        ImRun.login("13800000005", "123456");
        assertTrue(AppRun.runUntil(() -> "u5".equals(RongIMClient.getInstance().getCurrentUserId()), AppRun.TIMEOUT_MS));
        // 刘洋 (u4) writes to u5
        RongIMClient.sendFrom("u4", Conversation.ConversationType.PRIVATE, "u5", TextMessage.obtain("明天出差杭州"));
        assertTrue(AppRun.runUntil(() -> !notifications().isEmpty(), AppRun.TIMEOUT_MS));

        // the process ends, the notification stays; its tap starts the app afresh
        AppRun.freshProcess();
        // After the restart the notification is still posted but the IM singletons are cleared, so
        // the tap must rebuild everything from its intent.
        ImRun.freshIm();
        ImRun.tapNotification();
        Activity conv = AppRun.runUntilScreen("ConversationActivity");
        assertEquals("刘洋", ((BaseActivity) conv).txtTitle.getText().toString());
        View root = conv.getWindow().getDecorView();
        // The text is polled rather than checked once, because it may appear only after the screen
        // is shown.
        assertTrue(AppRun.runUntil(() -> texts(root).contains("明天出差杭州"), AppRun.TIMEOUT_MS));

        // a 系统消息 notice tapped after a fresh start opens the Messages tab on its 系统消息 sub-tab
        ((NotificationManager) conv.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The earlier notification was cancelled first so that tapNotification, which takes the
        // first posted one, taps this notice. The newsType "sys" extra is what the app reads to
        // route it to the system sub-tab instead of a conversation.
        TextMessage notice = TextMessage.obtain("你有一条新的系统消息");
        notice.setExtra("{\"newsType\":\"sys\",\"title\":\"系统消息\",\"content\":\"系统维护\"}");
        RongIMClient.sendFrom("sys", Conversation.ConversationType.PRIVATE, "u5", notice);
        assertTrue(AppRun.runUntil(() -> !notifications().isEmpty(), AppRun.TIMEOUT_MS));
        AppRun.freshProcess();
        ImRun.freshIm();
        ImRun.tapNotification();
        MainActivityV2 main = (MainActivityV2) AppRun.runUntilScreen(AppRun.MAIN);
        // The tab is checked at once, while the visible ChatMsgSystemFragment is polled for, since
        // the sub-tab may switch later.
        assertEquals(MainActivityV2.TAB_INDEX_CHAT, main.getCurrentTabIndex());
        assertTrue(AppRun.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChatMsgSystemFragment && f.isVisible()), AppRun.TIMEOUT_MS));
    }

    @Test
    public void signedInElsewhereAlertsAndReconnects() throws Exception {
        ImRun.loginConnected();
        // Another device connects with u1's token. The session here is then dropped, so its
        // current user is no longer u1.
        RongIMClient.connectElsewhere(Base64.getEncoder().encodeToString("rongtoken:u1".getBytes("UTF-8")));
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), AppRun.TIMEOUT_MS));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).toString().contains("您的账号在其他设备上登录"));
        assertNotEquals("u1", RongIMClient.getInstance().getCurrentUserId());

        // 重新登录
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button reconnects, which the test sees as u1 becoming the current user
        // again.
        assertTrue(AppRun.runUntil(() -> "u1".equals(RongIMClient.getInstance().getCurrentUserId()), AppRun.TIMEOUT_MS));
    }
}
