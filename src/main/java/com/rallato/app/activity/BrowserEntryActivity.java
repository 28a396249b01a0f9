/*
 * Handles a launch from a web link: when the intent carries a URI, it reads the pid query
 * parameter and shows it in an alert, or a failure text when pid is missing; lifecycle calls are
 * logged.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rallato.app.R;
import com.rallato.app.custom.utils.LogUtils;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_blank)
public class BrowserEntryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.showI("BrowserEntryActivity===onCreate()");
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			String pid = uri.getQueryParameter("pid");
			if (isNotNil(pid)) {
				showAlert("从浏览器唤起", pid);
			} else {
				showAlert("从浏览器唤起", "获取参数失败");
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.showI("BrowserEntryActivity===onResume()");
	}

}
