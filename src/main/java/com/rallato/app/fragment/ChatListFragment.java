/*
 * Shows the local user's chat list without app chats, loaded by ChatListWithoutAppLoader and bound
 * to ChatListAdapter. An adapter observer switches between the list and a no-message tips layout
 * whenever the data changes. Tapping a row opens ChatActivity_, and a long-press context menu
 * deletes a chat from the database. On resume, a changed local user name restarts the loader. Tag
 * and avatar refresh callbacks redraw the rows with the current cursor.
 */
package com.rallato.app.fragment;

import android.database.Cursor;
import android.database.DataSetObserver;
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
import android.widget.RelativeLayout;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ChatActivity_;
import com.rallato.app.adapter.ChatListAdapter;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.db.DBManager;
import com.rallato.app.db.Message;
import com.rallato.app.listener.OnMainFragmentAvataRefreshListener;
import com.rallato.app.listener.OnMainFragmentHideListener;
import com.rallato.app.loader.ChatListWithoutAppLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_chat_list)
public class ChatListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,IMainFragment,OnMainFragmentHideListener,OnMainFragmentAvataRefreshListener{
	
	private static final String TAG = "ChatListFragment";
	
	@ViewById(android.R.id.list)
	ListView mListView;
	
	@ViewById
	RelativeLayout rltAppNoMsgTips;
	
	@Bean
	ChatListAdapter mChatListAdapter;
	
	@FragmentArg
	String localUserName;
	
    public ChatListFragment() {
    }
    
    @AfterViews
    void afterViews() {
        // Registering makes a long-press on a row call onCreateContextMenu.
        registerForContextMenu(mListView);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mChatListAdapter);
        // 没有消息时显示提示布局
        mChatListAdapter.registerDataSetObserver(new DataSetObserver() {
        	@Override
        	public void onChanged() {
        		LogUtils.showI("mChatListAdapter.getCount():" + mChatListAdapter.getCount());
        		if (mChatListAdapter.getCount() > 0) {
        			mListView.setVisibility(View.VISIBLE);
        			rltAppNoMsgTips.setVisibility(View.GONE);
        		} else {
        			mListView.setVisibility(View.GONE);
        			rltAppNoMsgTips.setVisibility(View.VISIBLE);
        		}
        	}
        	@Override
        	public void onInvalidated() {
        	}
        });
        // Loader id 0 must match the id that onResume passes to restartLoader.
        getLoaderManager().initLoader(0, null, this);
    }
    
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
	public void onResume() {
		String localUserName = MyApplication.getInstance().getLocalUserName();
		// equals is called on the field, so localUserName must be non-null here. A changed name
		// restarts loader 0 so onCreateLoader queries for the new user.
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
		// The loader captures localUserName when it is created, so changing the field alone does
		// not reload the list.
		return new ChatListWithoutAppLoader(getActivity(), localUserName);
	}
	
	// LoaderCallbacks<Cursor>.onLoadFinished
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each new cursor also fires the observer registered in afterViews.
		mChatListAdapter.changeCursor(data);
		
	}
	
	// LoaderCallbacks<Cursor>.onLoaderReset
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mChatListAdapter.changeCursor((Cursor) null);
		
	}

    @ItemClick(android.R.id.list)
    void onItemClick(Cursor cursor){
        Message message = mChatListAdapter.readEntity(cursor);
        ChatActivity_
            .intent(getActivity())
            .localUserName(message.getExtLocalUserName())
            .remoteUserName(message.getExtRemoteUserName())
            .remoteDisplayName(message.getExtRemoteDisplayName())
            .start();
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(TAG, "onCreateContextMenu()");
		getActivity().getMenuInflater().inflate(
				R.menu.activity_chat_list_context_menu, menu);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG, "onContextItemSelected()");
		// Context item selections reach every fragment in the activity. Checking the group id
		// leaves other fragments' items to super.
		if (item.getGroupId() == R.id.context_menu_chat) {
			Log.d(TAG, "onContextItemSelected()");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Cursor cursor = (Cursor) mChatListAdapter.getItem(info.position);
			Message message = mChatListAdapter.readEntity(cursor);
			if (R.id.delete_chat == item.getItemId()) {
				String extRemoteUserName = message.getExtRemoteUserName();
				// Deletes in the database only; the adapter is not touched here.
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

	@Override
	public void onMainFragmentAvataRefresh() {
Log.w("cccc"+"chatlist","cccc"+"chatlistcccc"+"chatlistcccc"+"chatlistcccc"+"chatlistcccc"+"chatlist");		
		// Redraws rows with the same cursor so refreshed avatars show. It also re-runs the
		// empty-list check in the observer.
		mChatListAdapter.notifyDataSetChanged();
	}

}
