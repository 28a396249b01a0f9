// Stand-in for RongIM's ConversationListFragment: lists the connected user's conversations of the
// types named in the uri's query; a tap opens the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.TextMessage;

public class ConversationListFragment extends Fragment {
    private ListView listView;
    private ArrayAdapter<Conversation> adapter;

    public ConversationListFragment() {
    }

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setGravity(android.view.Gravity.CENTER);
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(listView);
        root.addView(empty);
        listView.setEmptyView(empty);
        adapter = new ArrayAdapter<Conversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Conversation c = getItem(position);
                String title = title(c);
                ((TextView) v.findViewById(android.R.id.text1)).setText(
                        c.getUnreadMessageCount() > 0 ? title + " (" + c.getUnreadMessageCount() + ")" : title);
                ((TextView) v.findViewById(android.R.id.text2)).setText(summary(c.getLatestMessage()));
                return v;
            }
        };
        listView.setAdapter(adapter);
        // Only a tap is handled; IMKit's list also offers a long-press menu, such as deleting or
        // pinning a conversation.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = adapter.getItem(position);
                if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), title(c));
                } else {
                    RongIM.getInstance().startDiscussionChat(getActivity(), c.getTargetId(), title(c));
                }
            }
        });
        return root;
    }

    private final RongIMClient.OnReceiveMessageListener arrived = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int left) {
            load();
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addKitListener(arrived);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.removeKitListener(arrived);
    }

    private void load() {
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            // Only whether a type's key is present counts here; IMKit also reads its value, with
            // true folding that type's conversations into one aggregated row.
            if (uri == null || uri.getQueryParameter(t.getName()) != null) {
                types.add(t);
            }
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(list);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (adapter != null) {
                    adapter.clear();
                }
            }
        }, types.toArray(new Conversation.ConversationType[types.size()]));
    }

    static String title(Conversation c) {
        if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo u = RongIM.getUserInfo(c.getTargetId());
            return u == null ? c.getTargetId() : u.getName();
        }
        return c.getConversationTitle();
    }

    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof DiscussionNotificationMessage) {
            return "[讨论组通知]";
        }
        return content == null ? "" : "[消息]";
    }
}
