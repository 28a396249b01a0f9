/*
 * Listens for JMessage notification-click events and opens the chat for the clicked message's
 * conversation. The constructor registers the object, and each event builds a ChatActivity intent
 * holding either the user's or the group's details. That intent is passed to
 * NotificationEntryActivity_, which is started first, together with tab indexes that select the
 * message list.
 */
package io.jchat.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.rallato.app.MyApplication;
import com.rallato.app.activity.NotificationEntryActivity_;

public class NotificationClickEventReceiver {

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        // Registering here means each instance receives events from the moment it is built.
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        Message msg = event.getMessage();
        Intent notificationIntent = new Intent(mContext, ChatActivity.class);
        // Single chats get user extras and group chats get group extras; any other type gets
        // neither.
        if (msg.getTargetType() == ConversationType.single) {
            notificationIntent.putExtra("conv_title", ((UserInfo)msg.getTargetInfo()).getNickname());
            notificationIntent.putExtra("targetId", ((UserInfo)msg.getTargetInfo()).getUserName());
            notificationIntent.putExtra("targetAppKey", ((UserInfo)msg.getTargetInfo()).getAppKey());
        } else if (msg.getTargetType() == ConversationType.group) {
            notificationIntent.putExtra("fromGroup", true);
            notificationIntent.putExtra("conv_title", ((GroupInfo)msg.getTargetInfo()).getGroupName());
            notificationIntent.putExtra("membersCount", ((GroupInfo)msg.getTargetInfo()).getGroupMembers().size());
            notificationIntent.putExtra("groupId", ((GroupInfo)msg.getTargetInfo()).getGroupID());
        }

        //通知栏 从消息列表进入聊天
        Bundle b = new Bundle();
        b.putInt ("currentTabIndex", 1);
        // The message index comes from the application's lookup for the "chat" tab, while the tab
        // index is fixed at 1.
        b.putInt("currentMsgIndex",MyApplication.getInstance().getChatTabIndex("chat"));
        notificationIntent.putExtras(b);
        NotificationEntryActivity_.intent(mContext).nextIntent(notificationIntent).start();
    }
}
