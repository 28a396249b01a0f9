package com.rallato.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;

import io.jchat.android.activity.fragment.ConversationListFragment;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 企信fragment
 *
 */
@EFragment(R.layout.fragment_chat_list_v3)
public class ChatListFragmentV3 extends Fragment implements ViewPager.OnPageChangeListener {
	
	/**
	 * Set by initView and never cleared, so this stays null until the first view setup has run.
	 */
	private static ChatListFragmentV3 mInstance = null;
	
	@ViewById(R.id.lltChatFragmentMain)
	LinearLayout lltMain;
	
	@ViewById(R.id.rltTab0)
	RelativeLayout tab0;
	@ViewById(R.id.rltTab1)
	RelativeLayout tab1;
	@ViewById(R.id.rltTab2)
	RelativeLayout tab2;
	@ViewById(R.id.rltTab3)
	RelativeLayout tab3;
	
	@ViewById(R.id.txtTab0)
	TextView txt0;
	@ViewById(R.id.txtTab1)
	TextView txt1;
	@ViewById(R.id.txtTab2)
	TextView txt2;
	@ViewById(R.id.txtTab3)
	TextView txt3;

	@ViewById(R.id.imgTab0)
	ImageView img0;
	@ViewById(R.id.imgTab1)
	ImageView img1;
	@ViewById(R.id.imgTab2)
	ImageView img2;
	@ViewById(R.id.imgTab3)
	ImageView img3;

	@ViewById(R.id.badgeTab0)
	BadgeView badge0;
	@ViewById(R.id.badgeTab1)
	BadgeView badge1;
	@ViewById(R.id.badgeTab2)
	BadgeView badge2;
	@ViewById(R.id.badgeTab3)
	BadgeView badge3;
	
	@ViewById(R.id.indicatorTab0)
	View indicator0;
	@ViewById(R.id.indicatorTab1)
	View indicator1;
	@ViewById(R.id.indicatorTab2)
	View indicator2;
	@ViewById(R.id.indicatorTab3)
	View indicator3;
	
	/**
	 * Filled in initData in tab0..tab3 order, so array index equals on-screen tab position.
	 */
	private RelativeLayout[] tabs;
	private TextView[] txts;
	private ImageView[] imgs;
	private BadgeView[] badges;
	private View[] indicators;
	
	/**
	 * Index i holds the page for visible tab i, in the order given by chatTab(). The chat slot can
	 * hold null when no push channel matched.
	 */
	private List<Fragment> fragments = null;

	private int currentTab = 0;
	private ChatMsgDynamicFragment dynamicFragment = null;
	private ChatMsgRemindFragment remindFragment = null;
	private ChatMsgSystemFragment systemFragment = null;
	private Fragment conversationListFragment = null;
	private ConversationListEmptyFragment emptyFragment = null;

	// 消息数量
	private int numDynamic = 0;
	private int numRemind = 0;
	private int numSys = 0;
	private int numChat = 0;
	
	/**
	 * Read by the worker thread in refreshMsgList, which waits until it turns true before posting
	 * the refresh.
	 */
	private boolean isReplaceComplete = false;
	private Fragment current = null;
	
	public static ChatListFragmentV3 getInstance() {
		return mInstance;
	}
	
	@AfterViews
	void afterViews() {
		LogUtils.showI("ChatListFragmentV3===afterViews()");
		initView();
	}
	
	/**
	 * Must run after view injection, since the arrays are built from the injected tab views.
	 */
	private void initData() {
		dynamicFragment = ChatMsgDynamicFragment_.builder().build();
		remindFragment = ChatMsgRemindFragment_.builder().build();
		systemFragment = ChatMsgSystemFragment_.builder().build();
		emptyFragment = ConversationListEmptyFragment_.builder().build();
		conversationListFragment = null;
		fragments = new ArrayList<>();
		tabs = new RelativeLayout[]{tab0, tab1, tab2, tab3};
		txts = new TextView[]{txt0, txt1, txt2, txt3};
		imgs = new ImageView[]{img0, img1, img2, img3};
		badges = new BadgeView[]{badge0, badge1, badge2, badge3};
		indicators = new View[]{indicator0, indicator1, indicator2, indicator3};
	}
	
	/**
	 * Tabs are filled in the order of the comma-separated chatTab() string. Example:
	 * "dynamic,chat" shows tab0 as dynamic and tab1 as chat, and leaves tabs 2 and 3 hidden.
	 */
	private void initTab() {
		// tab隐藏
		for (RelativeLayout tab : tabs) {
			tab.setVisibility(View.GONE);
		}
		// badge隐藏
		for (BadgeView badge : badges) {
			badge.setVisibility(View.GONE);
		}
		int indexTab = 0;
		String tabStr = YopRuntimeUtils.chatTab();
		String[] tabArr = tabStr.split("[,]");
		for(String tab : tabArr) {
			switch (tab) {
			case "chat":
				txts[indexTab].setText("　沟通　");
				imgs[indexTab].setImageResource(R.drawable.ic_msg_chat_v2);
				// Channel 1 builds the RongIM list and channel 2 the jchat list. Any other value
				// leaves null in the chat slot, which changeTab retries later.
				switch (YopRuntimeUtils.pushChannel()) {
				case 1:
					conversationListFragment = initConversationList();
					break;
				case 2:
					conversationListFragment = new ConversationListFragment();
					break;
				}
				fragments.add(conversationListFragment);
				break;
			case "dynamic":
				txts[indexTab].setText("动态消息");
				imgs[indexTab].setImageResource(R.drawable.ic_msg_dynamic_v2);
				fragments.add(dynamicFragment);
				break;
			case "remind":
				txts[indexTab].setText("提醒消息");
				imgs[indexTab].setImageResource(R.drawable.ic_msg_remind_v2);
				fragments.add(remindFragment);
				break;
			case "sys":
				txts[indexTab].setText("系统消息");
				imgs[indexTab].setImageResource(R.drawable.ic_msg_system_v2);
				fragments.add(systemFragment);
				break;
			}
			tabs[indexTab].setVisibility(View.VISIBLE);
			indexTab++;
		}
	}
	
	public void initView() {
		
		// Hidden while tabs and pages are being built, and shown only after the first tab is
		// selected.
		lltMain.setVisibility(View.GONE);
		mInstance = this;
		
		// 获取“沟通”下标
		getTabIndex("chat");
		
		initData();
		initTab();
		// changeTab overwrites this at once; no tab counts as selected before the first switch.
		currentTab = -1;
		changeTab(0);
		
		lltMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 返回tab下标
	 * @param tabName
	 * @return
	 */
	private int getTabIndex(String tabName) {
		return MyApplication.getInstance().getChatTabIndex(tabName);
	}
	
	/**
	 * Tapping tab 0 again does nothing; the other tabs refresh on a repeat tap when they carry a
	 * badge.
	 */
	@Click(R.id.rltTab0)
	void onTabDynamicClicked(View v) {
		if (currentTab != 0) {
			changeTab(0);
		}
	}
	
	@Click(R.id.rltTab1)
	void onTabRemindClicked(View v) {
		if (currentTab != 1) {
			changeTab(1);
		} else {
			clickCurrentTab();
		}
	}
	
	@Click(R.id.rltTab2)
	void onTabSystemClicked(View v) {
		if (currentTab != 2) {
			changeTab(2);
		} else {
			clickCurrentTab();
		}
	}
	
	@Click(R.id.rltTab3)
	void onTabChatClicked(View v) {
		if (currentTab != 3) {
			changeTab(3);
		} else {
			clickCurrentTab();
		}
	}
	
	private void clickCurrentTab() {
		// showBadge always writes an integer here, so parseInt gets a number. Only a positive
		// count triggers a refresh.
		String badgeNum = badges[currentTab].getText().toString();
		// 有badge时才刷新
		if (!TextUtils.isEmpty(badgeNum) && Integer.parseInt(badgeNum) > 0) {
			refreshMsgList();
		}
	}
	
	public void changeTab(int position) {

		LogUtils.showI("企信===changeTab：" + position);
		currentTab = position;
		// 切换到“沟通”
		if (currentTab == getTabIndex("chat")) {
			// A null chat slot means no list could be built earlier, so try again with the current
			// push channel.
			if (fragments.get(currentTab) == null) {
				switch (YopRuntimeUtils.pushChannel()) {
				case 1:
					conversationListFragment = initConversationList();
					break;
				case 2:
					conversationListFragment = new ConversationListFragment();
					break;
				}
				if (conversationListFragment != null) {
					fragments.remove(getTabIndex("chat"));
					fragments.add(conversationListFragment);
				}
			}
		}
		replaceFragment(fragments.get(currentTab));

		// 修改底部显示
		for (View indicator : indicators) {
			indicator.setVisibility(View.GONE);
		}
		for (TextView txt : txts) {
			txt.setTextColor(getResources().getColor(R.color.gray_f30));
		}
		indicators[currentTab].setVisibility(View.VISIBLE);
		txts[currentTab].setTextColor(getResources().getColor(R.color.common_blue_normal));
		
		refreshMsgList();
	}
	
	/**
	 * 清除tab对应的badge
	 */
	public void clearTabBadge() {
		LogUtils.showI("clearTabBadge():" + currentTab);
		// Subtracts this tab's count from the chat badge on the main screen, then zeroes it. The
		// chat tab is left unchanged. The host activity must be MainActivityV2.
		switch (YopRuntimeUtils.chatTab().split("[,]")[currentTab]) {
		case "chat":
			break;
		case "dynamic":
			//主界面沟通消息数量
			((MainActivityV2)getActivity()).setTabBadgePlus(MainActivityV2.TAB_INDEX_CHAT, numDynamic * -1);
			numDynamic = 0;
			break;
		case "remind":
			//主界面沟通消息数量
			((MainActivityV2)getActivity()).setTabBadgePlus(MainActivityV2.TAB_INDEX_CHAT, numRemind * -1);
			numRemind = 0;
			break;
		case "sys":
			//主界面沟通消息数量
			((MainActivityV2)getActivity()).setTabBadgePlus(MainActivityV2.TAB_INDEX_CHAT, numSys * -1);
			numSys = 0;
			break;
		}
		showBadge();
	}

	/**
	 * 设置各类型消息数量
	 * @param numDynamic
	 * @param numRemind
	 * @param numSys
	 * @param numChat
	 */
	public void setMsgNum(int numDynamic, int numRemind, int numSys, int numChat) {
		this.numDynamic = numDynamic;
		this.numRemind = numRemind;
		this.numSys = numSys;
		this.numChat = numChat;
		
		showBadge();
	}
	
	/**
	 * 增加各类型消息数量
	 * @param numDynamic
	 * @param numRemind
	 * @param numSys
	 * @param numChat
	 */
	public void setMsgNumPlus(int numDynamic, int numRemind, int numSys, int numChat) {
		this.numDynamic += numDynamic;
		this.numRemind += numRemind;
		this.numSys += numSys;
		this.numChat += numChat;
		
		showBadge();
	}
	
	/**
	 * Posted to the UI thread, so callers may update counts from any thread. A count of zero or
	 * less hides the badge but still sets its text.
	 */
	@UiThread
	void showBadge() {
		int indexTab = 0;
		String tabStr = YopRuntimeUtils.chatTab();
		String[] tabArr = tabStr.split("[,]");
		for(String tab : tabArr) {
			int num = 0;
			switch (tab) {
			case "chat":
				num = numChat;
				break;
			case "dynamic":
				num = numDynamic;
				break;
			case "remind":
				num = numRemind;
				break;
			case "sys":
				num = numSys;
				break;
			}
			badges[indexTab].setText(num + "");
			badges[indexTab].setVisibility(num > 0 ? View.VISIBLE : View.GONE);
			indexTab++;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		changeTab(index);
	}
	
	/**
	 * The cast only holds when push channel 2 built the jchat list.
	 */
	public boolean isNullConversation() {
		return ((ConversationListFragment)conversationListFragment).isNullConversation();
	}
	
	/**
	 * 刷新聊天列表
	 */
	public void refreshChatList() {
		// Each refresh builds a new list fragment instead of reloading the existing one. Errors
		// are only printed.
		if (getActivity() == null) {
			return; // detached (the main screen was closed before the delayed refresh)
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// 当前沟通界面，加载应该fragment
					if (currentTab == getTabIndex("chat")) {
						switch (YopRuntimeUtils.pushChannel()) {
						case 1:
							LogUtils.showI("刷新融云会话列表");
							conversationListFragment = initConversationList();
							replaceFragment(conversationListFragment);
							break;
						case 2:
							LogUtils.showI("【JPush_IM】刷新极光会话列表");
							conversationListFragment = new ConversationListFragment();
							replaceFragment(conversationListFragment);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
	
	/**
	 * 切换fragment
	 * @param fragment
	 */
	private void replaceFragment(Fragment fragment) {
		try {
			// Stays false until the transaction is queued, so refreshMsgList does not dispatch to
			// a half-switched page.
			isReplaceComplete = false;
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (current != null) {
				ft.hide(current);
			}
			
			// Becomes null when the chat slot is empty; the empty placeholder shown then is kept
			// as current below, so the next switch hides it.
			current = fragment ;
			
			// 沟通页没有会话列表fragment时显示空白页
			if (currentTab == getTabIndex("chat") && fragment == null) {
				if (emptyFragment != null && emptyFragment.isAdded()) {
					ft.show(emptyFragment);
				} else {
					ft.add(R.id.conversationlist, emptyFragment);
				}
				current = emptyFragment;
			} else {
				if (fragment != null && fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(R.id.conversationlist, fragment);
				}
			}
			
			// Allows the commit after the activity has saved its state, accepting that this change
			// may be lost.
			ft.commitAllowingStateLoss(); 
			
			// 沟通页面移除sys会话
			if (currentTab == getTabIndex("chat")) {
				if (YopRuntimeUtils.pushChannel() == 1) {
					// With RongIM, the private conversation whose id is "sys" is removed whenever
					// the chat tab is shown. The result is ignored.
					RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys", new RongIMClient.ResultCallback<Boolean>() {
			            @Override
			            public void onSuccess(Boolean arg0) {}
			            @Override
			            public void onError(RongIMClient.ErrorCode arg0) {}
					});
				}
			}
			
			isReplaceComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化融云会话列表界面
	 */
	private Fragment initConversationList() {
		io.rong.imkit.fragment.ConversationListFragment listFragment = new io.rong.imkit.fragment.ConversationListFragment();
		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.build();
		listFragment.setUri(uri);
		return listFragment;
	}
	
	public void refreshMsgList() {
		// The no-arg Handler binds to the calling thread's Looper, so this must be called from a
		// thread that has one, such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Fragment currentFragment = fragments.get(currentTab);
				// Web pages reload only after their first load has happened; the chat list is
				// rebuilt instead.
				if (currentFragment instanceof ChatMsgDynamicFragment && !dynamicFragment.isFirstLoad) {
					dynamicFragment.reload();
				} else if (currentFragment instanceof ChatMsgRemindFragment && !remindFragment.isFirstLoad) {
					remindFragment.reload();
				} else if (currentFragment instanceof ChatMsgSystemFragment && !systemFragment.isFirstLoad) {
					systemFragment.reload();
				} else if (currentFragment instanceof io.rong.imkit.fragment.ConversationListFragment || currentFragment instanceof ConversationListFragment) {
					refreshChatList();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Busy-waits on a background thread until replaceFragment has committed.
				while(!isReplaceComplete) {}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
