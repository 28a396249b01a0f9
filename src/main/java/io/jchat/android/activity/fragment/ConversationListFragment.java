package io.jchat.android.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.rallato.app.R;

import io.jchat.android.activity.ChatActivity;

import java.util.List;

/**
 * 极光会话列表，点击进入聊天界面
 */
public class ConversationListFragment extends Fragment {
    private ArrayAdapter<Conversation> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jchat_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.jchat_list);
        listView.setEmptyView(view.findViewById(R.id.jchat_list_empty));
        mAdapter = new ArrayAdapter<Conversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Conversation conv = getItem(position);
                int unread = conv.getUnReadMsgCnt();
                ((TextView) row.findViewById(android.R.id.text1)).setText(unread > 0 ? conv.getTitle() + " (" + unread + ")" : conv.getTitle());
                Message latest = conv.getLatestMessage();
                String text = latest == null ? "" : latest.getContent() instanceof TextContent
                        ? ((TextContent) latest.getContent()).getText()
                        : ((EventNotificationContent) latest.getContent()).getEventText();
                ((TextView) row.findViewById(android.R.id.text2)).setText(text);
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openChat(mAdapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        JMessageClient.registerEventReceiver(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        JMessageClient.unRegisterEventReceiver(this);
    }

    /**
     * 收到新消息时刷新列表
     */
    public void onEventMainThread(MessageEvent event) {
        refresh();
    }

    private void refresh() {
        mAdapter.clear();
        List<Conversation> list = JMessageClient.getConversationList();
        if (list != null) {
            mAdapter.addAll(list);
        }
    }

    private void openChat(Conversation conv) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("conv_title", conv.getTitle());
        if (conv.getType() == ConversationType.group) {
            GroupInfo group = (GroupInfo) conv.getTargetInfo();
            intent.putExtra("fromGroup", true);
            intent.putExtra("membersCount", group.getGroupMembers().size());
            intent.putExtra("groupId", group.getGroupID());
        } else {
            UserInfo user = (UserInfo) conv.getTargetInfo();
            intent.putExtra("targetId", user.getUserName());
            intent.putExtra("targetAppKey", user.getAppKey());
        }
        startActivity(intent);
    }

    /**
     * 界面上是否没有会话（未加载或列表为空）
     */
    public boolean isNullConversation() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }
}
