/*
 * Shows a pull-to-refresh list of app chats, fed through ChatListAdapter by an AppChatListLoader
 * cursor for localUserName. Pulling the list runs getAppListInfoDoInBackground off the UI thread.
 * That method fetches the application list from the server, deletes local data for apps missing
 * from it, and inserts a default message for each followed app. It then hops back to the UI thread
 * to end the refresh. On resume, a changed local user name restarts the loader, and tapping a row
 * opens ChatActivity_ with names read from that row.
 */
package com.rallato.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity_;
import com.rallato.app.adapter.ChatListAdapter;
import com.rallato.app.db.DBManager;
import com.rallato.app.db.DBMessage;
import com.rallato.app.db.Message;
import com.rallato.app.listener.OnMainFragmentHideListener;
import com.rallato.app.loader.AppChatListLoader;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.model.Msg;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetApplicationListRequest;
import com.zaldara.epic.yixin.data.dto.response.GetApplicationListResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

/**
 * 应用聊天列表界面，这里的数据原始来源于服务器的数据
 */
@EFragment(R.layout.fragment_app_chat_list)
public class AppChatListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,IMainFragment,OnMainFragmentHideListener{

	private static final String TAG = "AppChatListFragment";
	
	@ViewById(android.R.id.list)
	PullToRefreshListView mListView;
	
	@Bean
	ChatListAdapter mChatListAdapter;
	
	/**
	 * Filled from the fragment arguments. onResume calls equals on it, so it must be non-null by
	 * then.
	 */
	@FragmentArg
	String localUserName;
	
    public AppChatListFragment() {
    }
    
    /**
     * Runs after view and bean injection, so mListView and mChatListAdapter are usable here.
     * initLoader at the end starts the load that onCreateLoader builds.
     */
    @AfterViews
    void afterViews() {

    	mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh spinner keeps spinning until onLoadEnd calls onRefreshComplete.
				getAppListInfoDoInBackground();
			}
		});
    	//去掉下拉过程中的滚动阴影
    	((ListView)mListView.getRefreshableView()).setFadingEdgeLength(0);;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 列表带有下拉刷新的头部，位置需要减一
                Cursor cursor = mChatListAdapter.getCursor();
                // Tapping the header gives position 0. moveToPosition(-1) then returns false, and
                // the tap is ignored.
                boolean hasItem = cursor.moveToPosition(position-1);
                if (hasItem) {
                  Message message = mChatListAdapter.readEntity(cursor);
  				ChatActivity_
  				.intent(getActivity())
  				.localUserName(message.getExtLocalUserName())
  				.remoteUserName(message.getExtRemoteUserName())
  				.remoteDisplayName(message.getExtRemoteDisplayName())
  				.start();
              }

				
            }
        });
        mListView.setAdapter(mChatListAdapter);
        // Loader id 0 must match the id that onResume passes to restartLoader.
        getLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * 从服务器获取应用列表，为已关注的应用创建默认消息记录
     */
    @Background
    protected void getAppListInfoDoInBackground() {
    	BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
    	GetApplicationListRequest request = new GetApplicationListRequest();
    	request.BaseRequest = baseRequest;
    	
    	Log.d(TAG, "dealAppListAfterLogin() request:"+request);
    	Appmsgsrv8094 mAppmsgsrv8094 = Appmsgsrv8094Proxy.create();
    	// The installed handler has an empty body, so a RestClientException reported to it
    	// triggers no action here.
    	mAppmsgsrv8094.setRestErrorHandler(new RestErrorHandler() {
			
			@Override
			public void onRestClientExceptionThrown(RestClientException e) {
			}
		});
    	GetApplicationListResponse response = mAppmsgsrv8094.getApplicationList(request);
    	Log.d(TAG, "dealAppListAfterLogin() response:"+response);
    	// Only a response whose BaseResponse.Ret is 0 is processed. Any other response skips
    	// straight to onLoadEnd, which still stops the spinner.
    	if (response != null && response.BaseResponse.Ret == 0){
    		List<Member> memberList = response.memberList;
    		// A null or empty list deletes nothing, so local app data is left as it was.
    		if(memberList != null && memberList.size() != 0){
    			//删除不在此列表中的应用数据
        		DBManager.getInstance(getActivity()).deleteThoseAppDataNotInThisList(memberList);
        		// Reverses in place, so for a server list [A, B, C] the inserts run C, B, A.
        		Collections.reverse(memberList);
	    		for (Member member : memberList) {
					//已关注的应用，则创建默认消息记录
					if ("1".equals(member.Follow)) {
						Msg msg = new Msg();
						// Each refresh builds a new random ClientMsgId for every followed app.
						msg.ClientMsgId = UUID.randomUUID().toString();
						msg.MsgType = 0;
						msg.FromUserName = localUserName;
						msg.ToUserName = member.UserName;
						msg.Content = null;
						msg.ToDisplayName = member.NickName;
						Message message = DBMessage.retriveMessageFromMsg(
								msg, 0, 1);
						DBManager.getInstance(getActivity()).insertMessage(message);
					} 
				}
    		}
    	}
    	onLoadEnd();
	}


	/**
	 * Generated code posts this call to the main thread, where the list view must be touched.
	 */
	@UiThread
    protected void onLoadEnd() {
		mListView.onRefreshComplete();
	}
    
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
	public void onResume() {
		// onCreateLoader reads the field, so the loader must be restarted after it changes.
		// Example: created for user "a", resumed after a switch to "b": the field becomes "b" and
		// the new loader queries for "b".
		String localUserName = MyApplication.getInstance().getLocalUserName();
		if(!(this.localUserName.equals(localUserName))){
			this.localUserName = localUserName;
			getLoaderManager().restartLoader(0, null, this); 
		}
		super.onResume();
	}
    
    @Override
    public void onPause() {
    	mChatListAdapter.onPause();
		super.onPause();
	}
    
	// Loader<Cursor>
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new AppChatListLoader(getActivity(), localUserName);
	}
	
	// LoaderCallbacks<Cursor>.onLoadFinished
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hands the loader's cursor to the adapter so the list redraws from it.
		mChatListAdapter.changeCursor(data);
		
	}
	
	// LoaderCallbacks<Cursor>.onLoaderReset
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's cursor because the loader's data is no longer available after a
		// reset.
		mChatListAdapter.changeCursor((Cursor) null);
		
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(TAG, "onCreateContextMenu()");
		getActivity().getMenuInflater().inflate(
				R.menu.activity_app_chat_list_context_menu, menu);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG, "onContextItemSelected()");
		// Context item selections reach every fragment in the activity. The group check lets items
		// from other menus fall through to super.
		if (item.getGroupId() == R.id.context_menu_app_chat) {
			Log.d(TAG, "onContextItemSelected()");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// getItem returns the cursor moved to info.position, which readEntity turns into a
			// Message.
			Cursor cursor = (Cursor) mChatListAdapter.getItem(info.position);
			Message message = mChatListAdapter.readEntity(cursor);
			if (R.id.delete_app_chat == item.getItemId()) {
				String extRemoteUserName = message.getExtRemoteUserName();
				// Only the database is changed here; the adapter is not touched directly.
				DBManager.getInstance(getActivity()).deleteChat(localUserName, extRemoteUserName);
				
				return true;
			}
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onTagChanged() {
		Log.d(TAG, "onTagChanged()");
		// The null guard lets this callback arrive before the adapter bean is injected.
		if (mChatListAdapter != null) {
			mChatListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFragmentHide() {
		Log.d(TAG, "onFragmentHide()");
	}

}
