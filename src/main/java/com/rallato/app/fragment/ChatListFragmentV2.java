/*
 * Shows the messages tab as two lists: a fixed two-row list of notice entries that open web pages,
 * and a cursor-backed list of the local user's chats. afterViews builds both lists and starts
 * loader 0, and onResume restarts that loader when the application's current local user name no
 * longer matches the stored one. The loader callbacks swap each new cursor into the chat adapter.
 * Tapping a chat opens the chat screen, and a long-press menu deletes a chat through DBManager.
 * Callers set or add to the unread counts of the two notice rows through setMsgNum and
 * setMsgNumPlus.
 */
package com.rallato.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity_;
import com.rallato.app.activity.H5NewActivityV2_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.adapter.ChatListAdapter;
import com.rallato.app.adapter.ChatListMsgAdapter;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.model.ListViewForScrollView;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.db.DBManager;
import com.rallato.app.db.Message;
import com.rallato.app.listener.OnMainFragmentAvataRefreshListener;
import com.rallato.app.listener.OnMainFragmentHideListener;
import com.rallato.app.loader.ChatListWithoutAppLoader;
import com.rallato.app.model.ChatMsg;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_chat_list_v2)
public class ChatListFragmentV2 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IMainFragment, OnMainFragmentHideListener, OnMainFragmentAvataRefreshListener {

	private static final String TAG = "ChatListFragmentV2";

	/**
	 * Holds the two notice rows built by getMsgList; row positions 0 and 1 are the indexes the
	 * count methods rely on.
	 */
	@ViewById(R.id.lsvMsg)
	ListViewForScrollView mListViewMsg;

	/**
	 * Null until afterViews runs, which is why the count setters check it first.
	 */
	private ChatListMsgAdapter msgAdapter;

	/**
	 * List items: 0-dynamic, 1-system. The remind count is not shown.
	 * */
	public void setMsgNum(int msgDynamic, int msgRemind, int msgSystem) {
		// Updates that arrive before afterViews are dropped; indexes 0 and 1 follow the order in
		// which getMsgList adds the rows.
		if (msgAdapter != null && msgAdapter.getCount() > 0) {
			msgAdapter.getItem(0).setNumber(msgDynamic);
			msgAdapter.getItem(1).setNumber(msgSystem);
			msgAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adds to the current counts instead of replacing them: with counts 3 and 1, a call with (2,
	 * 0, 5) leaves the dynamic row at 5 and the system row at 6; msgRemind is not used.
	 */
	public void setMsgNumPlus(int msgDynamic, int msgRemind, int msgSystem) {
		if (msgAdapter != null && msgAdapter.getCount() > 0) {
			msgAdapter.getItem(0).setNumber(msgAdapter.getItem(0).getNumber() + msgDynamic);
			msgAdapter.getItem(1).setNumber(msgAdapter.getItem(1).getNumber() + msgSystem);
			msgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * msgType is used directly as the row position (0 dynamic, 1 system), and the adapter must
	 * already exist, so this is only valid after afterViews.
	 */
	public int getMsgNum(int msgType) {
		return msgAdapter.getItem(msgType).getNumber();
	}

	@ViewById(android.R.id.list)
	ListViewForScrollView mListView;

	@Bean
	ChatListAdapter mChatListAdapter;

	/**
	 * Compared in onResume against the application's current user so the chat loader can be
	 * restarted when the account changes.
	 */
	@FragmentArg
	String localUserName;

	@AfterViews
	void afterViews() {
		List<ChatMsg> msgList = getMsgList();
		mListViewMsg.setDividerHeight(0);
		// The notice adapter is created before its count is read, so the count passed to the
		// activity reflects the freshly built rows, each starting at 0.
		msgAdapter = new ChatListMsgAdapter(getActivity(), msgList);
		mListViewMsg.setAdapter(msgAdapter);
		int msgCount = msgAdapter.getMsgCount();
		LogUtils.showI("未读消息数-" + msgCount);
		((MainActivityV2) getActivity()).setMsgCount(msgCount);

		// Registering the chat list enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mChatListAdapter);
		// Loader id 0 is the same id onResume restarts, so both calls manage one loader.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The order of the adds fixes each row's position; each URL carries the uid and token from the
	 * cached BaseRequest as query parameters.
	 */
	private List<ChatMsg> getMsgList() {
		BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
		List<ChatMsg> msgList = new ArrayList<ChatMsg>();

		ChatMsg msgDynamic = new ChatMsg();
		msgDynamic.setIcon(R.drawable.ic_msg_dynamic);
		msgDynamic.setName("动态消息");
		msgDynamic.setNumber(0);
		msgDynamic.setUrl(HostPath.getYopHost() + "/activityCenter/msgTrends?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token);
		msgList.add(msgDynamic);

		ChatMsg msgSystem = new ChatMsg();
		msgSystem.setIcon(R.drawable.ic_msg_system);
		msgSystem.setName("系统消息");
		msgSystem.setNumber(0);
		msgSystem.setUrl(HostPath.getYopHost() + "/systemMsg/msgSystem?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token);
		msgList.add(msgSystem);

		return msgList;
	}

	@ItemClick(R.id.lsvMsg)
	void onLsvMsgClick(int position) {
		String url = msgAdapter.getItem(position).getUrl();
		// A row without a URL ignores the tap.
		if (!TextUtils.isEmpty(url)) {
			H5NewActivityV2_.intent(getActivity()).url(url).start();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		String currentLocalUserName = MyApplication.getInstance().getLocalUserName();
		// localUserName must be non-null here, since equals is called on it.
		if (!localUserName.equals(currentLocalUserName)) {
			localUserName = currentLocalUserName;
			// restartLoader makes onCreateLoader run again with the updated name, so the chat list
			// switches to the new user.
			getLoaderManager().restartLoader(0, null, this);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		mChatListAdapter.onPause();
		super.onPause();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// The loader captures localUserName when it is created, which is why onResume updates the
		// field before restarting.
		return new ChatListWithoutAppLoader(getActivity(), localUserName);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		this.mChatListAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null stops the adapter reading from the cursor the loader is releasing.
		this.mChatListAdapter.changeCursor(null);
	}

	@ItemClick(android.R.id.list)
	void onItemClick(Cursor cursor) {
		// The click handler receives the cursor positioned on the tapped row, and readEntity turns
		// it into a Message.
		Message message = mChatListAdapter.readEntity(cursor);
		ChatActivity_.intent(getActivity())
						.localUserName(message.getExtLocalUserName())
						.remoteUserName(message.getExtRemoteUserName())
						.remoteDisplayName(message.getExtRemoteDisplayName())
						.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(TAG, "onCreateContextMenu()");

		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.activity_chat_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG, "onContextItemSelected()");
		if (item.getGroupId() == R.id.context_menu_chat) {
			Log.d(TAG, "onContextItemSelected()");
			// The menu info gives the long-pressed row's position, used to fetch that row's cursor
			// from the adapter.
			AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Cursor cursor = (Cursor) mChatListAdapter.getItem(adapterContextMenuInfo.position);
			Message message = mChatListAdapter.readEntity(cursor);
			if (R.id.delete_chat == item.getItemId()) {
				String remoteUserName = message.getExtRemoteUserName();
				// Deletes the conversation between the stored local user and the row's remote
				// user.
				DBManager.getInstance(getActivity()).deleteChat(localUserName, remoteUserName);
				return true;
			}
		}
		// Menu items outside the chat group, or not the delete item, fall through to the default
		// handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onTagChanged() {
		Log.d(TAG, "onTagChanged()");
		// The adapter may be absent if this is called before injection, hence the null check.
		if (mChatListAdapter != null) {
			mChatListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFragmentHide() {
		Log.d(TAG, "onFragmentHide()");
	}

	@Override
	public void onMainFragmentAvataRefresh() {
		Log.w("ccccchatlist", "ccccchatlistccccchatlistccccchatlistccccchatlistccccchatlistccccchatlist");
		mChatListAdapter.notifyDataSetChanged();
	}

}
