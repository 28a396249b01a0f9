/*
 * Shows the personal web page and, once the views are ready, asks the server whether a newer app
 * version exists. The check runs on a background thread, posts the device's base request with the
 * version code and name, and hands the parsed response, or null, to afterCheckUpdate on the UI
 * thread. isAutoUpdate starts true, so the first automatic check shows no progress dialog, no "up
 * to date" toast and no non-zero Ret toast. Every outcome then clears the flag, so later checks
 * show that feedback. An offered update opens a dialog whose download callback installs the
 * package and exits the app. For a forced update, the app also exits if the download fails or the
 * dialog is left without downloading.
 */
package com.rallato.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.DownloadUtils;
import com.rallato.app.custom.utils.FileProvider7;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Msg;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentUpdate;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_webview)
public class MeFragmentV2 extends BaseWebviewFragment implements RestErrorHandler {
	/**
	 * True only until the first check result arrives. While it is true, the dialog and most toasts
	 * are suppressed, but the generic failure toast in the background method still appears.
	 */
	boolean isAutoUpdate = true;

	@AfterViews void afterViews() {
		tabIndex = MainActivityV2.TAB_INDEX_ME;
		url = HostPath.getYopHost() + "/discovery/mine";
		initWebView();
		checkUpdate();
	}

	/**
	 * An exception leaves response null, which falls into the empty branch, so
	 * afterCheckUpdate(null) still runs and closes any progress dialog.
	 */
	@Background void checkUpdateDoInBackground() {
		String response = null;
		// Routed to the UI thread because the dialog cannot be shown from this background thread.
		checkUpdateOnPreExecute();
		try {
			// The update endpoint uses the app host and port, which differ from the web page host
			// used in afterViews.
			String url = HostPath.getHost() + ":" + HostPath.getAppPort() + "/app/client/device/checkUpdate";
			BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
			CheckUpdateRequest request = new CheckUpdateRequest();
			request.BaseRequest = baseRequest;
			request.VersionCode = Utils.getVersionCode(getActivity());
			request.VersionName = Utils.getVersionName(getActivity());
			response = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
		} catch (Exception e) {
			e.printStackTrace();
			showToast("检查应用更新失败！");
		}
		if (!TextUtils.isEmpty(response)) {
			CheckUpdateResponse r = Utils.readValue(response, CheckUpdateResponse.class);
			afterCheckUpdate(r);
		} else {
			showToast("检查应用更新失败！");
			afterCheckUpdate(null);
		}
	}

	@UiThread void checkUpdateOnPreExecute() {
		if (!isAutoUpdate) {
			showProgressDialog("提示", "检查更新");
		}
	}

	/**
	 * Always dismisses the dialog first. Every later branch returns with isAutoUpdate set to
	 * false.
	 */
	@UiThread void afterCheckUpdate(CheckUpdateResponse response) {
		LogUtils.showI("checkUpdateOnPostExecute() response:" + response);
		dismissProgressDialog();
		if (response == null) {
			isAutoUpdate = false;
			return;
		}
		// Ret 0 means success; any other value is treated as a failed check.
		if (response.BaseResponse.Ret.intValue() != 0) {
			if (!isAutoUpdate) {
				showToast("检查更新失败");
			}
			isAutoUpdate = false;
			return;
		}
		if (response.isUpdate) {
			showUpdateAlert(response.Msg);
			isAutoUpdate = false;
			return;
		} else {
			if (!isAutoUpdate) {
				showToast("您已经是最新版本！");
			}
			isAutoUpdate = false;
			return;
		}
	}

	@Override
	@UiThread public void onRestClientExceptionThrown(RestClientException e) {
		dismissProgressDialog();
		if (!isAutoUpdate) {
			Toast.makeText(getActivity(), "未连接到网络，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void showUpdateAlert(Msg msg) {
		// forced decides both whether a Cancel button exists and whether leaving the dialog exits
		// the app.
		final ObjectContentUpdate oc = (ObjectContentUpdate) msg.getObjectContentAsObjectContent();
		final boolean forced = oc.forced;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("更新").setMessage(msg.Content);
		if (!forced) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		builder.setPositiveButton("下载安装", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// Set before the dialog closes, so the dismiss listener, which runs after this
				// click, does not exit the app.
				isDoUpdate = true;
				Handler handler = new Handler() {
					@Override public void handleMessage(Message msg) {
						// what 1 carries the downloaded path in obj and triggers the install. what
						// -1 exits only for forced updates, and other codes are ignored.
						switch (msg.what) {
							case 1:
								String filePath = msg.obj.toString();
								installApk(getActivity(), new File(filePath));
								MyApplication.getInstance().exitApp(false);
								break;
							case -1:
								if (forced) {
									MyApplication.getInstance().exitApp(false);
								}
								break;
						}
					}
				};
				DownloadUtils dlUtils = DownloadUtils.getInstance(getActivity());
				dlUtils.downloadByProgress(oc.url, oc.fileName, handler);
			}
		});
		// Runs on every dismissal. With a forced update there is no Cancel and outside taps are
		// off, so the back key without a download leads to exit.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				if (forced && !isDoUpdate) {
					MyApplication.getInstance().exitApp(false);
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Lets the dismiss listener tell a started download apart from simply leaving the dialog.
	 */
	private boolean isDoUpdate = false;

	public void checkUpdate() {
		// The background check runs only when OOUtils.im() returns false.
		boolean isFiggerEnabled = OOUtils.im();
		if (!isFiggerEnabled) {
			checkUpdateDoInBackground();
		}
	}

	private void installApk(Context context, File file) {
		// Opens the package installer on the file through an ACTION_VIEW intent; FileProvider7
		// sets the data and the package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FileProvider7.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", file, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
