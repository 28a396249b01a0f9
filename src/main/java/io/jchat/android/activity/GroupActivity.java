/*
 * Lists the groups the user has joined and, on a tap, opens the forward dialog from DialogCreator
 * with the screen width and that group. Loading is two-step and asynchronous: the group ID list
 * first, then one info request per ID, each adding its row when it succeeds.
 */
package io.jchat.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;

import com.rallato.app.R;

import io.jchat.android.chatting.utils.DialogCreator;
import io.jchat.android.controller.ActivityController;

import java.util.List;

/**
 * 选择群组：列出我加入的群，点击后转发到该群
 */
public class GroupActivity extends BaseActivity {
    private ArrayAdapter<GroupInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jchat_list);
        ActivityController.addActivity(this);
        initTitle(getString(R.string.jchat_group_title));

        ListView listView = (ListView) findViewById(R.id.jchat_list);
        TextView empty = (TextView) findViewById(R.id.jchat_list_empty);
        empty.setText(R.string.jchat_no_group);
        // Until the first info callback adds a row, the jchat_no_group text shows in place of the
        // list.
        listView.setEmptyView(empty);
        mAdapter = new ArrayAdapter<GroupInfo>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                GroupInfo group = getItem(position);
                // A group named Team with three members reads Team(3).
                view.setText(group.getGroupName() + "(" + group.getGroupMembers().size() + ")");
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mWidth was set in BaseActivity's onCreate, which ran before this listener was
                // attached.
                DialogCreator.createForwardMsgYop(GroupActivity.this, mWidth, mAdapter.getItem(position));
            }
        });

        JMessageClient.getGroupIDList(new GetGroupIDListCallback() {
            @Override
            public void gotResult(int status, String desc, List<Long> groupIds) {
                // A failed ID list leaves the list empty and shows the description.
                if (status != 0) {
                    showToast(desc);
                    return;
                }
                for (Long groupId : groupIds) {
                    JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
                        @Override
                        public void gotResult(int code, String msg, GroupInfo groupInfo) {
                            // Failed info lookups are dropped without notice, so rows can be fewer
                            // than IDs; rows appear in callback order.
                            if (code == 0) {
                                mAdapter.add(groupInfo);
                            }
                        }
                    });
                }
            }
        });
    }
}
