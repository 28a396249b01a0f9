/*
 * Base for the message-page web fragments: its WebViewClient subclass, when a page finishes
 * loading, clears isFirstLoad and asks the chat list singleton to clear the current tab badge.
 */
package com.rallato.app.fragment;

import android.webkit.WebView;

import com.rallato.app.custom.utils.LogUtils;

import org.androidannotations.annotations.EFragment;

/**
 * 企信消息页（动态、提醒、系统）的基类：H5页面加载完成后清除所在tab的badge
 */
@EFragment
public class ChatMsgBaseFragment extends BaseWebviewFragment {

	/**
	 * 页面加载完成：标记已加载（之后可reload），并清除当前消息tab的badge
	 */
	protected class MyWebViewClientForRefreshBadge extends MyWebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isFirstLoad = false;
			LogUtils.showI("企信===消息页加载完成，清除badge：" + url);
			// The badge clear is skipped while no chat list instance exists.
			if (ChatListFragmentV3.getInstance() != null) {
				ChatListFragmentV3.getInstance().clearTabBadge();
			}
		}
	}
}
