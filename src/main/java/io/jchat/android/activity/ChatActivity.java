/*
 * Opens or creates the JMessage conversation named by the intent extras, lists its stored messages
 * and sends typed text into it. The list is reloaded from the conversation on resume, after a send
 * reports success, and when a MessageEvent arrives for the same target; each reload also clears
 * the unread count. A static reference to the live screen lets other code reach refreshChatTitle.
 */
package io.jchat.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.rallato.app.MyApplication;
import com.rallato.app.R;

/**
 * 极光聊天界面：单聊（conv_title, targetId, targetAppKey）或群聊（fromGroup, conv_title, membersCount, groupId）
 */
public class ChatActivity extends BaseActivity {
    /**
     * Points at the most recently created screen; onDestroy clears it only if it still points at
     * this one, so an older screen closing late does not erase a newer one.
     */
    private static ChatActivity mInstance;

    private Conversation mConv;
    private long groupId;
    private ListView mListView;
    private EditText mInput;
    private ArrayAdapter<Message> mAdapter;

    public static ChatActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jchat_chat);
        mInstance = this;
        Intent intent = getIntent();
        String title = intent.getStringExtra("conv_title");
        // A missing groupId extra falls back to 0; a missing fromGroup extra means single chat.
        if (intent.getBooleanExtra("fromGroup", false)) {
            groupId = intent.getLongExtra("groupId", 0);
            mConv = JMessageClient.getGroupConversation(groupId);
            if (mConv == null) {
                mConv = Conversation.createGroupConversation(groupId);
            }
            // conv_title Team with membersCount 5 gives Team(5); a missing count shows (0).
            initTitle(title + "(" + intent.getIntExtra("membersCount", 0) + ")");
            txtRight.setText(R.string.jchat_group_info);
            txtRight.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens group details for this group, passing the user name of the app's local
                    // member.
                    ConversationDetailActivity_.intent(ChatActivity.this)
                            .groupId(groupId)
                            .localUserName(MyApplication.getInstance().getLocalMember().UserName)
                            .start();
                }
            });
        } else {
            String targetId = intent.getStringExtra("targetId");
            String appKey = intent.getStringExtra("targetAppKey");
            mConv = JMessageClient.getSingleConversation(targetId, appKey);
            if (mConv == null) {
                mConv = Conversation.createSingleConversation(targetId, appKey);
            }
            initTitle(title);
        }
        // Reached only when lookup and creation both gave null; the screen closes before the
        // message list and send button are wired.
        if (mConv == null) {
            showToast(getString(R.string.jchat_not_login));
            finish();
            return;
        }

        mListView = (ListView) findViewById(R.id.jchat_msg_list);
        mInput = (EditText) findViewById(R.id.jchat_input);
        mAdapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Message msg = getItem(position);
                UserInfo from = msg.getFromUser();
                // Without own user info, every sender counts as someone else.
                boolean mine = JMessageClient.getMyInfo() != null
                        && from.getUserName().equals(JMessageClient.getMyInfo().getUserName());
                // Others show the nickname when isNotNil accepts it, else the user name.
                String name = mine ? getString(R.string.jchat_me) : (isNotNil(from.getNickname()) ? from.getNickname() : from.getUserName());
                // Text messages show their text, event notices their event text, other content a
                // blank line; only text messages get a sender name above.
                String text = msg.getContent() instanceof TextContent
                        ? ((TextContent) msg.getContent()).getText()
                        : msg.getContent() instanceof EventNotificationContent
                        ? ((EventNotificationContent) msg.getContent()).getEventText()
                        : "";
                ((TextView) view.findViewById(android.R.id.text1)).setText(msg.getContent() instanceof TextContent ? name : "");
                ((TextView) view.findViewById(android.R.id.text2)).setText(text);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        findViewById(R.id.jchat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessages();
    }

    private void refreshMessages() {
        // mConv is null only when onCreate returned early, before mAdapter existed, so this check
        // also keeps the adapter from being used unset.
        if (mConv != null) {
            mAdapter.clear();
            mAdapter.addAll(mConv.getAllMessage());
            mConv.resetUnreadCount();
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void sendText() {
        final String text = mInput.getText().toString().trim();
        // The trimmed text must pass isNotNil; otherwise nothing is created or sent.
        if (!isNotNil(text)) {
            return;
        }
        Message msg = mConv.createSendTextMessage(text);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // Status 0 means sent: the box is cleared and the list reloaded; on failure the
                // text stays for another try and a toast shows the description.
                if (status == 0) {
                    mInput.setText("");
                    refreshMessages();
                } else {
                    showToast(getString(R.string.jchat_send_failed) + "：" + desc);
                }
            }
        });
        JMessageClient.sendMessage(msg);
    }

    /**
     * 收到当前会话的消息时刷新
     */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event.getMessage();
        // Reloads only when type and target ID both match this conversation and both sides carry
        // target info.
        if (mConv != null && msg.getTargetType() == mConv.getType()) {
            Object info = msg.getTargetInfo();
            Object mine = mConv.getTargetInfo();
            if (info != null && mine != null && msg.getTargetID().equals(mConv.getTargetId())) {
                refreshMessages();
            }
        }
    }

    public void refreshChatTitle(String title) {
        setActionTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
