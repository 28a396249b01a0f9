/*
 * Lets a user pick the server address the app uses, then restarts through SplashActivity. Start
 * validates the entered IP and port and saves them as both the saved and the current pair. Default
 * blanks only the current pair. Release sets a fixed pair. Clear cache deletes the offline
 * directory on a worker thread and reports back through a Handler.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.app.R;
import com.rallato.app.conf.option.YopOptions;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.preference.DebugPrefs_;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_change_debug_ip)
public class ChangeDebugIpActivity extends BaseActivity {

	@Pref
	DebugPrefs_ debugPrefs;

	@ViewById
	TextView edtDebugIp;
	@ViewById
	TextView edtDebugPort;
	@ViewById
	Button btnDebugDefault;

	@AfterViews
	void afterViews() {
		initTitle("更改调试地址");

		// The fields are prefilled from the saved pair, not the current one, so after Default the
		// last entered address still shows.
		String ip = debugPrefs.ip().get();
		String port = debugPrefs.port().get();
		if (isNotNil(ip)) {
			edtDebugIp.setText(ip);
		}
		if (isNotNil(port)) {
			edtDebugPort.setText(port);
		}

	}

	@Click(R.id.btnDebugStart)
	void onBtnDebugStartClicked(View v) {
		String ip = getText(edtDebugIp);
		String port = getText(edtDebugPort);

		if (!isNotNil(ip)) {
			showToast("请填写调试IP地址");
		} else if (!CommonMethod.regexMatches(ip,
				"\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")) {
			showToast("请填写合法的IP地址");
		} else if (!isNotNil(port)) {
			showToast("请填写调试端口号");
		} else if (!CommonMethod.regexMatches(port, "^([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$")) {
			showToast("请填写合法的端口号");
		} else {
			debugPrefs.ip().put(ip);
			debugPrefs.port().put(port);
			debugPrefs.currentIp().put(ip);
			debugPrefs.currentPort().put(port);
			showToast("调试地址保存成功", Toast.LENGTH_LONG);
			// Starting SplashActivity and finishing reruns the launch flow with the new address.
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}

	@Click(R.id.btnDebugDefault)
	void onBtnDebugDefaultClicked(View v) {
		// Only the current pair is blanked; the saved pair stays for prefilling.
		debugPrefs.currentIp().put("");
		debugPrefs.currentPort().put("");
		showToast("调试地址已恢复为仿真环境", Toast.LENGTH_LONG);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	@Click(R.id.btnEnterRelease)
	void onBtnEnterReleaseClicked(View v) {
		debugPrefs.currentIp().put("203.0.113.10");
		debugPrefs.currentPort().put("80");
		showToast("调试地址已设为生产环境", Toast.LENGTH_LONG);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
	
	@Click(R.id.btnClearCache)
	void onBtnClearCacheClicked(View v) {
		// Created on the UI thread, so the toast runs there once the worker thread signals; a
		// failed delete only prints the stack trace, and no toast appears.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showToast("WebView离线缓存清除完毕");
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					
					// 彻底删除离线包目录
					YopUtils.deleteAllFilesOfDir(new File(YopOptions.CACHE_PATH));
					
					handler.sendEmptyMessage(0);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
