package com.rallato.app.rongim;

import static com.rallato.app.rongim.ImRun.find;
import static com.rallato.app.rongim.ImRun.notifications;
import static com.rallato.app.rongim.ImRun.text;
import static com.rallato.app.rongim.ImRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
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
import com.rallato.app.rongim.im.ConversationActivity;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** RongIM (pushChannel 1, the seed data's): connect with the server's token, receive, notify, open and reply. */
@RunWith(RobolectricTestRunner.class)
public class RongImTest {

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    static String token(String uid) throws Exception {
        return Base64.getEncoder().encodeToString(("rongtoken:" + uid).getBytes("UTF-8"));
    }

    @Test
    public void receivedMessageNotifiesAndOpensConversationForReply() throws Exception {
        MainActivityV2 main = ImRun.loginConnected();
        ImRun.tab(main, MainActivityV2.TAB_INDEX_CHAT);
        long before = ImRun.msgTabBadge(main);

        // 李娜 (u2) writes from her phone
        RongIMClient.sendFrom("u2", Conversation.ConversationType.PRIVATE, "u1", TextMessage.obtain("你好，明天开会"));
        assertTrue(AppRun.runUntil(() -> !notifications().isEmpty(), AppRun.TIMEOUT_MS));
        Notification n = notifications().get(0);
        assertEquals("李娜：你好，明天开会", text(n));
        assertEquals("red dot on the Messages tab", before + 1, ImRun.msgTabBadge(main));
        TextView chatBadge = (TextView) ChatListFragmentV3.getInstance().getView().findViewById(R.id.badgeTab3);
        assertEquals("1", chatBadge.getText().toString());
        assertTrue(chatBadge.isShown());

        // the tap on the notification opens the private conversation with her
        n.contentIntent.send();
        Activity conv = AppRun.runUntilScreen("ConversationActivity");
        assertEquals("u2", ((ConversationActivity) conv).targetId);
        assertEquals("李娜", ((BaseActivity) conv).txtTitle.getText().toString());
        View root = conv.getWindow().getDecorView();
        assertTrue(texts(root).contains("你好，明天开会"));

        // a second message while the conversation is open shows there, without a notification
        RongIMClient.sendFrom("u2", Conversation.ConversationType.PRIVATE, "u1", TextMessage.obtain("十点，三楼"));
        AppRun.idle(300);
        assertTrue(texts(root).contains("十点，三楼"));
        assertEquals(1, notifications().size());

        // reply
        find(root, EditText.class).setText("收到");
        find(root, Button.class).performClick();
        AppRun.idle(300);
        assertTrue(texts(root).contains("收到"));

        // her phone gets it when it connects
        RongIMClient.connect(token("u2"), null);
        final List<Message> got = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "u1", 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                got.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppRun.idle(100);
        assertEquals("收到", ((TextMessage) got.get(0).getContent()).getContent());
    }

    @Test
    public void signedInElsewhereAlertsAndReconnects() throws Exception {
        ImRun.loginConnected();
        RongIMClient.connectElsewhere(token("u1"));
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), AppRun.TIMEOUT_MS));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).toString().contains("您的账号在其他设备上登录"));
        assertFalse(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);

        // "重新登录" connects again with a new token from the server
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> "u1".equals(RongIMClient.getInstance().getCurrentUserId()), AppRun.TIMEOUT_MS));
    }
}
