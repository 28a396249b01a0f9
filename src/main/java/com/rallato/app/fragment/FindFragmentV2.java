/*
 * Discovery tab backed by a web view: after views are bound, it sets the tab index and points url
 * at the discovery index path on the host from HostPath before calling initWebView.
 */
package com.rallato.app.fragment;

import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.conf.option.HostPath;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 发现Fragment，界面视图通过HTML展示
 */
@EFragment(R.layout.fragment_webview)
public class FindFragmentV2 extends BaseWebviewFragment {
    public static boolean needRefresh = false;

    @AfterViews
    void afterViews() {
        tabIndex = MainActivityV2.TAB_INDEX_FIND;
        String url_orig = HostPath.getYopHost() + "/discovery/index";
        url = url_orig;

        initWebView();
    }
}
