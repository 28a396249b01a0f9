/*
 * Lets the user pick contacts and then either return them to the caller or start a chat with them.
 * The chosen members live in ContactSelectAdapter, which feeds the horizontal strip at the top.
 * Checkbox callbacks from the list fragments and deletes from the strip all change the adapter
 * first, then call updateBtnSubmit and updateFragment, so the confirm count, the strip width and
 * the list's checks stay in step. On confirm, pick mode hands the members back as the result.
 * Otherwise YopRuntimeUtils.pushChannel() chooses RongIM or JMessage, opening a one-to-one chat
 * for one member or a group chat for several.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.R;
import com.rallato.app.adapter.ContactSelectAdapter;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.SoftKeyboardStateHelper;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.ContactListByDepartmentFragmentV2;
import com.rallato.app.fragment.ContactListByDepartmentFragmentV2_;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.rallato.app.fragment.ContactListFragmentV2IV_;
import com.rallato.app.jpush.JPushUtil;
import com.rallato.app.listener.OnMemberCheckedChangedListener;
import com.rallato.app.listener.OnMemberDeleteListener;
import com.rallato.app.listener.OnMembersCheckedChangedListener;
import com.rallato.app.rongim.YopRongIMService;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.jchat.android.entity.Event;
import io.jchat.android.entity.EventType;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * AndroidAnnotations builds the runnable subclass from this class, injecting the annotated views,
 * extras, the system service and the adapter bean before afterViews runs.
 */
@EActivity(R.layout.activity_contact_select_v2)
public class ContactSelectActivityV2 extends BaseActivity implements OnMemberCheckedChangedListener,OnMembersCheckedChangedListener, OnMemberDeleteListener {
	private static final String TAG = "ContactSelectActivityV2";
	@ViewById
	EditText edtSearch;
	@ViewById
	LinearLayout lltSearch;
	@ViewById
	TextView txtByDepartment;
	@ViewById
    TextView txtByName;

	@SystemService
	LayoutInflater mLayoutInflater;

	@ViewById(R.id.listContactSelect)
	HorizontalListView mHorizontalListView;
	@ViewById(R.id.layout_top)
    RelativeLayout rltSearch;

	@Bean
	ContactSelectAdapter mContactSelectAdapter;
	@Extra
	String localUserName;
	/**
	 * Passed to the contact list fragment and exposed through getLockMembers.
	 */
	@Extra
	List<Member> lockMembers;
	/**
	 * When true, confirming returns the selection to the caller instead of opening any chat.
	 */
	@Extra
	boolean isPickMode;
	private ContactListFragmentV2IV contactListFragment;
	private int maxHorizontalListViewWidth = 0;//水平ListView可滚动的最长距离
	/**
	 * Given to the department fragment only at the moment it is built, so replacing it through the
	 * setter affects only fragments built afterwards.
	 */
	private HashMap<String,Object> departmentMap = new HashMap<String, Object>();

	public void setDepartmentMap(HashMap<String, Object> departmentMap) {
		this.departmentMap = departmentMap;
	}


	@AfterInject
	void afterInject(){

	}

	/**
	 * txtMore and btnMore are inherited title-bar views; btnMore acts as the confirm button whose
	 * label updateBtnSubmit keeps in sync.
	 */
	@AfterViews
	void afterViews(){
		initTitle();
		txtMore.setVisibility(View.VISIBLE) ;
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter's member list is put in the result Intent as a Serializable extra
				// under "members" with RESULT_OK.
				if (isPickMode) {
					// 拾人入讨论组
					Intent data = new Intent();
					data.putExtra("members",
							(Serializable) mContactSelectAdapter.getMembers());
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Channel 1 goes to RongIM and channel 2 to JMessage; any other value falls to
					// default, and the click then does nothing.
					switch (YopRuntimeUtils.pushChannel()) {
					case 1:
						// 融云IM
						if (mContactSelectAdapter.getCount() == 1) {
							// 打开单聊窗口
							UserInfo user = YopRongIMService.getInstance()
									.getUserInfo(
											mContactSelectAdapter.getMembers()
													.get(0).Uid);
							RongIM.getInstance().startPrivateChat(
									ContactSelectActivityV2.this,
									user.getUserId(), user.getName());
							finish();
							return;
						} else {
							// The progress dialog opened here is dismissed in both the success and
							// the error callback.
							onPreExecute();
							List<String> userIds = new ArrayList<String>();
							for (Member member : mContactSelectAdapter
									.getMembers()) {
								userIds.add(member.Uid.toLowerCase(Locale
										.getDefault()));
							}
							// The discussion gets a fixed title. Only success finishes this
							// screen; on error a toast is shown and the selection stays, so the
							// user can press confirm again.
							RongIM.getInstance().createDiscussion("我的群",
									userIds,
									new RongIMClient.CreateDiscussionCallback() {

										@Override
										public void onSuccess(
												String discussionId) {
											dismissProgressDialog();
											LogUtils.showI("创建融云讨论组成功，discussionId==="
													+ discussionId);
											RongIM.getInstance()
													.startDiscussionChat(
															ContactSelectActivityV2.this,
															discussionId,
															"我的群");
											finish();
										}

										@Override
										public void onError(
												RongIMClient.ErrorCode errCode) {
											dismissProgressDialog();
											showToast("创建群聊失败，请重试");
										}
									});
						}
						break;
					case 2:
						// 极光推送IM
						if (mContactSelectAdapter.getCount() == 1) {
							// 打开单聊窗口
							final Member toMember = mContactSelectAdapter
									.getMembers().get(0);
							// JMessage user names are the push domain, an underscore and the
							// lowercased Uid. For example, domain "d" with Uid "AB12" gives
							// "d_ab12".
							final String userName = YopRuntimeUtils
									.pushEvnDomain()
									+ "_"
									+ toMember.Uid.toLowerCase(Locale
											.getDefault());
							final String appKey = JPushUtil
									.getAppKey(getApplicationContext());
							final String nickName = toMember.NickName;
							JMessageClient.getUserInfo(userName, appKey,
									new GetUserInfoCallback() {
										@Override
										public void gotResult(int responseCode,
												String responseMessage,
												cn.jpush.im.android.api.model.UserInfo userInfo) {
											// Only response code 0 opens the chat; any other code
											// shows a toast and leaves this screen open.
											if (responseCode == 0) {
												LogUtils.showI("【JPush_IM】极光发起单聊，userName==="
														+ userName
														+ "，nickName==="
														+ nickName
														+ "，appKey==="
														+ appKey);
												Intent intent = new Intent(
														ContactSelectActivityV2.this,
														io.jchat.android.activity.ChatActivity.class);
												intent.putExtra(
														"conv_title",
														nickName);
												intent.putExtra("targetId",
														userName);
												intent.putExtra(
														"targetAppKey",
														appKey);
												startActivity(intent);
												Conversation conversation = JMessageClient
														.getSingleConversation(
																userName, appKey);
												// A new single conversation is created only when
												// none exists locally, and only then is a
												// createConversation event posted on EventBus so its
												// subscribers learn of it.
												if (conversation == null) {
													conversation = Conversation
															.createSingleConversation(
																	userName,
																	appKey);
													EventBus.getDefault()
															.post(new Event.Builder()
																	.setType(EventType.createConversation)
																	.setConversation(
																			conversation)
																	.build());
												}
												finish();
											} else {
												showToast("创建会话失败");
											}
										}
									});
						} else {
							onPreExecute();
							// The group is created first, with an empty description; members can
							// be invited only once its groupId arrives in this callback.
							JMessageClient.createGroup("我的群", "",
									new CreateGroupCallback() {
										@Override
										public void gotResult(int responseCode,
												String responseMsg, long groupId) {
											if (responseCode == 0) {
												// 群创建成功，邀请群成员
												List<String> userIds = new ArrayList<String>();
												for (Member member : mContactSelectAdapter
														.getMembers()) {
													// Each invited id uses the same domain_lowercasedUid
													// form as the one-to-one case.
													userIds.add(YopRuntimeUtils
															.pushEvnDomain()
															+ "_"
															+ member.Uid
																	.toLowerCase(Locale
																			.getDefault()));
												}
												int memberSize = userIds.size();
												if (memberSize > 0) {
													JMessageClient
															.addGroupMembers(
																	groupId,
																	userIds,
																	new BasicCallback() {
																		@Override
																		public void gotResult(
																				int responseCode,
																				String responseMessage) {
																			// The dialog is dismissed before the code is
																			// checked, so it closes on every outcome of the
																			// invite.
																			dismissProgressDialog();
																			if (responseCode == 0) {
																				// The count adds one for the creating user to the
																				// invited ids: 3 invited ids give a membersCount of
																				// 4.
																				createGroup(
																						groupId,
																						userIds.size() + 1);
																			} else if (responseCode == 810007) {
																				showToast("不能添加自己");
																			} else {
																				showToast("添加失败");
																			}
																		}
																	});
												} else {
													createGroup(
															groupId,
															1);
												}
											} else {
												// When group creation fails, the server's message is
												// shown as is.
												dismissProgressDialog();
												showToast(responseMsg);
											}
										}
									});
						}
						break;
					default:
						break;
					}
				}
			}
		});
		updateBtnSubmit();
		btnRight.setVisibility(View.GONE);
		// Removals made by tapping items in the strip come back through onMemberDelete.
		mContactSelectAdapter.setOnMemberDeleteListener(this);
		rltSearch.setVisibility(View.GONE);
		mHorizontalListView.setAdapter(mContactSelectAdapter);
		Log.d(TAG, "afterViews()");

		//测量搜索栏的宽度
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		lltSearch.measure(w, h);
		// This gives the cap used by getTotalWidthOfHorizontalListView. For example, a 1080 px
		// screen with a 400 px search bar gives 1080 - 400 - 30 = 650.
		maxHorizontalListViewWidth=getScreenWidth() - lltSearch.getMeasuredWidth() - 30; //减30是为了留点边距

		// The list fragment starts in select mode and gets the adapter's member list, the locked
		// members and this activity as both checked-change listeners.
		contactListFragment = ContactListFragmentV2IV_.builder().isSelectMode(true).build();
        contactListFragment.setSelectMembers(mContactSelectAdapter.getMembers());
        contactListFragment.setLockMembers(lockMembers);
		contactListFragment.setOnMemberCheckedChangedListener(this);
        contactListFragment.setOnMembersCheckedChangedListener(this);
		contactListFragment.setFragmentTitle("发起聊天");
        addFragment(contactListFragment);
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			// The full text is sent as the keyword on every edit, including the empty string after
			// clearing.
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				LogUtils.showI("搜索联系人:"+keyword);
				contactListFragment.searchContact(keyword);
			}
		});

		// Watching the keyboard on the root layout shows the search cursor only while the keyboard
		// is open.
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.rltMain));
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				showEditCursor(true);
			}

			@Override
			public void onSoftKeyboardClosed() {
				showEditCursor(false);
			}
		});
	}




	/**
     * 创建群聊
     * @param groupId
     * @param groupMembersSize
     */
    private void createGroup(long groupId, int groupMembersSize){
        // Called only from the JMessage group path, with the groupId already filled with invited
        // members.
        LogUtils.showI("【JPush_IM】极光发起群聊，groupId==="+groupId+"，groupMembersSize===" + groupMembersSize);
        // An existing local group conversation is reused; only a newly created one triggers the
        // createConversation event.
        Conversation conversation = JMessageClient
                .getGroupConversation(groupId);
        if (conversation == null) {
            conversation = Conversation.createGroupConversation(groupId);
            EventBus.getDefault()
                    .post(new Event.Builder()
                            .setType(EventType.createConversation)
                            .setConversation(conversation).build());
        }
        Intent intent = new Intent();
        intent.putExtra("fromGroup", true);
        intent.putExtra(
                "conv_title",
                conversation.getTitle());
        intent.putExtra("membersCount", groupMembersSize);
        intent.putExtra("groupId", groupId);
        intent.setClass(ContactSelectActivityV2.this,
                io.jchat.android.activity.ChatActivity.class);
        startActivity(intent);
        // Finishing here means pressing back in the chat does not return to this picker.
        finish();
    }



	@Override
	protected void onResume() {
		super.onResume();
		// The cursor starts hidden, since the keyboard is assumed closed on resume; the keyboard
		// listener turns it back on when the keyboard opens.
		showEditCursor(false);
	}
    
    
    void onPreExecute() {
        // The shared loading dialog for both chat-creation paths; each path dismisses it in its
        // callbacks.
        showProgressDialog(null, "加载数据");
    }
    
    /**
	 * 显示或隐藏输入法
	 *
	 * @param isShow
	 */
	public void showSoftInput(boolean isShow) {
		if (isShow) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks for the keyboard even if the user did not tap the field.
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED);
		} else {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // Hiding needs the window token of edtSearch, so the field must be attached to a
            // window.
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0); // 隐藏键盘
		}
	}


    private void showEditCursor(boolean isShow) {
        edtSearch.setCursorVisible(isShow);

    }

	/**
	 * 0 means the by-name tab and 1 the by-department tab; the checks below make a tap on the
	 * current tab do nothing.
	 */
	int currentTab = 0;


	@Click(R.id.txtByName)
    void onTxtByNameClicked(View v) {
        if (currentTab != 0) {
			currentTab = 0;
			txtByName.setBackground(getResources().getDrawable(R.drawable.tab_left_selected));
			txtByName.setTextColor(getResources().getColor(R.color.white));

			txtByDepartment.setBackground(getResources().getDrawable(R.drawable.tab_right_normal));
			txtByDepartment.setTextColor(getResources().getColor(R.color.common_blue_normal));

			backToFragment(0);

            // Switching tabs empties the selection, so picks never carry over between the name
            // list and the department list.
            mContactSelectAdapter.getMembers().clear();
			updateBtnSubmit();

			updateFragment();

			
		}
    }
	
	@Click(R.id.txtByDepartment)
    void onTxtByDepartment(View v) {
		if (currentTab != 1) {
			currentTab = 1;
			txtByDepartment.setBackground(getResources().getDrawable(R.drawable.tab_right_selected));
			txtByDepartment.setTextColor(getResources().getColor(R.color.white));

			txtByName.setBackground(getResources().getDrawable(R.drawable.tab_left_normal));
			txtByName.setTextColor(getResources().getColor(R.color.common_blue_normal));

			// A new department fragment is built on every switch to this tab, using whatever
			// departmentMap holds at that moment.
			ContactListByDepartmentFragmentV2 fragment = ContactListByDepartmentFragmentV2_.builder().departmentMap(departmentMap).isSelectMode(true).build();
			fragment.setFragmentTitle("发起聊天");
			addFragment(fragment);

			showSoftInput(false);

            mContactSelectAdapter.getMembers().clear();

			updateBtnSubmit();

            updateFragment();

		}
	}

	/**
	 * The keyboard is hidden so the strip and the confirm button are not covered while picking.
	 */
	@Override
	public void onMemberCheckedChanged(Member member, boolean isChecked) {
		showSoftInput(false);
		if (isChecked) {
            mContactSelectAdapter.addMember(member);
		}else{
            mContactSelectAdapter.removeMember(member);
		}
		updateBtnSubmit();
        updateFragment();
	}

    /**
     * The bulk form of the single-member callback, but it does not hide the keyboard.
     */
    @Override
    public void onMembersCheckedChanged(List<Member> members, boolean isChecked) {
        if (isChecked) {
            mContactSelectAdapter.addMembers(members);
        }else{
            mContactSelectAdapter.removeMembers(members);
        }
        updateBtnSubmit();
        updateFragment();
    }

    @Override
	public void onMemberDelete(Member member) {
        // Removing the member from the adapter, then calling updateFragment, clears that member's
        // check in the list.
        mContactSelectAdapter.removeMember(member);
		updateBtnSubmit();
        updateFragment();
	}

    private void updateFragment() {
        // Only a ContactListFragmentV2IV currently in layout_content is refreshed; other fragment
        // types are left as they are.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (f instanceof ContactListFragmentV2IV) {
            ((ContactListFragmentV2IV)f).notifyDataSetChanged();
        }
    }

	/**
	 * With 0 members the confirm button is hidden and disabled; with 3 it is shown with the label
	 * "确定(3)".
	 */
	public void updateBtnSubmit(){
        int size =  mContactSelectAdapter.getMembers().size();
        btnMore.setVisibility(size == 0?View.GONE:View.VISIBLE);
		btnMore.setEnabled(size == 0?false:true);
		txtMore.setText("确定("+size+")")	;
		// The strip is resized on every selection change so it grows with its items up to the
		// measured cap.
		getTotalWidthOfHorizontalListView(mHorizontalListView);
	}

	/**
     * 设置水平ListView的宽
     * @param hztListview
     */
    private void getTotalWidthOfHorizontalListView(HorizontalListView hztListview){
		// With no adapter the width is left untouched, and with zero items it becomes 0.
		ListAdapter mAdapter = hztListview.getAdapter();
		if(mAdapter == null){
			return;
		}
		int totalWidth = 0;
		for( int i = 0; i < mAdapter.getCount(); i++ ){
			// A new view is inflated and measured for each item, because recycled views would not
			// give each item's own width.
			View mView = mAdapter.getView(i, null, hztListview);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalWidth += mView.getMeasuredWidth();

			// The running sum is clamped after each item. With a 650 cap and 200 px items it goes
			// 200, 400, 600, then 800 clamped to 650.
			if(totalWidth > maxHorizontalListViewWidth) totalWidth = maxHorizontalListViewWidth;
			LogUtils.showI("maxHorizontalListViewWidth:" + maxHorizontalListViewWidth + ",totalWidth:" + totalWidth);
		}

		ViewGroup.LayoutParams params = hztListview.getLayoutParams();
		// The strip gets the summed width directly, so it wraps its items until the cap is
		// reached.
		params.width = totalWidth;
		hztListview.setLayoutParams(params);
		hztListview.requestLayout();

    }
	
	/**
	 * Strip item clicks have no action; deletes arrive through onMemberDelete.
	 */
	@ItemClick(android.R.id.list)
    void onItemClickListener(Member member) {
	}


	@Override
	public void finish() {
		super.finish();
		// Every exit, including the chat paths, plays the left-in, right-out slide.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	protected void back() {
		// With more than two fragments on the stack, back pops the current fragment; otherwise it
		// closes the activity.
		LogUtils.showI("fragmentStack.size() = " + fragmentStack.size());
		if(fragmentStack != null && fragmentStack.size()>2){
			removeFragment(currentFragment);
		}else{
			finish();
		}

	}

    /**
     * Gives other code access to the adapter that holds the current selection.
     */
    public ContactSelectAdapter getAdapter() {
        return mContactSelectAdapter;
    }

    /**
     * Returns the lockMembers extra exactly as it was received.
     */
    public List<Member> getLockMembers() {
        return lockMembers;
    }
}
