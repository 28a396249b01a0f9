/*
 * Loads the activity-trend message page into the inherited web view, using an address built from
 * the cached uid and token once the views exist. reload lets other code load that address again.
 */
package com.rallato.app.fragment;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_webview)
public class ChatMsgDynamicFragment extends ChatMsgBaseFragment {

	@AfterViews
	void afterViews() {
		LogUtils.showI("企信===动态消息afterViews()");
		BaseRequest br = CacheUtils.getBaseRequest(MyApplication.getInstance());
		url = HostPath.getYopHost() + "/activityCenter/msgTrends?uid=" + br.Uid + "&token=" + br.Token; 
		
		initWebView(new MyWebViewClientForRefreshBadge(), null);

	}
	
	/**
	 * 供外部调用刷新页面
	 */
	public void reload() {
		LogUtils.showI("企信===动态消息WebView.reload()");
		// Loading the stored url, rather than the current page, brings the view back to the start
		// page after any in-page navigation.
		webView.loadUrl(url);
	}
	
}
