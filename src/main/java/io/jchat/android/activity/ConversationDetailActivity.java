/*
 * Shows the details of one messaging group: its name, a member grid, and actions to add or remove
 * members, rename the group, or quit it. After the views are bound, it fetches the group from
 * JMessageClient and maps each group user to a cached Member by building the user name as domain +
 * "_" + Uid. Each later action (add, remove, rename, quit) calls JMessageClient asynchronously. It
 * shows a progress dialog first and dismisses it in both the success and failure branches of the
 * callback. myGroup is the state shared by these actions and is set only by a successful load.
 */
package io.jchat.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.rallato.app.R;
import com.rallato.app.activity.ContactSelectActivityV2_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.activity.MainActivityV2_;
import com.rallato.app.adapter.ChatDetailAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.ReTopicQunDialogFragment;
import com.rallato.app.fragment.ReTopicQunDialogFragment_;
import com.rallato.app.rongim.YopMember;
import com.rallato.app.view.WrapContentHeightGridView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.jchat.android.entity.Event;
import io.jchat.android.entity.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_chat_detail)
public class ConversationDetailActivity extends com.rallato.app.activity.BaseActivity
        implements ChatDetailAdapter.OnDelMemberListenr {

    /**
     * Tag for the Log.d call in onActivityResult.
     */
    private static final String TAG = "ConversationDetailActivity";
    /**
     * Request code that routes the contact picker's result to onActivityResult.
     */
    public static final int REQUESTCODE_PICK = 1; // 选择好友
    /**
     * Group id passed in the launching intent; every JMessageClient call here targets it.
     */
    @Extra
    long groupId;

    /**
     * Compared with Member.UserName to sort the local user first and to forbid removing oneself.
     */
    @Extra
    String localUserName;

    @Bean
    ChatDetailAdapter mAdapter;

    /**
     * Null until doGetMemberList succeeds; the rename action reads its name and member count.
     */
    private GroupInfo myGroup;
    @ViewById
    Button btnQuitQun;

    @ViewById
    View trQun;

    @ViewById
    TextView tvQun;

    @ViewById(R.id.grid)
    WrapContentHeightGridView mGridView;

    @AfterInject
    void afterInject() {
    }

    @AfterViews
    void afterViews() {
        // Wires the grid to the adapter and this activity's delete callback before loading, so the
        // data arriving later has a view to fill.
        initTitle("群组信息");
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setAdapter(mAdapter);
        mAdapter.setLocalUserName(localUserName);
        mAdapter.setOnDelMemberListenr(this);

        doGetMemberList();
    }


    /**
     * Opens the progress dialog; each async call dismisses it in both callback branches.
     */
    void onPreExecute() {
        showProgressDialog(null, "加载数据");
    }

    /**
     * Loads the group, keeps it in myGroup, and fills the grid. On failure, the group row and quit
     * button stay as the layout left them.
     */
    private void doGetMemberList() {
        onPreExecute();
        JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
            @Override
            public void gotResult(int status, String desc, GroupInfo groupInfo) {
                if (status == 0) {
                    dismissProgressDialog();
                    myGroup = groupInfo;

                    List<Member> memberList = new ArrayList<>();
                    // For each group user, the inner loop takes the first cached Member whose
                    // built name matches. Users with no cached Member are left out of the grid.
                    for (UserInfo user : myGroup.getGroupMembers()) {
                        for (Member member : YopMember.getInstance().getMembers()) {
                            String userName = YopRuntimeUtils.pushEvnDomain() + "_" + member.Uid;
                            // The match ignores case: with domain "d", Uid "AB12" builds "d_AB12",
                            // which matches a group user "d_ab12".
                            if (user.getUserName().equalsIgnoreCase(userName)) {
                                memberList.add(member);
                                break;
                            }
                        }
                    }

                    // Hands the list to the UI-thread method, which sorts it before the adapter
                    // sees it.
                    changeData(memberList);


                    mAdapter.setShowAdd(true);
                    // The remove tile appears only when the current user owns the group; the add
                    // tile is shown to everyone.
                    mAdapter.setShowMinus(myGroup.getGroupOwner().equals(JMessageClient.getMyInfo().getUserName()));


                    // The group row becomes visible only here, after myGroup is set, so the rename
                    // click always has a loaded group.
                    trQun.setVisibility(View.VISIBLE);
                    tvQun.setText(myGroup.getGroupName());
                    btnQuitQun.setVisibility(View.VISIBLE);
                } else {
                    dismissProgressDialog();
                    showToast("获取群聊成员失败，请重试");
                    LogUtils.showI("获取群聊成员失败：" + desc);
                }
            }
        });
    }

    @UiThread
    void changeData(List<Member> memberList) {
        // Moves the local user to the front. Collections.sort is stable and the comparator returns
        // 0 for everyone else, so [B, me, C] becomes [me, B, C].
        Collections.sort(memberList, new Comparator<Member>() {
            @Override
            public int compare(Member lhs, Member rhs) {
                if (lhs.UserName.equals(localUserName)) {
                    return -1;
                } else if (rhs.UserName.equals(localUserName)) {
                    return 1;
                }
                return 0;
            }
        });
        mAdapter.changeData(memberList);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The add and remove tiles are handled first, because they are not Member items and
            // the cast below would not apply to them.
            if (mAdapter.isPositionAdd(position) || mAdapter.isPositionMinus(position)) {
                if (mAdapter.isPositionAdd(position)) {
                    // 添加联系人
                    ContactSelectActivityV2_.intent(ConversationDetailActivity.this)
                            .isPickMode(true)
                            .lockMembers(mAdapter.getMembers())
                            .startForResult(REQUESTCODE_PICK);

                } else if (mAdapter.isPositionMinus(position)) {
                    // 删除联系人
                    mAdapter.setDelMode(!mAdapter.isDelMode());
                }
            } else {
                // Only members of user type open a contact page; other member types ignore the
                // tap.
                Member member = (Member) parent.getItemAtPosition(position);
                if (member.isTypeUser()) {
                    CommonMethod.showContact(ConversationDetailActivity.this, member);
                }
            }
        }
    };

    @OnActivityResult(REQUESTCODE_PICK)
    void onActivityResult(int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves the group unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The picker returns the chosen members under the "members" extra as a serialized
                // list.
                List<Member> members = (List<Member>) data.getSerializableExtra("members");
                Log.d(TAG, "members:" + members);
                doAddMember(members);
                break;
        }
    }

    /**
     * Adds the picked members on the server, then appends them locally. The list is not re-sorted,
     * so new members go to the end.
     */
    private void doAddMember(final List<Member> members) {
        onPreExecute();

        List<String> userNameList = new ArrayList<>();
        for (Member member : members) {
            // The Uid is lowercased with Locale.ROOT so the built name does not change with the
            // device locale.
            userNameList.add(YopRuntimeUtils.pushEvnDomain() + "_" + member.Uid.toLowerCase(Locale.ROOT));
        }
        JMessageClient.addGroupMembers(groupId, userNameList, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                dismissProgressDialog();
                if (status == 0) {
                    dismissProgressDialog();
                    // The local list changes only after the server accepts the addition, so a
                    // failure leaves the grid as it was.
                    mAdapter.getMembers().addAll(members);
                    mAdapter.notifyDataSetChanged();
                } else {
                    dismissProgressDialog();
                    showToast("添加群聊成员失败，请重试");
                    LogUtils.showI("添加群聊成员失败：" + desc);
                }
            }
        });
    }

    @Click(R.id.trQun)
    void onClickTrQun(View v) {
        // The rename dialog opens with the current group name filled in.
        ReTopicQunDialogFragment reTopicQunDialogFragment = ReTopicQunDialogFragment_
                .builder()
                .topic(myGroup.getGroupName())
                .build();
        reTopicQunDialogFragment.setOnTopicChangeListener(new ReTopicQunDialogFragment.OnTopicChangeListener() {
            @Override
            public void onTopicChange(final String topic) {

                onPreExecute();
                // The new name is sent to the server. The label and the chat title change only in
                // the success branch.
                myGroup.updateName(topic, new BasicCallback() {
                    @Override
                    public void gotResult(int status, String desc) {
                        if (status == 0) {
                            dismissProgressDialog();
                            LogUtils.showI("修改讨论组名称===" + topic);
                            tvQun.setText(topic);
                            if (ChatActivity.getInstance() != null) {
                                // The open chat's title becomes the name plus the member count of
                                // myGroup: topic "Team" with 4 members gives "Team(4)".
                                ChatActivity.getInstance().refreshChatTitle(topic + "(" + myGroup.getGroupMembers().size() + ")");
                            }
                        } else {
                            dismissProgressDialog();
                            showToast("修改群聊名称失败，请重试");
                            LogUtils.showI("修改群聊名称失败：" + desc);
                        }
                    }
                });
            }
        });
        reTopicQunDialogFragment.show(getSupportFragmentManager(), ReTopicQunDialogFragment.class.getName());
    }

    @Click(R.id.btnQuitQun)
    void onClickBtnQuitQun() {
        quitQunAlert("删除并退出该聊天群？");
    }


    /**
     * Asks for confirmation before leaving the group; the cancel button only closes the dialog.
     */
    private void quitQunAlert(String msgStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msgStr);
        builder.setCancelable(true);
        // 点击确定按钮后的事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onPreExecute();

                JMessageClient.exitGroup(groupId, new BasicCallback() {
                    @Override
                    public void gotResult(int status, String desc) {
                        if (status == 0) {
                            dismissProgressDialog();
                            // The conversation is fetched before deleteGroupConversation below, so
                            // the posted event still carries it.
                            final Conversation conv = JMessageClient.getGroupConversation(groupId);
                            //**传递删除会话事件
                            EventBus.getDefault().post(new Event.Builder()
                                    .setType(EventType.deleteConversation)
                                    .setConversation(conv)
                                    .build());
                            JMessageClient.deleteGroupConversation(groupId);//**删除讨论组会话
                            // Refreshes the main chat list, then returns to the main screen now
                            // that this group is gone.
                            MainActivityV2.getInstance().refreshChatList();
                            MainActivityV2_.intent(ConversationDetailActivity.this).start();
                        } else {
                            dismissProgressDialog();
                            showToast("退出群聊失败，请重试");
                            LogUtils.showI("退出群聊失败：" + desc);
                        }
                    }
                });
            }
        });
        // 点击取消按钮后的事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called by the adapter in delete mode. It refuses to remove the local user and otherwise
     * removes the member on the server before updating the grid.
     */
    @Override
    public void onDelMember(final Member member) {
        if (localUserName.equals(member.UserName)) {
            showToast("不能移除自己");
        } else {
            onPreExecute();
            List<String> userNameList = new ArrayList<>();
            userNameList.add(YopRuntimeUtils.pushEvnDomain() + "_" + member.Uid.toLowerCase(Locale.ROOT));
            JMessageClient.removeGroupMembers(groupId, userNameList, new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                    if (status == 0) {
                        dismissProgressDialog();
                        // Removes the same Member object the adapter passed in, and only after the
                        // server confirms.
                        mAdapter.getMembers().remove(member);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        dismissProgressDialog();
                        showToast("移除群聊成员失败，请重试");
                        LogUtils.showI("移除群聊成员失败：" + desc);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the closing animation replaces the default transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
