/*
 * Opens a chat without any UI of its own. It picks private or discussion chat by whether targetId
 * equals senderUserId, starts that chat through RongIM and finishes at once.
 */
package com.rallato.app.rongim.im;

import android.app.Activity;
import android.os.Bundle;

import io.rong.imkit.RongIM;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 从融云消息通知进入聊天：对方与发送者相同为单聊，否则为讨论组
 */
@EActivity
public class ConversationEnterActivity extends Activity {

    @Extra
    String targetId;

    @Extra
    String senderUserId;

    @Extra
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If RongIM is not set up or targetId is missing, no chat opens, but the activity still
        // closes.
        if (RongIM.getInstance() != null && targetId != null) {
            if (targetId.equals(senderUserId)) {
                RongIM.getInstance().startPrivateChat(this, targetId, title);
            } else {
                RongIM.getInstance().startDiscussionChat(this, targetId, title);
            }
        }
        // Runs in every case, so this activity never stays on the back stack.
        finish();
    }
}
