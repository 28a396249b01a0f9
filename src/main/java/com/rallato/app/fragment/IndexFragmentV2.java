/*
 * Home tab backed by a web view that loads home/index.html from the offline resource directory
 * given by YopRuntimeUtils. If that file is missing or empty, it loads home/index_orig.html
 * instead and clears the stored indexVersion preference, which the log ties to requesting
 * index.html again at next login. initWebView is called in either case.
 */
package com.rallato.app.fragment;

import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.LaunchPrefs_;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 主页Fragment，界面视图通过HTML展示
 */
@EFragment(R.layout.fragment_webview)
public class IndexFragmentV2 extends BaseWebviewFragment {

    @AfterViews
    void afterViews() {
        tabIndex = MainActivityV2.TAB_INDEX_HOME;
        url = "file:///" + YopRuntimeUtils.offResWebPath() + "/home/index.html";
        File h5IndexHtml = new File(YopRuntimeUtils.offResWebPath() + "/home/index.html");
        // True for a missing file or a zero-byte file; a file with any content takes the else
        // branch and keeps the first url.
        if (!h5IndexHtml.exists() || h5IndexHtml.exists() && h5IndexHtml.length() == 0) {
            //index.html 缺失或为空：改为加载 index_orig.html，并清空 indexVersion
            LogUtils.showI("【2020-3-12】index.html丢失，尝试加载index_org.html");
            url = "file:///" + YopRuntimeUtils.offResWebPath() + "/home/index_orig.html";
            LaunchPrefs_ launchPrefs = new LaunchPrefs_(getActivity());
            LogUtils.showI("【2020-3-12】indexVersion置空，下次登录时重新请求index.html");
            launchPrefs.indexVersion().put("");
        }
        else {
            LogUtils.showI("【2020-3-12】index.html存在，正常加载");
        }
        initWebView();
    }
}
