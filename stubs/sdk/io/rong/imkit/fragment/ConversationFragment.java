// Stand-in for RongIM's ConversationFragment: the messages of one conversation and a text input
// that sends through RongIMClient. The uri is rong://<package>/conversation/<type>?targetId=..
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<Message> adapter;
    private EditText input;

    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getArguments().getParcelable("uri");
        // Any last path segment but discussion is taken as a private chat here, whereas IMKit also
        // opens group, chat room, customer service and system conversations.
        type = "discussion".equals(uri.getLastPathSegment()) ? Conversation.ConversationType.DISCUSSION : Conversation.ConversationType.PRIVATE;
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        bar.addView(send);
        root.addView(bar);
        adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Each message shows only as a sender name and a one-line summary, so non-text
                // content becomes a placeholder; IMKit renders each message type with its own
                // template.
                Message m = getItem(position);
                UserInfo u = RongIM.getUserInfo(m.getSenderUserId());
                ((TextView) v.findViewById(android.R.id.text1)).setText(u == null ? m.getSenderUserId() : u.getName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(ConversationListFragment.summary(m.getContent()));
                return v;
            }
        };
        list.setAdapter(adapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    RongIMClient.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            input.setText("");
                            load();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Toast.makeText(getActivity(), "发送失败：" + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        return root;
    }

    private final RongIMClient.OnReceiveMessageListener arrived = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                load();
            }
            return false;
        }
    };

    private final Runnable connected = this::load;

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addKitListener(arrived);
        RongIMClient.addKitConnectListener(connected);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.removeKitListener(arrived);
        RongIMClient.removeKitConnectListener(connected);
    }

    private void load() {
        // Only the latest 100 messages are fetched; IMKit loads older history as the user scrolls
        // up.
        RongIMClient.getInstance().getLatestMessages(type, targetId, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
    }
}
