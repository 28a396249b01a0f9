/*
 * Screen for one MyPreview. It shows the name and size and loads the preview page in a WebView
 * with the login token and uid cookies. A button either downloads downloadUrl or opens the file
 * already there. afterViews fixes docFile from the download directory and getFileName, so the
 * button text, the click handler and openFile all use one path. Progress arrives as Messages on a
 * Handler made for each download.
 */
package com.rallato.app.custom.model;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.H5NewActivityBaseV3;
import com.rallato.app.custom.domain.MyPreview;
import com.rallato.app.custom.utils.DownloadUtils;
import com.rallato.app.custom.utils.FileProvider7;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 文档预览：isPreview时在网页中显示url，可下载downloadUrl到下载目录并用其他应用打开
 */
@EActivity(R.layout.activity_document_view_v2)
public class DocumentViewActivityV2 extends BaseActivity {

	@Extra
	MyPreview myPreview;

	@ViewById
	WebView webView;
	@ViewById
	TextView txtDocName;
	@ViewById
	TextView txtDocSize;
	@ViewById
	ProgressBar pgbDownload;
	@ViewById
	Button btnDownload;

	private File docFile;

	@AfterViews
	void afterViews() {
		// Falls back to a fixed title when the document name is missing.
		initTitle(isNotNil(myPreview.getDocName()) ? myPreview.getDocName() : "文件预览");
		txtDocName.setText(myPreview.getDocName());
		txtDocSize.setText(myPreview.getSize());

		// Both the preview flag and a url are needed. Otherwise the WebView is hidden.
		if (myPreview.isIsPreview() && isNotNil(myPreview.getUrl())) {
			// 带登录cookie打开预览页面
			BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookies are set for the url before loadUrl, so the first request carries them as
			// name=value pairs.
			cookieManager.setCookie(myPreview.getUrl(), H5NewActivityBaseV3.COOKIE_TOKEN + "=" + baseRequest.Token);
			cookieManager.setCookie(myPreview.getUrl(), H5NewActivityBaseV3.COOKIE_UID + "=" + baseRequest.Uid);
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link navigation inside this WebView.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(myPreview.getUrl());
		} else {
			webView.setVisibility(View.GONE);
		}

		if (isNotNil(myPreview.getDownloadUrl())) {
			// The path is joined as plain text, so the directory constant must end with a
			// separator.
			docFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR + getFileName());
			// An existing file turns the button into 打开 (open), and a click opens it with no
			// download.
			btnDownload.setText(docFile.exists() ? "打开" : "下载");
		} else {
			// Without a downloadUrl the button is hidden and docFile stays null.
			btnDownload.setVisibility(View.GONE);
		}
	}

	private String getFileName() {
		if (isNotNil(myPreview.getDocName())) {
			return myPreview.getDocName();
		}
		String url = myPreview.getDownloadUrl();
		// The part after the last slash: a/b/report.pdf gives report.pdf. A url with no slash is
		// used whole.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Click(R.id.btnDownload)
	void onBtnDownloadClicked(View view) {
		// Checked again at click time, so a file that was finished earlier opens directly.
		if (docFile.exists()) {
			openFile();
			return;
		}
		// Disabled until the handler reports success or failure, so only one download runs at a
		// time.
		btnDownload.setEnabled(false);
		pgbDownload.setVisibility(View.VISIBLE);
		// Made on the main thread, so handleMessage runs there and can update the views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 文件大小
					case 0:
						// msg.obj carries the MyPreview whose fileSize sets the bar's maximum.
						pgbDownload.setMax(((MyPreview) msg.obj).fileSize);
						break;
					// 下载进度
					case DownloadUtils.DOWNLOAD_COMPLETE:
						pgbDownload.setProgress(((MyPreview) msg.obj).downloadSize);
						break;
					// 下载结束
					case DownloadUtils.DOWNLOAD_FINISHED:
						btnDownload.setEnabled(true);
						btnDownload.setText("打开");
						openFile();
						break;
					// Failure enables the button again, keeps its 下载 text and hides the bar, so
					// the user can retry.
					case -1:
						btnDownload.setEnabled(true);
						pgbDownload.setVisibility(View.GONE);
						showToast("下载失败");
						break;
				}
			}
		};
		// The same name used to build docFile is passed, so the download and openFile point at one
		// file.
		DownloadUtils.getInstance(this).download(myPreview, getFileName(), handler);
	}

	private void openFile() {
		String name = docFile.getName();
		// The extension is the text after the last dot, lowercased: Report.PDF gives pdf. A name
		// with no dot is looked up whole, which usually finds no type.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FileProvider7.setIntentDataAndType(this, intent, type != null ? type : "*/*", docFile, false);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast("没有可以打开该文件的应用");
		}
	}
}
