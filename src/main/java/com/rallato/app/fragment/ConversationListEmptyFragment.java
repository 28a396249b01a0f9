/*
 * Message-list fragment that always shows the empty state: once views are bound, it hides the
 * conversation ListView and makes the empty-conversation layout visible.
 */
package com.rallato.app.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallato.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 消息列表Fragment，界面包括“消息列表空界面”
 */
@EFragment(R.layout.fragment_conv_list)
public class ConversationListEmptyFragment extends BaseFragment {
	@ViewById(R.id.conv_list_view)
	ListView lsvConv;
	@ViewById(R.id.null_conversation)
	RelativeLayout rltNull;

	@AfterViews
	void afterViews() {
		lsvConv.setVisibility(View.GONE);
		rltNull.setVisibility(View.VISIBLE);
	}

}
