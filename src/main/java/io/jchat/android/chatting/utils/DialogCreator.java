package io.jchat.android.chatting.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.rallato.app.R;

import io.jchat.android.controller.ActivityController;

/**
 * 聊天相关的对话框
 */
public class DialogCreator {

    /**
     * 转发给联系人：确认后把输入框中的文字（预填界面extra "forwardText"）发到与该联系人的会话
     */
    public static Dialog createForwardMsgYop(Context context, int width, UserInfo userInfo) {
        Conversation conv = JMessageClient.getSingleConversation(userInfo.getUserName(), userInfo.getAppKey());
        if (conv == null) {
            conv = Conversation.createSingleConversation(userInfo.getUserName(), userInfo.getAppKey());
        }
        String name = TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getUserName() : userInfo.getNickname();
        return createForward(context, width, name, conv);
    }

    /**
     * 转发到群组
     */
    public static Dialog createForwardMsgYop(Context context, int width, GroupInfo groupInfo) {
        Conversation conv = JMessageClient.getGroupConversation(groupInfo.getGroupID());
        if (conv == null) {
            conv = Conversation.createGroupConversation(groupInfo.getGroupID());
        }
        return createForward(context, width, groupInfo.getGroupName(), conv);
    }

    private static Dialog createForward(final Context context, int width, String name, final Conversation conv) {
        final EditText input = new EditText(context);
        if (context instanceof Activity) {
            input.setText(((Activity) context).getIntent().getStringExtra("forwardText"));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.jchat_forward_to, name))
                .setView(input)
                .setNegativeButton(R.string.jchat_cancel, null)
                .setPositiveButton(R.string.jchat_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString().trim();
                        if (conv == null || text.length() == 0) {
                            return;
                        }
                        Message msg = conv.createSendTextMessage(text);
                        msg.setOnSendCompleteCallback(new BasicCallback() {
                            @Override
                            public void gotResult(int status, String desc) {
                                if (status == 0) {
                                    Toast.makeText(context, R.string.jchat_forward_sent, Toast.LENGTH_SHORT).show();
                                    ActivityController.finishAll();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.jchat_send_failed) + "：" + desc, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        JMessageClient.sendMessage(msg);
                    }
                })
                .create();
        dialog.show();
        dialog.getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
