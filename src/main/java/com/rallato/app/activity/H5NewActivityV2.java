/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge, named by BRIDGE, through which
 * the page drives native features: title bar buttons, input and picker screens, uploads, location
 * and map, calls, SMS, contacts, business-card scanning, HTTP requests and opening other screens
 * or further copies of this activity. Bridge calls arrive as JSON strings, are posted to the UI
 * thread and parsed into CallBack or similar models. Results return to the page through callBack,
 * which builds a javascript: URL from the callback method and a merged JSON parameter. afterViews
 * starts WebViewTask, which configures settings and cookies before loading url. The static
 * navBackScript carries a script from a closing instance to whichever instance resumes next.
 * Static js, css and png files under the host prefix are downloaded into CACHE_PATH and later
 * served from disk by the request interceptors.
 */
package com.rallato.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.amap.AMapActivity_;
import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.custom.comm.okhttp.Comm;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.domain.Action;
import com.rallato.app.custom.domain.CallBack;
import com.rallato.app.custom.domain.MyAction;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.domain.MyFile;
import com.rallato.app.custom.domain.MyInput;
import com.rallato.app.custom.domain.MyLocation;
import com.rallato.app.custom.domain.MyPicker;
import com.rallato.app.custom.domain.MyPreview;
import com.rallato.app.custom.imgpick.imageloader.ImagePickerActivity_;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.custom.model.DocumentViewActivity_;
import com.rallato.app.custom.model.InputActivity_;
import com.rallato.app.custom.model.PictureViewActivity_;
import com.rallato.app.custom.model.PopupSelectItem;
import com.rallato.app.custom.model.PopupWindowPicker;
import com.rallato.app.custom.model.PopupWindowSelectBottom;
import com.rallato.app.custom.model.PopupWindowSelectTop;
import com.rallato.app.custom.utils.DataCleanManager;
import com.rallato.app.custom.utils.IDHelper;
import com.rallato.app.custom.utils.LocationUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.MD5;
import com.rallato.app.fragment.ContactListFragmentV2III;
import com.rallato.app.fragment.FindFragmentV2;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_html5_new_v2)
public class H5NewActivityV2 extends BaseCameraActivity implements BasePopupWindow.IPopupWindowController,
		RestErrorHandler, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

	

	@ViewById(R.id.webview)
	WebView webView;

	@ViewById
	CustomSwipeRefreshLayout swipeLayout;

	@Pref
	LoginPrefs_ loginPrefs;

	/**
	 * Root of the extras directory; CACHE_PATH nests the resource cache under it, and
	 * getCacheFilePath adds one subfolder per suffix.
	 */
	private static final String SDCARD = YopUtils.getExtrasDir();
	private static final String CACHE_PATH = SDCARD + "/RallaTo/WebCache/files";
	/**
	 * Prefix a resource URL must start with before it is cached or served from the cache; taken
	 * from the configured host.
	 */
	private static final String MATCH_DOMAIN = HostPath.getHost();
	/**
	 * Checked in this order by getSuffix, so a URL containing ".png" anywhere is classed as png
	 * even if it also contains ".js".
	 */
	private static final String[] MATCH_SUFFIXS = new String[] { ".png", ".js", ".css" };
	/**
	 * Name under which addJavascriptInterface exposes JavaScriptInterface to the page as a global
	 * object.
	 */
	private static final String BRIDGE = "external";
	/**
	 * Cookie names under which getBaseCookie passes the login token and uid to the page host.
	 */
	public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
	public static final String COOKIE_UID = "_APP_LOGIN_UID";
	/**
	 * When backAction equals this value, goBack closes the activity instead of running the value
	 * as script.
	 */
	private static final String ACTION_CLOSE_WEBVIEW = "CLOSE_APP";

	/**
	 * Request codes read by onActivityResult; each must differ from the others and from codes 0, 1
	 * and 2, which are handled there too.
	 */
	private static final int REQUEST_INPUT_CODE = 257;
	private static final int REQUEST_FILE_CODE = 258;
	private static final int REQUEST_IMAGES_CODE = 259;
	private static final int REQUEST_SCAN_CODE = 260;
	private static final int REQUEST_SCAN_CODE_2 = 261;
	private static final int REQUEST_GET_LOCATION = 262;

	/**
	 * Cookie list rebuilt for each load: login cookies from getBaseCookie first, then any extra
	 * params from the cookie extra.
	 */
	private List<Param> appCookie;

	/**
	 * Extra cookies supplied by the starting intent; appended after the login cookies.
	 */
	@Extra
	List<Param> cookie;

	/**
	 * True hides the title bar; callH5Activity sets it from the page's noToolbar flag and keeps
	 * true as the default.
	 */
	@Extra
	boolean noToolbar = true;

	/**
	 * Title shown once, after the first page finishes; onPageFinished then clears it so later
	 * pages show their own title.
	 */
	@Extra
	String barTitle;

	@Extra
	String url;
	
	/**
	 * Raw JSON text of the shareItem node passed on by callH5Activity.
	 */
	@Extra
	String shareItem;

	//H5返回时执行的js脚本
	public static String navBackScript = null;
	//H5下拉刷新时执行的js脚本
	private String pullToRefreshScript = null;
	//H5列表是否到达顶端
	private String isH5ScrollTop = null;
	//返回按钮点击时所执行的js脚本或者指令
	private String backAction = null;

	/**
	 * Runs after AndroidAnnotations injects the views, so webView, swipeLayout and the title bar
	 * fields are usable here.
	 */
	@AfterViews
	void afterViews() {
		// initTitle gets whether the bar should show; with noToolbar set the bar is hidden right
		// after.
		initTitle(!noToolbar);

		if (noToolbar) {
			bar.hide();
		} else {
			// The toolbar back button shares goBack with the hardware back key, so a page-set back
			// action applies to both.
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}

		// Creates the cache root that getReplaceRes reads from and saveCacheFile writes into.
		File f = new File(CACHE_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}

		//初始化下拉刷新控件
		initSwipeLayout();
		//子view是否可以继续向上滚动的回调
		swipeLayout.setCanChildScrollUpCallback(this);
		// Settings, cookies and the first loadUrl happen in WebViewTask's onPreExecute and
		// onPostExecute, both on the UI thread.
		new WebViewTask().execute();
		
		isNotNil(shareItem);

	}

	/**
	 * Same WebView setup as WebViewTask.onPostExecute, except that cookies are cleared here, the
	 * cookie extra is replaced by two fixed params, and every cookie is set for url rather than
	 * for the host.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void cookieTest() {
		WebSettings webSet = webView.getSettings();

		// 设置缓存模式
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 关闭缩放功能
		webSet.setSupportZoom(false);
		// 支持js
		webSet.setJavaScriptEnabled(true);
		// 自适应屏幕
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 应用可以有缓存
		webSet.setAppCacheEnabled(true);
		// 设置缓存路径
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSet.setAppCachePath(appCachePath);

		// 设置缓存大小
		webSet.setAppCacheMaxSize(1024 * 1024 * 8);// 8M

		// 开启DOM storage API功能
		webSet.setDomStorageEnabled(true);

		// 设置可以访问文件
		webSet.setAllowFileAccess(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		/* 这里只为测试使用 */
		// 添加一个对象, 让JS可以访问该对象的方法, 该对象中可以调用JS中的方法
		webView.addJavascriptInterface(new JavaScriptInterface(this), BRIDGE);

		appCookie = getBaseCookie();
		cookie = new ArrayList<Param>();
		cookie.add(new Param("name", "Alex"));
		cookie.add(new Param("age", "28"));
		if (cookie != null && cookie.size() > 0)
			appCookie.addAll(cookie);
		if (appCookie != null && appCookie.size() > 0) {
			CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			// Clears every stored cookie before adding the current set, so cookies of an earlier
			// login do not remain for the page.
			cookieManager.removeAllCookie();
			
			cookieManager.setAcceptCookie(true);
			for (Param param : appCookie) {
				cookieManager.setCookie(url, param.getName() + "=" + param.getValue());
				LogUtils.showI("添加cookie：" + param.getName());
			}
			CookieSyncManager.getInstance().sync();
		}

		// 打开页面
		if (isNotNil(url))
			webView.loadUrl(url);
	}

	/**
	 * Builds the two login cookies from the cached BaseRequest; each call returns a new list, so
	 * callers may append to it.
	 */
	private List<Param> getBaseCookie() {
		List<Param> cookie = new ArrayList<Param>();
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
		cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
		return cookie;
	}

	/**
	 * Called at each page start to reset the bar to a bare back button with an empty title, so
	 * buttons set by the previous page do not carry over; does nothing while the bar is hidden.
	 */
	private void initH5DefaultTitleBar() {
		if (bar.isShowing()) {
			btnBack.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.GONE);
			// 关闭
			btnClose.setVisibility(View.GONE);
			// 标题
			txtTitle.setText("");
			// 箭头
			imgTitle.setVisibility(View.GONE);
			lltTitle.setClickable(false);

			// 右按钮
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Bridge object registered under BRIDGE. WebView calls its annotated methods on a background
	 * thread, so most of them post their work to webView to reach views on the UI thread; each
	 * passes the page's JSON string on unparsed to a method of the activity.
	 */
	final class JavaScriptInterface {

		Context mContext;

		public JavaScriptInterface(Context context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void changeTitleText(final String title) {
			LogUtils.showI("changeTitleText():" + title);
			webView.post(new Runnable() {
				@Override
				public void run() {
					setActionTitle(title);
				}
			});
		}

		@JavascriptInterface
		public void changeTitleRight(final String jsonParam) {
			LogUtils.showI("changeTitleRight():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					changeTitleBar(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void callInput(final String jsonParam) {
			LogUtils.showI("callInput():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showEdit(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void callPicker(final String jsonParam) {
			LogUtils.showI("callPicker():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showPicker(jsonParam);
				}
			});
		}

		/**
		 * Closes without a script; the one-argument form below also leaves a script for the
		 * instance underneath.
		 */
		@JavascriptInterface
		public void navBack() {
			finish();
		}
		
		@JavascriptInterface
		public void navBack(String javascript){
			LogUtils.showI("navBack():"+javascript);
			// Stored in the static field before finishing, so the instance that resumes next runs
			// it in onResume.
			navBackScript = javascript;
			finish();
		}

		/**
		 * 上传照片或者文件
		 * 
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void callUpload(final String jsonParam) {
			LogUtils.showI("callUpload():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// true adds the file row to the default menu.
					showUploadMenu(jsonParam, true);
				}
			});
		}

		/**
		 * 拍照或者选择照片
		 * 
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void uploadPicture(final String jsonParam) {
			LogUtils.showI("uploadPicture():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// false limits the default menu to camera and gallery.
					showUploadMenu(jsonParam, false);
				}
			});
		}

		@JavascriptInterface
		public void callPreview(final String jsonParam) {
			LogUtils.showI("callPreview():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showPreview(jsonParam);
				}
			});
		}

		/**
		 * 获取当前位置
		 * 
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void getLocation(final String jsonParam) {
			LogUtils.showI("getLocation():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					getCurrentLocation(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openMap(final String jsonParam) {
			LogUtils.showI("openMap():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {

					// Opens the map screen; getCurrentLocationInfo accepts two JSON forms.
					getCurrentLocationInfo(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openWin(final String jsonParam) {
			LogUtils.showI("openWin():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Resolves to the private startActivity(String) overload, not Android's
					// startActivity(Intent).
					startActivity(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openH5(final String jsonParam) {
			LogUtils.showI("openH5():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callH5Activity(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void makeCall(final String phoneNumber) {
			LogUtils.showI("makeCall():" + phoneNumber);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callUp(phoneNumber);
				}
			});
		}

		@JavascriptInterface
		public void sendSms(final String phoneNumber) {
			LogUtils.showI("sendSms():" + phoneNumber);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Opens the SMS composer with an empty body.
					sendMessage(phoneNumber, "");
				}
			});
		}

		@JavascriptInterface
		public void addContact(final String jsonParam) {
			LogUtils.showI("addContact():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					addPhoneContact(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setToolBarItems(final String jsonParam) {
			LogUtils.showI("setToolBarItems():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					initTitleBar(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void sendRequest(final String jsonParam) {
			LogUtils.showI("sendRequest():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callRequest(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setToolbarHidden(final boolean isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the other bar setters this one receives a real boolean from the page.
					if (isHidden) {
						bar.hide();
					} else {
						bar.show();
					}
				}
			});
		}

		/**
		 * 扫描名片
		 * 
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void scanCard(final String jsonParam) {
			LogUtils.showI("scanCard():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					scanCardNtv(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setStar(final String jsonParam) {
			LogUtils.showI("setStar():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					setContactStar(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void baseRequest(final String jsonParam) {
			LogUtils.showI("baseRequest():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					getBaseRequest(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setHeader(String javascript) {
			LogUtils.showI("setHeader():" + javascript);
			// Runs on the bridge thread and re-registers the refresh listener; the listener reads
			// pullToRefreshScript only when the user pulls.
			pullToRefreshScript = javascript;
			// 重新设置下拉刷新控件
			initSwipeLayout();
		}
		
		@JavascriptInterface
		public void setScrollTop(String isTop) {
			LogUtils.showI("setScrollTop():" + isTop);
			// Stored as text; canSwipeRefreshChildScrollUp parses it with Boolean.parseBoolean, so
			// only "true" in any case counts as at top.
			isH5ScrollTop = isTop;
		}
		
		@JavascriptInterface
		public void clearCaches(){
			LogUtils.showI("clearCaches()");
			
			// The toast is shown through this Handler only after the resource cache step succeeds.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					showToast("缓存清除完毕");
				}
			};
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// A failure here is only logged; the resource cache below is still
						// cleared.
						DataCleanManager.clearAllCache(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						YopUtils.deleteAllFilesOfDir(new File(CACHE_PATH));
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}).start();
		}

		/********************** btn ************************/

		@JavascriptInterface
		public void setBackButtonHidden(final String isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setBackButtonHidden():" + isHidden);

					// The bar setters take strings; setBtnHidden hides only on "true".
					setBtnHidden(btnBack, isHidden);

				}
			});
		}

		@JavascriptInterface
		public void setBackButtonTitle(final String txtName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setBackButtonTitle():" + txtName);
					setBtnText(txtBack, txtName);
				}
			});
		}

		@JavascriptInterface
		public void setBackButtonImage(final String imgName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setBackButtonImage():" + imgName);
					setBtnImg(imgBack, imgName);
				}
			});
		}

		@JavascriptInterface
		public void setBackButtonCallback(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setBackButtonCallback():" + jsonParam);

					// Replaces the back button's listener, so a tap no longer calls goBack once a
					// page callback is set.
					setBtnCallback(btnBack, jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setLeftButtonHidden(final String isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setLeftButtonHidden():" + isHidden);

					setBtnHidden(btnLeft, isHidden);
				}
			});
		}

		@JavascriptInterface
		public void setLeftButtonTitle(final String txtName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setLeftButtonTitle():" + txtName);

					setBtnText(txtLeft, txtName);
				}
			});
		}

		@JavascriptInterface
		public void setLeftButtonImage(final String imgName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setLeftButtonImage():" + imgName);
					setBtnImg(imgLeft, imgName);
				}
			});
		}

		@JavascriptInterface
		public void setLeftButtonCallback(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setLeftButtonCallback():" + jsonParam);

					setBtnCallback(btnLeft, jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setRightButtonHidden(final String isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setRightButtonHidden():" + isHidden);

					setBtnHidden(btnRight, isHidden);
				}
			});
		}

		@JavascriptInterface
		public void setRightButtonTitle(final String txtName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setRightButtonTitle():" + txtName);

					setBtnText(txtRight, txtName);
				}
			});
		}

		@JavascriptInterface
		public void setRightButtonImage(final String imgName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setRightButtonImage():" + imgName);

					setBtnImg(imgRight, imgName);
				}
			});
		}

		@JavascriptInterface
		public void setRightButtonCallback(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setRightButtonCallback():" + jsonParam);

					setBtnCallback(btnRight, jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setMoreButtonHidden(final String isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setMoreButtonHidden():" + isHidden);

					setBtnHidden(btnMore, isHidden);
				}
			});
		}

		@JavascriptInterface
		public void setMoreButtonTitle(final String txtName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setMoreButtonTitle():" + txtName);

					setBtnText(txtMore, txtName);
				}
			});
		}

		@JavascriptInterface
		public void setMoreButtonImage(final String imgName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setMoreButtonImage():" + imgName);

					setBtnImg(imgMore, imgName);
				}
			});
		}

		@JavascriptInterface
		public void setMoreButtonCallback(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setMoreButtonCallback():" + jsonParam);

					setBtnCallback(btnMore, jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setTitleButtonHidden(final String isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setTitleButtonHidden():" + isHidden);

					// The middle title group is shown or hidden as one view.
					setBtnHidden(lltTitle, isHidden);
				}
			});
		}

		@JavascriptInterface
		public void seTitleButtonTitle(final String txtName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("seTitleButtonTitle():" + txtName);

					setBtnText(txtTitle, txtName);
				}
			});
		}

		@JavascriptInterface
		public void setTitleButtonAccessoryStatus(final String imgName) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setTitleButtonAccessoryStatus():" + imgName);

					setBtnImg(imgTitle, imgName);
				}
			});
		}

		@JavascriptInterface
		public void setTitleButtonCallback(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.showI("setTitleButtonCallback():" + jsonParam);

					setBtnCallback(lltTitle, jsonParam);
				}
			});
		}

	}

	/**
	 * Most recently shown popup; item listeners dismiss through this field, so each new popup
	 * replaces the reference.
	 */
	private BasePopupWindow mPopupWindow;

	/**
	 * 回调js方法，不带附加参数
	 * 
	 * @param callBack
	 */
	private void callBack(CallBack callBack) {
		// Delegates with no extra params, so the page receives only its own param.
		callBack(callBack, null);
	}

	/**
	 * 回调js方法，附加参数合并到回调原有参数中
	 * 
	 * @param callBack
	 * @param plusParam
	 */
	private void callBack(CallBack callBack, HashMap<String, Object> plusParam) {
		// A null callback, for example a missing onSuccess in setContactStar, is silently ignored.
		if (callBack == null)
			return;

		ObjectMapper objectMapper = new ObjectMapper();
		String param = "";
		HashMap<String, Object> paramMap = null;
		try {
			// Round-trips the param through JSON to get a mutable HashMap, whatever type getParam
			// holds.
			if (callBack.getParam() != null && isNotNil(callBack.getParam().toString())) {
				paramMap = objectMapper.readValue(objectMapper.writeValueAsString(callBack.getParam()), HashMap.class);
			}
			if (paramMap == null)
				paramMap = new HashMap<String, Object>();
			// Extra keys overwrite param keys of the same name; param {"id":5} plus
			// {"state":"success"} gives {"id":5,"state":"success"} in HashMap order.
			if (plusParam != null)
				paramMap.putAll(plusParam);
			param = objectMapper.writeValueAsString(paramMap);
		} catch (Exception e) {
			// If serialization fails, the raw param text is sent and plusParam is dropped.
			if (callBack.getParam() != null)
				param = callBack.getParam().toString();
		}
		// 转义后放入js单引号字符串中
		param = param.replace("\\", "\\\\").replace("'", "\\'");
		LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
		// The call runs through loadUrl, e.g. javascript:done('{"state":"success"}'); evaluated in
		// the page.
		webView.loadUrl("javascript:" + callBack.getMethod() + "('" + param + "');");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 菜单项对应的回调
		Action action = actionMap.get("MENU_ID_" + item.getItemId());
		// Menu items map to actions under the key MENU_ID_ plus the item id; the default handling
		// still runs afterwards.
		if (action != null)
			callBack(action.getCallback());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 调用app内嵌的控件业务
	 * 
	 * @param myControl
	 * @param plusParam
	 */
	@Override
	public void returnFront(MyControl myControl, HashMap<String, Object> plusParam) {
		// Popup controllers report a chosen value here, and it is merged into the control's own
		// callback.
		callBack(myControl.getCallback(), plusParam);
	}

	@Override
	public void setTitleImg(int resid) {
		// Used by setTitleOnClickActions to flip the middle title arrow up and down.
		imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(resid)));

	}

	/**
	 * 标题栏右按钮业务
	 * 
	 * @param jsonParam
	 */
	private void changeTitleBar(String jsonParam) {
		// Clears both views of the more button first, so only the one chosen below shows.
		txtMore.setVisibility(View.GONE);
		imgMore.setVisibility(View.GONE);

		if (!isNotNil(jsonParam)) {
			menuR = 0;
		} else {

			ObjectMapper objectMapper = new ObjectMapper();
			// Reset before parsing, so a failed parse leaves no earlier action in place.
			myAction = null;
			try {
				myAction = objectMapper.readValue(jsonParam, MyAction.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (myAction != null) {
				if ("btn".equals(myAction.getType())) {
					// The button type uses only the first action.
					final Action action = myAction.getActions().get(0);
					// Text wins over icon; the icon is used only when text is empty.
					if (isNotNil(action.getText())) {
						menuR = 0;
						btnMore.setVisibility(View.VISIBLE);
						txtMore.setVisibility(View.VISIBLE);
						txtMore.setText(action.getText());
						btnMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								callBack(action.getCallback());
							}
						});
					} else {
						menuR = 0;
						btnMore.setVisibility(View.VISIBLE);
						imgMore.setVisibility(View.VISIBLE);
						// Icon names resolve through IDHelper to drawable resources; without a
						// name a default add icon is shown.
						if (isNotNil(action.getIcon()))
							imgMore.setImageDrawable(getStateBg(getResources().getDrawable(
									IDHelper.getDrawable(getApplicationContext(), action.getIcon()))));
						else
							imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.app_panel_add_icon)));
						btnMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								callBack(action.getCallback());
							}
						});
					}
				} else if ("mnu".equals(myAction.getType())) {
					// The menu type puts every action into actionList for the options menu instead
					// of showing the more button.
					menuR = -1;

					actionList.clear();
					actionList.addAll(myAction.getActions());
				}
			}
		}
		// Asks the window to rebuild the options menu, so the new menuR and actionList take
		// effect.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * 打开输入界面
	 * 
	 * @param jsonParam
	 */
	private void showEdit(String jsonParam) {
		// InputActivity returns through REQUEST_INPUT_CODE with a MyControl and the typed text,
		// which onActivityResult merges as "value".
		if (isNotNil(jsonParam)) {
			ObjectMapper objectMapper = new ObjectMapper();
			MyInput edit = null;
			try {
				edit = objectMapper.readValue(jsonParam, MyInput.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (edit != null) {
				LogUtils.showI("edit.type=" + edit.getType());
				LogUtils.showI("edit.hint=" + edit.getHint());
				LogUtils.showI("edit.value=" + edit.getValue());
				LogUtils.showI("edit.size=" + edit.getSize());
				LogUtils.showI("edit.regex=" + edit.getRegex());
				LogUtils.showI("edit.text=" + edit.getText());
				LogUtils.showI("edit.callback.method=" + edit.getCallback().getMethod());
				LogUtils.showI("edit.callback.param=" + edit.getCallback().getParam());

				InputActivity_.intent(this).input(edit).startForResult(REQUEST_INPUT_CODE);
			}
		}
	}

	/**
	 * 底部弹出层，时间或号码选择器
	 * 
	 * @param jsonParam
	 */
	private void showPicker(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper objectMapper = new ObjectMapper();
			MyPicker picker = null;
			try {
				picker = objectMapper.readValue(jsonParam, MyPicker.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (picker != null) {
				LogUtils.showI("picker.type=" + picker.getType());
				LogUtils.showI("picker.hint=" + picker.getHint());
				LogUtils.showI("picker.value=" + picker.getValue());
				LogUtils.showI("picker.min=" + picker.getMin());
				LogUtils.showI("picker.max=" + picker.getMax());
				LogUtils.showI("picker.text=" + picker.getText());
				LogUtils.showI("picker.callback.method=" + picker.getCallback().getMethod());
				LogUtils.showI("picker.callback.param=" + picker.getCallback().getParam());

				// Half the screen height is passed as the popup's vertical offset.
				int offy = getScreenHeight() / 2;
				mPopupWindow = new PopupWindowPicker(this, picker, offy);
				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
			}
		}
	}

	/**
	 * Back is always consumed here; goBack chooses between page script, history and finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下返回按钮,实现js中的返回事件
			goBack();
			tag = true;
		} else
			tag = super.onKeyDown(keyCode, event);

		return tag;
	}

	/**
	 * Order of checks: a pending backAction first, then WebView history, then finishing.
	 */
	private void goBack() {
		if(isNotNil(backAction)){
			if(ACTION_CLOSE_WEBVIEW.equals(backAction)){
				finish();
			}else{				
				// A script back action is one-shot: it is cleared after running, so the next press
				// uses history again.
				webView.loadUrl("javascript:"+backAction);
				backAction = null;
			}
		}else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * 预览文件
	 * 
	 * @param jsonParam
	 */
	private void showPreview(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper objectMapper = new ObjectMapper();
			MyPreview myPreview = null;
			try {
				myPreview = objectMapper.readValue(jsonParam, MyPreview.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (myPreview != null) {
				LogUtils.showI("myPreview.url=" + myPreview.getUrl());
				LogUtils.showI("myPreview.type=" + myPreview.getType());
				LogUtils.showI("myPreview.docName=" + myPreview.getDocName());
				LogUtils.showI("myPreview.downloadUrl=" + myPreview.getDownloadUrl());
				// 显示图片
				if ("pic".equals(myPreview.getType())) {
					PictureViewActivity_.intent(this).myPreview(myPreview).start();
				} else {
					// 展示文件
					DocumentViewActivity_.intent(this).myPreview(myPreview).start();

				}

			}
		}
	}

	/**
	 * 打开文件系统选择文件
	 */

	private void showChooseFile() {
		Intent target = FileUtils.createGetContentIntent();
		// Create the chooser Intent
		Intent intent = Intent.createChooser(target, "选择文件");
		// If no app can pick content, the exception is swallowed and nothing opens.
		try {
			startActivityForResult(intent, REQUEST_FILE_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 上传照片或者文件
	 * 
	 * @param jsonParam
	 * @param needSelectFile
	 */
	private void showUploadMenu(String jsonParam, final boolean needSelectFile) {
		// 默认显示文件，照片，拍照
		String[] items = null;
		// With JSON input, items chooses the rows and method/param form the callback; the Handler
		// given to setHandler later receives the uploaded file list.
		if (isNotNil(jsonParam)) {
			try {
				JsonNode root = Utils.readTree(jsonParam);
				JsonNode nodeItem = root.get("items");
				if (nodeItem != null) {
					String strItem = nodeItem.toString();
					LogUtils.showI("items=" + strItem);
					items = Utils.readValue(strItem, String[].class);
				} else
					LogUtils.showI("items为空，使用缺省选项");

				final CallBack callBack = new CallBack();
				// A missing method key throws before setHandler, but the menu below is still
				// shown, using items if they were already read.
				callBack.setMethod(root.get("method").asText());
				callBack.setParam(root.get("param"));

				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					Handler mHandler = new Handler() {
						@SuppressWarnings("unchecked")
						public void handleMessage(Message msg) {
							// msg.obj must be a List of MyFile; it goes back to the page as arr
							// with state success.
							List<MyFile> fileList = (List<MyFile>) msg.obj;
							HashMap<String, Object> plusParam = new HashMap<String, Object>();
							// 回调，参数包括
							// MyFile :url="#图片下载地址#", type="#图片类型#"
							// state:"success"
							plusParam.put("state", "success");
							plusParam.put("arr", fileList);

							callBack(callBack, plusParam);
						}
					};

					setHandler(mHandler);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
		// Maps a popup row position to the action tag that the click listener switches on.
		final HashMap<Integer, Integer> clickMap = new HashMap<Integer, Integer>();

		if (items != null && items.length > 0) {
			// position counts every entry of items, so rows and keys line up only when each entry
			// is camera, photo or file; ["camera","file"] gives 0→256 and 1→258.
			int position = 0;
			for (String item : items) {
				if ("camera".equals(item)) {
					// 拍照
					list.add(new PopupSelectItem("拍照"));
					// 记录位置
					clickMap.put(position, 256);
				}
				if ("photo".equals(item)) {
					// 图库
					list.add(new PopupSelectItem("选择照片"));
					// 记录位置
					clickMap.put(position, 257);
				}
				if ("file".equals(item)) {
					// 文件
					list.add(new PopupSelectItem("选择文件"));
					// 记录位置
					clickMap.put(position, REQUEST_FILE_CODE);
				}
				position++;
			}
		} else {
			// Default rows when items is absent or empty: camera and gallery, plus file when
			// needSelectFile is true.
			list.add(new PopupSelectItem("拍照"));
			// 记录位置
			clickMap.put(0, 256);
			// 图库
			list.add(new PopupSelectItem("选择照片"));
			// 记录位置
			clickMap.put(1, 257);
			if (needSelectFile) {
				// 文件
				list.add(new PopupSelectItem("选择文件"));
				// 记录位置
				clickMap.put(2, REQUEST_FILE_CODE);
			}

		}
		mPopupWindow = new PopupWindowSelectBottom(this, list);
		((PopupWindowSelectBottom) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Integer clickAction = clickMap.get(position);
				// A row with no recorded tag becomes -1 and only dismisses the popup.
				switch (clickAction == null ? -1 : clickAction) {
				case 256:
					// 拍照
					startActionCamera(1);
					break;
				case 257:
					// 选择图片
					startImagePick();
					break;
				case REQUEST_FILE_CODE:
					// 打开可选文件种类
					showChooseFile();
					break;
				default:
					break;
				}

				((PopupWindowSelectBottom) mPopupWindow).dismiss();
			}
		});
		mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));

	}

	/**
	 * 多图回调，调用图片加载器
	 */

	private void multiImagePick() {
		// Picked images come back under REQUEST_IMAGES_CODE and are uploaded there.
		ImagePickerActivity_.intent(this).startForResult(REQUEST_IMAGES_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are dropped entirely; super.onActivityResult is also reached only for
		// RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 上传图片
				uploadNewPhoto(data);
				break;

			case 1:
				// 开始裁剪
				startActionCrop(origUri, 0);
				break;
			case 2:
				// 开始裁剪
				startActionCrop(data.getData(), 0);
				break;
			case REQUEST_INPUT_CODE:
				if (resultCode == Activity.RESULT_OK && data != null) {
					// InputActivity hands back the originating MyControl, so its callback can be
					// reached again.
					MyControl control = (MyControl) data.getSerializableExtra("control");
					HashMap<String, Object> plusParam = new HashMap<String, Object>();
					plusParam.put("value", data.getStringExtra("param"));
					callBack(control.getCallback(), plusParam);
				}
				break;
			case REQUEST_FILE_CODE:
				// 上传文件
				uploadNewFile(data);
				break;
			case REQUEST_IMAGES_CODE:
				// 上传多张图片
				uploadMultiImage(data);

				break;

			case REQUEST_SCAN_CODE:
				// 名片扫描后，进入裁剪
				startActionCrop(origUri, REQUEST_SCAN_CODE_2);
				break;
			case REQUEST_SCAN_CODE_2:
				// 裁剪后进入名片提取
				scanCardProII();
				break;

			case REQUEST_GET_LOCATION:
				// 获取地址
				if (resultCode == Activity.RESULT_OK && data != null) {
					// The map screen returns the callback it was started with, together with the
					// chosen location.
					CallBack callBack = (CallBack) data.getSerializableExtra("callback");
					MyLocation location = (MyLocation) data.getSerializableExtra("location");
					HashMap<String, Object> plusParam = new HashMap<String, Object>();
					plusParam.put("location", location);
					callBack(callBack, plusParam);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 用户名片扫描
	 * 
	 * @param jsonParam
	 */
	private void scanCardNtv(String jsonParam) {
		// Registers a handler that expects a map of recognized fields, then starts the camera; if
		// the JSON fails to parse, the handler step is skipped but the camera still opens.
		if (isNotNil(jsonParam)) {
			try {
				CallBack cb = Utils.readValue(jsonParam, CallBack.class);

				Handler mHandler = new Handler() {
					public void handleMessage(Message msg) {
						HashMap<String, Object> plusParam = new HashMap<String, Object>();
						// The map built in scanCardProII arrives here and goes back to the page as
						// result.
						plusParam.put("result", (HashMap<String, String>) msg.obj);
						callBack(cb, plusParam);
					}
				};

				setHandler(mHandler);
			} catch (Exception e) {
			}

			// 开始扫描
			startActionCamera(REQUEST_SCAN_CODE);
		}
	}

	/**
	 * 裁剪后进入名片提取
	 */
	private void scanCardProII() {
		// 压缩至指定文件大小
		compressImage6(800, 600, 200 * 1024, true);
		// 上传
		protraitFile = new File(protraitPath);
		// cropUri is rebuilt from the compressed portrait file that is uploaded below.
		cropUri = Uri.fromFile(protraitFile);

		LogUtils.showD("上传名片照片");
		LogUtils.showD("scanCardTest() cropUri:" + cropUri);

		int size = getFileSize(protraitFile);

		LogUtils.showD("文件大小:" + size);

		// Response handler: deletes the temporary photo, hides the progress dialog, then keeps the
		// first candidate of each field; {"name":["A","B"],"tel":[]} becomes {"name":"A"}, and
		// empty lists are dropped.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (protraitFile.exists()) {
					protraitFile.delete();
					LogUtils.showI("已删除临时名片文件:" + protraitFile.getAbsolutePath());
				}

				dismissProgressDialog();

				HashMap<String, Object> map = Response.getInstance().getResponse(msg, H5NewActivityV2.this);
				if (map != null) {
					String responseJson = map.get("data").toString();
					HashMap<String, List<String>> tmpResultMap = Utils.readValue(responseJson, HashMap.class);
					if (tmpResultMap != null) {
						HashMap<String, String> resultMap = new HashMap<String, String>();
						Iterator<Map.Entry<String, List<String>>> iterator = tmpResultMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, List<String>> entry = iterator.next();
							try {
								List<String> valueList = entry.getValue();
								if (valueList.size() > 0)
									resultMap.put(entry.getKey().toString(), valueList.get(0));

							} catch (Exception e) {
							}
						}

						Message msg2 = new Message();
						msg2.obj = resultMap;
						// Forwards the reduced map in msg.obj, the form the handler from
						// scanCardNtv reads.
						mHandler.sendMessage(msg2);

					}
				}

			}
		};
		// The dialog opens before the request starts and is dismissed in the response handler.
		showProgressDialog("请稍侯", "名片信息识别中…");

		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		// Uploads the compressed file with the cached uid and token.
		Request.getInstance().scanCard(baseRequest.Uid, baseRequest.Token, protraitPath, handler);
	}

	/**
	 * 获取地址
	 * 
	 * @param jsonParam
	 */
	private void getCurrentLocation(String jsonParam) {
		// Starts a LocationUtils lookup; when it posts what 1, the current location is read from
		// LocationUtils and merged as location.
		if (isNotNil(jsonParam)) {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				final CallBack callBack = objectMapper.readValue(jsonParam, CallBack.class);

				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					Handler mHandler = new Handler() {

						// Overrides dispatchMessage rather than handleMessage, so every message,
						// including one carrying a Runnable, goes through this switch.
						public void dispatchMessage(Message msg) {
							switch (msg.what) {
							case 1:
								// 定位完成
								MyLocation loc = LocationUtils.getLocation();
								HashMap<String, Object> plusParam = new HashMap<String, Object>();
								plusParam.put("location", loc);
								callBack(callBack, plusParam);

								break;
							default:
								break;
							}
						}
					};
					LocationUtils loc = new LocationUtils(getApplicationContext(), mHandler);
					loc.start();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开高德地图模块
	 * 
	 * @param jsonParam
	 */
	private void getCurrentLocationInfo(String jsonParam) {

		// Two JSON forms: one that maps onto CallBack opens the map for a pick returned through
		// REQUEST_GET_LOCATION; one that fails to map is tried as a fixed location to display.
		if (isNotNil(jsonParam)) {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				CallBack callBack = objectMapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					AMapActivity_.intent(this).callback(callBack).startForResult(REQUEST_GET_LOCATION);
				}
			} catch (Exception e) {
				setCurrentLocationInfo(jsonParam);
			}
		}
	}

	/**
	 * 已存在当前位置
	 * 
	 * @param jsonParam
	 */
	private void setCurrentLocationInfo(String jsonParam) {

		try {
			JsonNode root = Utils.readTree(jsonParam);

			// Expects location with lon, lat and addr; a missing key throws, the exception is
			// ignored and nothing opens.
			JsonNode nodeLoc = root.get("location");

			if (nodeLoc != null) {
				final double lon = nodeLoc.get("lon").asDouble();
				final double lat = nodeLoc.get("lat").asDouble();
				final String add = nodeLoc.get("addr").asText();

				AMapActivity_.intent(this).lon(lon).lat(lat).addr(add).start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 打开原生控件
	 * 
	 * @param jsonParam
	 */
	private void startActivity(String jsonParam) {
		// id, title and param are read separately, so a missing title or param does not stop the
		// switch; only unparsable JSON or a missing id returns early.
		JsonNode nodeparam = null;
		String id = null;
		String title = "";
		JsonNode param = null;
		try {
			nodeparam = Utils.readTree(jsonParam);
			try {
				id = nodeparam.get("id").asText();
			} catch (Exception e) {
				LogUtils.showI("openWin:id获取出错");
			}

			try {
				title = nodeparam.get("title").asText();
			} catch (Exception e) {
				LogUtils.showI("openWin:title获取出错");
			}

			try {
				param = nodeparam.get("param");
			} catch (Exception e) {
				LogUtils.showI("openWin:param获取出错");
			}
		} catch (Exception e) {

		}
		
		if (nodeparam == null || !isNotNil(id) )
			return;
		
		switch (id) {
		case "BindMobile":
			// 绑定手机
			AccountSettingActivity_.intent(this).accountFragmentFlag(1).start();
			break;
		case "SwitchCompany":
			// 切换公司
			if (loginPrefs.currentCompanyCount().get() > 1) {
				ChangeMyTenantActivity_.intent(this).isJoinActivity(false).title(title).start();
			} else {
				showToast("您仅关联了该家公司，无法切换");
			}
			break;
		case "Feedback":
			// 意见和帮助
			FeedbackActivity_.intent(this).start();
			break;
		case "App":
			// 我的应用

			// App标准结构
			// {
			// "id":"(Discovery/App/CardPhoto/Money/Track/String)",
			// "title":"",
			// "param":{
			// "icon":"远程图标URL或者本地图标名",
			// "topic":"简单网页主题",
			// "url":"将要跳转的url,这个标准用于加载远程或者本地网页(http://)或离线(file://)页面"
			// }
			// }

			try {
				// 判断是聊天还是H5活动
				String pn_Topic = param.get("topic").asText();
				// Chat is chosen when topic, userName and nickName all exist; nickName is read
				// only so that its absence throws and falls through to opening param.url as a
				// page.
				String pn_Name = param.get("userName").asText();
				param.get("nickName").asText();

				Member _member = MyApplication.getInstance().getLocalMember();
				ChatActivity_.intent(this).localUserName(_member.UserName).remoteUserName(pn_Name).remoteDisplayName(pn_Topic).start();
			} catch (Exception e) {
				try {
					e.printStackTrace();
					String pu_Url = param.get("url").asText();
					// callH5Activity opens an http URL directly and treats other text as JSON or a
					// local path.
					callH5Activity(pu_Url);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}

			break;
		case "Chat":
			// 聊天
			Member member = ContactListFragmentV2III.currentDetailMember;
			if (member != null) {
				Member _member = MyApplication.getInstance().getLocalMember();
				ChatActivity_.intent(this).localUserName(_member.UserName).remoteUserName(member.UserName).remoteDisplayName(member.NickName).start();
			}
			break;

		case "Home":
			// 进入到首页
			MainActivityV2_.intent(this).start();
			break;

		case "Sign":
			// 签到或者签退
			int signType = param.get("signType").asInt();
			// Only sign types 1 and 2 open the sign screen; any other value is ignored.
			if (signType == 1 || signType == 2) {
				SignInActivity_.intent(this).signType(signType).start();
			}

			break;

		case "UpdatePassword":
			// 修改密码
			AccountSettingActivity_.intent(this).accountFragmentFlag(3).start();
			break;
		case "Discovery":
			// 发现->工作，加载我的应用
			if (param != null) {

				try {
					// Sets the static refresh flag read by FindFragmentV2 before the main screen
					// opens on tab index 3.
					boolean reload = param.get("reload").asBoolean();
					FindFragmentV2.needRefresh = reload;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainActivityV2_.intent(this).currentTabIndex(3).start();

			break;

		default:
			break;
		}
	}

	/**
	 * 跳转H5控件
	 * 
	 * @param jsonParam
	 */
	private void callH5Activity(String jsonParam) {
		if (jsonParam.startsWith("http")) {
			H5NewActivityV2_.intent(this).url(jsonParam).start();
		} else {
			JsonNode root = Utils.readTree(jsonParam);

			if (root != null) {

				String h5Url = null;
				// noToolbar defaults to true when the key is absent, matching the extra's default.
				boolean noToolbar = true;
				String barTitle = null;
				String shareItem = null;

				try {

					h5Url = root.get("html").asText();
					if (!h5Url.startsWith("http")) {
						h5Url = "file:///" + OffResUpdater.RES_WEB_PATH + h5Url;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					noToolbar = root.get("noToolbar").asBoolean();
				} catch (Exception e) {
					LogUtils.showI("没有noToolbar");
				}

				try {
					barTitle = root.get("title").asText();
				} catch (Exception e) {
					LogUtils.showI("没有title");
				}
				
				try {
					// shareItem is kept as JSON text rather than parsed.
					shareItem = root.get("shareItem").toString();
				} catch (Exception e) {
					
				}

				// If html is missing, h5Url stays null and no page opens.
				if (isNotNil(h5Url)) {
					H5NewActivityV2_.intent(this).url(h5Url).noToolbar(noToolbar).barTitle(barTitle).shareItem(shareItem).start();
				}

			} else {
				// readTree returned null, so the text is used as a relative offline path.
				H5NewActivityV2_.intent(this).url("file:///" + OffResUpdater.RES_WEB_PATH + jsonParam).start();
			}
		}
	}

	/**
	 * 添加联系人
	 * 
	 * @param jsonParam
	 */
	private void addPhoneContact(String jsonParam) {
		// Needs name and mobile keys; the system insert screen opens prefilled with them.
		HashMap linkMan = Utils.readValue(jsonParam, HashMap.class);
		String name = linkMan.get("name").toString();
		String mobile = linkMan.get("mobile").toString();
		Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
				"contacts"));
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra("name", name);
		it.putExtra("phone", mobile);
		startActivity(it);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNumber
	 */
	private void callUp(final String phoneNumber) {
		// Asks for confirmation first; only the positive button starts ACTION_CALL.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
		builder.setCancelable(true);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * 发送短信
	 * 
	 * @param phone
	 * @param msg
	 */
	private void sendMessage(String phone, String msg) {
		// The smsto: URI addresses the composer to phone, and sms_body fills the text.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

	/**
	 * 获取登录信息
	 * 
	 * @param jsonParam
	 */
	private void getBaseRequest(String jsonParam) {
		// Answers only pages that isTrustedPage accepts, because the reply carries the cached
		// BaseRequest, including token and uid.
		if (isNotNil(jsonParam) && isTrustedPage()) {
			CallBack cb = Utils.readValue(jsonParam, CallBack.class);

			HashMap<String, Object> plusParam = new HashMap<String, Object>();

			BaseRequest baseRequest = CacheUtils.getBaseRequest(this);

			plusParam.putAll(Utils.readValue(Utils.writeValueAsString(baseRequest), HashMap.class));
			// 加入serverIP和端口号

			plusParam.put("serverIP", HostPath.getHost().subSequence(HostPath.getHost().indexOf("//") + 2, HostPath.getHost().length()));
			plusParam.put("yopPort", HostPath.getYopPort());
			plusParam.put("appPort", HostPath.getAppPort());
			
			//加入当前公司ID
			plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
			
			callBack(cb, plusParam);
		}
	}

	/**
	 * 当前页面是否为本地页面或应用服务器页面
	 */
	private boolean isTrustedPage() {
		// Accepts file: pages and pages whose host equals the configured host or the base request
		// server IP; a null URL, as before any page has loaded, is rejected.
		String current = webView.getUrl();
		if (current == null)
			return false;
		Uri page = Uri.parse(current);
		if ("file".equals(page.getScheme()))
			return true;
		String host = page.getHost();
		return host != null && (host.equals(Uri.parse(HostPath.getHost()).getHost()) || host.equals(HostPath.getBaseRequestServerIp()));
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param jsonParam
	 */
	private void initTitleBar(String jsonParam) {
		// Each of back, left, middle, more and right is optional, and a node shows its control
		// unless hidden is true. {"back":{"hidden":true},"left":{"title":"X"}} hides back and
		// shows left with text X. Left is read only when back is gone, since both sit on the left.
		JsonNode root = Utils.readTree(jsonParam);

		if (root != null) {
			JsonNode backNode = root.get("back");
			if (backNode != null) {
				// 判断hidden是否为空，为空则不隐藏
				JsonNode nodeHidden = backNode.get("hidden");

				// Hidden only when the key is present and true; an absent or false value shows the
				// button.
				if (nodeHidden != null && (nodeHidden == null || nodeHidden.asBoolean())) {
					LogUtils.showI("隐藏返回按钮");
					btnBack.setVisibility(View.GONE);
				} else {
					LogUtils.showI("显示返回按钮");
					btnBack.setVisibility(View.VISIBLE);
					// 隐藏左按钮，使用返回按钮
					btnLeft.setVisibility(View.GONE);
					// 按钮事件
					setTitleOnClick(btnBack, backNode, RelativeLayout.ALIGN_PARENT_LEFT);
				}
			}

			if (btnBack.getVisibility() == View.GONE) {
				LogUtils.showI("返回按钮隐藏，获取左按钮");
				// 不隐藏左按钮，才设置左按钮
				JsonNode leftNode = root.get("left");
				if (leftNode != null) {
					// 判断hidden是否为空，为空则不隐藏
					JsonNode nodeHidden = leftNode.get("hidden");
					if (nodeHidden != null && (nodeHidden == null || nodeHidden.asBoolean())) {
						LogUtils.showI("隐藏左按钮");
						btnLeft.setVisibility(View.GONE);
					} else {
						LogUtils.showI("显示左按钮");
						// 获取左侧标题
						JsonNode title = leftNode.get("title");
						// 获取左侧图标
						JsonNode icon = leftNode.get("icon");

						// A present but empty title keeps the view visible with its previous text;
						// an absent title hides the view.
						if (title != null) {
							txtLeft.setVisibility(View.VISIBLE);
							if (isNotNil(title.asText())) {
								txtLeft.setText(title.asText());
							}
						} else {
							txtLeft.setVisibility(View.GONE);
						}
						if (icon != null) {
							imgLeft.setVisibility(View.VISIBLE);
							if (isNotNil(icon.asText())) {
								imgLeft.setImageDrawable(getStateBg(getDrawable(icon.asText())));
							}
						} else {
							imgLeft.setVisibility(View.GONE);
						}
						// 按钮事件
						setTitleOnClick(btnLeft, leftNode, RelativeLayout.ALIGN_PARENT_LEFT);
					}
				}
			}

			JsonNode middleNode = root.get("middle");
			if (middleNode != null) {
				// 判断hidden是否为空，为空则不隐藏
				JsonNode nodeHidden = middleNode.get("hidden");
				if (nodeHidden != null && (nodeHidden == null || nodeHidden.asBoolean())) {
					LogUtils.showI("隐藏中间标题");
					lltTitle.setVisibility(View.GONE);
				} else {
					LogUtils.showI("显示中间标题");
					lltTitle.setVisibility(View.VISIBLE);
					// 获取标题
					JsonNode title = middleNode.get("title");
					if (title != null && isNotNil(title.asText())) {
						txtTitle.setText(title.asText());
					}
					// 按钮事件
					setTitleOnClick(lltTitle, middleNode, RelativeLayout.CENTER_IN_PARENT);
				}
			}

			JsonNode moreNode = root.get("more");
			if (moreNode != null) {
				// 判断hidden是否为空，为空则不隐藏
				JsonNode nodeHidden = moreNode.get("hidden");
				if (nodeHidden != null && (nodeHidden == null || nodeHidden.asBoolean())) {
					LogUtils.showI("隐藏右按钮");
					btnMore.setVisibility(View.GONE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					LogUtils.showI("显示右按钮");
					// 获取右侧图标
					JsonNode icon = moreNode.get("icon");
					// 获取右侧标题
					JsonNode title = moreNode.get("title");
					if (title != null) {
						txtMore.setVisibility(View.VISIBLE);
						if (isNotNil(title.asText())) {
							txtMore.setText(title.asText());
						}
					} else {
						txtMore.setVisibility(View.GONE);
					}
					if (icon != null) {
						imgMore.setVisibility(View.VISIBLE);
						if (isNotNil(icon.asText())) {
							imgMore.setImageDrawable(getStateBg(getDrawable(icon.asText())));
						}
					} else {
						imgMore.setVisibility(View.GONE);
					}
					// 按钮事件
					setTitleOnClick(btnMore, moreNode, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}
			JsonNode rightNode = root.get("right");
			if (rightNode != null) {
				// 判断hidden是否为空，为空则不隐藏
				JsonNode nodeHidden = rightNode.get("hidden");
				if (nodeHidden != null && (nodeHidden == null || nodeHidden.asBoolean())) {
					LogUtils.showI("隐藏右按钮");
					btnRight.setVisibility(View.GONE);
				} else {
					btnRight.setVisibility(View.VISIBLE);
					LogUtils.showI("显示右按钮");
					// 获取右侧图标
					JsonNode icon = rightNode.get("icon");
					// 获取右侧标题
					JsonNode title = rightNode.get("title");
					if (title != null) {
						txtRight.setVisibility(View.VISIBLE);
						if (isNotNil(title.asText())) {
							txtRight.setText(title.asText());
						}
					} else {
						txtRight.setVisibility(View.GONE);
					}
					if (icon != null) {
						imgRight.setVisibility(View.VISIBLE);
						if (isNotNil(icon.asText())) {
							imgRight.setImageDrawable(getStateBg(getDrawable(icon.asText())));
						}
					} else {
						imgRight.setVisibility(View.GONE);
					}
					// 按钮事件
					setTitleOnClick(btnRight, rightNode, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}
			// {"back":{"hidden":true},"left":{"state":0,"title":"关闭"},"right":{"state":0,"icon":"rnaction_edit_icon"},"more":{"icon":"bnaction_star_icon-h2","state":0,"title":"xxx"}}
		}
		// Rebuilds the options menu after the bar changes.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * 给标题栏添加点击事件，一个click或多个click
	 * 
	 * @param view
	 * @param parentNode
	 * @param gravity
	 */
	private void setTitleOnClick(View view, JsonNode parentNode, final int gravity) {
		// 判断是否存在多个实现
		// 多个actions，则弹出popupWindow
		// 否则则是一个callback
		JsonNode actionsNode = parentNode.get("actions");
		// actions takes precedence over callback; an actions node with no items leaves the view's
		// listener unchanged.
		if (actionsNode != null) {
			List<Action> myactions = getActionsByNode(actionsNode);

			if (myactions.size() > 0) {
				LogUtils.showI("发现actions节点，设置actions菜单");
				// The middle title gets blue text and a down arrow to show that it opens a menu.
				if (isMiddleNode(gravity)) {
					txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
					imgTitle.setVisibility(View.VISIBLE);
					imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_down)));
					lltTitle.setClickable(true);
				}
				setTitleOnClickActions(view, myactions, gravity);
			}
		}
		// 当actions节点不存在时
		else {
			// 获取callback
			JsonNode callbackNode = parentNode.get("callback");
			if (callbackNode != null) {
				// 获取到只有callback节点
				CallBack myCallback = getCallbackByNode(callbackNode);
				if (myCallback != null) {
					LogUtils.showI("发现callBack节点，设置callBack回调");
					if (isMiddleNode(gravity)) {
						txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
						imgTitle.setVisibility(View.GONE);
						lltTitle.setClickable(true);
					}
					setTitleOnClickCallback(view, myCallback);
				}
			} else {
				// Without actions or callback the middle title turns white and unclickable; side
				// buttons keep any earlier listener.
				if (isMiddleNode(gravity)) {
					txtTitle.setTextColor(getResources().getColor(R.color.white));
					imgTitle.setVisibility(View.GONE);
					lltTitle.setClickable(false);
				}
			}
		}

	}

	/**
	 * 获取callback
	 * 
	 * @param node
	 * @return
	 */
	private CallBack getCallbackByNode(JsonNode node) {
		CallBack myCallback = null;

		if (node != null) {
			try {
				// Returns null when the node does not map onto CallBack.
				myCallback = Utils.readValue(node.toString(), CallBack.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return myCallback;
	}

	/**
	 * 获取actions
	 * 
	 * @param node
	 * @return
	 */

	private List<Action> getActionsByNode(JsonNode node) {
		List<Action> list = new ArrayList<Action>();

		try {

			if (node != null) {
				// A parse failure on any element stops the loop; actions read before it are still
				// returned.
				Iterator<JsonNode> its = node.elements();

				while (its.hasNext()) {
					JsonNode next = its.next();

					Action action = Utils.readValue(next.toString(), Action.class);
					list.add(action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 设置标题栏按钮点击回调
	 * 
	 * @param callback
	 */
	private void setTitleOnClickCallback(View view, final CallBack callback) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack(callback);
			}
		});
	}

	/**
	 * 设置标题栏点击事件
	 * 
	 * @param actions
	 */
	private void setTitleOnClickActions(View view, final List<Action> actions, final int gravity) {
		// Builds a new top popup on every tap from the current actions, placed by gravity; a row
		// position indexes actions directly, since rows are added in the same order.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
				for (Action action : actions) {
					list.add(new PopupSelectItem(getDrawable(action.getIcon()), action.getText()));
				}
				mPopupWindow = new PopupWindowSelectTop(H5NewActivityV2.this, list, gravity);
				((PopupWindowSelectTop) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						callBack(actions.get(position).getCallback());
						((PopupWindowSelectTop) mPopupWindow).dismiss();

						if (isMiddleNode(gravity)) {
							setTitleImg(R.drawable.title_arrow_down);
						}
					}
				});
				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));

				// The arrow points up while the menu is open and back down once an item is picked.
				if (isMiddleNode(gravity)) {
					setTitleImg(R.drawable.title_arrow_up);
				}
			}
		});
	}

	private boolean isMiddleNode(int gravity) {
		return gravity == (RelativeLayout.CENTER_IN_PARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs and clears the script left by a child page's navBack or by a successful star
		// change; being static, it reaches whichever instance resumes first.
		if(isNotNil(navBackScript)){
			LogUtils.showI("执行navBack脚本:"+navBackScript);
			webView.loadUrl("javascript:"+navBackScript);
			navBackScript = null;
		}
	}
	
	/**
	 * 执行网络请求
	 * 
	 * @param jsonParam
	 */
	private void callRequest(String jsonParam) {
		// Needs method, param and callback keys; posts param to method through Comm and returns
		// the whole response map to the page as result.
		if (!isTrustedPage())
			return;
		JsonNode data = Utils.readTree(jsonParam);
		JsonNode nodem = data.get("method");
		String method = nodem.asText();
		JsonNode nodep = data.get("param");
		HashMap paramMap = Utils.readValue(nodep.toString(), HashMap.class);
		JsonNode nodec = data.get("callback");
		final CallBack callBack = Utils.readValue(nodec.toString(), CallBack.class);
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				HashMap map = Response.getInstance().getResponse(msg, H5NewActivityV2.this);
				if (map != null) {
					HashMap<String, Object> plusParam = new HashMap<String, Object>();
					// Round-trips the response map through JSON so it is merged as plain nested
					// maps.
					String strResult = Utils.writeValueAsString(map);
					plusParam.put("result", Utils.readValue(strResult, HashMap.class));
					callBack(callBack, plusParam);
				}
			}

		};
		Comm.getInstance().sendHttpPost(method, paramMap, null, handler);
	}

	private void setBtnHidden(View view, String isHidden) {
		// Only "true" in any case hides; null, "false" or any other text shows.
		view.setVisibility(Boolean.parseBoolean(isHidden) ? View.GONE : View.VISIBLE);
	}

	private void setBtnText(TextView btn, String title) {
		btn.setText(title);
	}

	private void setBtnImg(ImageView btn, String drawableName) {
		// getDrawable(String) resolves the drawable from its resource name.
		btn.setImageDrawable(getStateBg(getDrawable(drawableName)));
	}

	private void setBtnCallback(View btn, String jsonParam) {

		CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
		// If readValue yields null, the existing listener stays.
		if (callBack != null)
			setTitleOnClickCallback(btn, callBack);

		// {"method":"callback","param":{}}
	}

	/**
	 * uid and star are required; onSuccess and onError are optional and stay null when missing,
	 * which callBack then ignores. The pair is passed as index 0 for success and 1 for error.
	 */
	private void setContactStar(String jsonParam) {
		try {
			JsonNode root = Utils.readTree(jsonParam);

			final String uid = root.get("uid").asText();
			final boolean isStar = root.get("star").asBoolean();

			CallBack cb = null;
			CallBack ce = null;

			try {
				JsonNode onSuccess = root.get("onSuccess");
				cb = Utils.readValue(onSuccess.toString(), CallBack.class);
			} catch (Exception e) {
				LogUtils.showI("无成功回调");
			}

			try {
				JsonNode onError = root.get("onError");
				ce = Utils.readValue(onError.toString(), CallBack.class);
			} catch (Exception e) {
				LogUtils.showI("无出错回调");
			}
			setStarInBackground(uid, isStar, new CallBack[] { cb, ce });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * AndroidAnnotations runs this off the UI thread, so the blocking REST call does not freeze
	 * the screen.
	 */
	@Background
	void setStarInBackground(String uid, boolean isStar, CallBack[] cbs) {

		// 设置星标联系人
		BaseRequest baseRequest = CacheUtils.getBaseRequest(H5NewActivityV2.this);
		AddOrRemoveContactRequest request = new AddOrRemoveContactRequest();
		request.BaseRequest = baseRequest;
		request.Uid = uid;
		// The star flag is sent as 1 or 0.
		request.StarFriend = isStar ? 1 : 0;

		Appmsgsrv8094 mIMInterfaceProxy = Appmsgsrv8094Proxy.create();
		mIMInterfaceProxy.setRestErrorHandler(this);
		AddOrRemoveContactResponse response = mIMInterfaceProxy.addOrRemoveContact(request);
		setStarOnPostExecute(response, cbs);
	}

	/**
	 * Posted back to the UI thread, because callBack drives the WebView.
	 */
	@UiThread
	void setStarOnPostExecute(AddOrRemoveContactResponse response, CallBack[] cbs) {
		LogUtils.showI("onPostExecute() response:" + response);
		// A null response and a nonzero Ret both fire the error callback.
		if (response == null) {
			// 请求错误
			callBack(cbs[1]);
		} else {

			if (response.BaseResponse.Ret != 0) {
				// 服务器错误
				callBack(cbs[1]);
			} else {
				// 成功
				// 设置回调
				navBackScript = "location.reload();";
				// On success the page underneath reloads on resume through navBackScript, and the
				// success callback runs now.
				callBack(cbs[0]);
			}

		}
	}

	@Override
	public void onRestClientExceptionThrown(RestClientException e) {

	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around an empty background step; the
	 * cookieManager field carries the cleared manager from the first to the second.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
		CookieManager cookieManager;
		@Override
		protected void onPreExecute() {
			
			// The sync manager is created here, before getInstance().sync() is called in
			// onPostExecute.
			CookieSyncManager.createInstance(webView.getContext());
			cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			
			cookieManager.setAcceptCookie(true);
			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			// No background work; false goes to onPostExecute, which does not read it.
			return false;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings webSet = webView.getSettings();

			// 设置缓存模式
			webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
			// 关闭缩放功能
			webSet.setSupportZoom(false);
			// 支持js
			webSet.setJavaScriptEnabled(true);
			// 自适应屏幕
			webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

			// 应用可以有缓存
			webSet.setAppCacheEnabled(true);
			// 设置缓存路径
			String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
			webSet.setAppCachePath(appCachePath);

			// 设置缓存大小
			webSet.setAppCacheMaxSize(1024 * 1024 * 8);// 8M

			// 开启DOM storage API功能
			webSet.setDomStorageEnabled(true);

			// 设置可以访问文件
			webSet.setAllowFileAccess(true);

			// Clients and the bridge are attached before loadUrl, so the first page already sees
			// BRIDGE.
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());

			// 添加一个对象, 让JS可以访问该对象的方法, 该对象中可以调用JS中的方法
			webView.addJavascriptInterface(new JavaScriptInterface(H5NewActivityV2.this), BRIDGE);

			// From API 16 the setter is public; below that, reflection calls it if the settings
			// class has it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			} else {
				try {
					Class<?> clazz = webView.getSettings().getClass();
					Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);// 利用反射机制去修改设置对象
					if (method != null) {
						method.invoke(webView.getSettings(), true);// 修改
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			appCookie = getBaseCookie();
			// Intent cookies go after the login cookies; a later value for the same name
			// overwrites the earlier one for the host.
			if (cookie != null && cookie.size() > 0)
				appCookie.addAll(cookie);
			if (appCookie != null && appCookie.size() > 0) {
			
				for (Param param : appCookie) {
					// Cookies are set for the configured host rather than for url, so they go with
					// requests to that host.
					cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
					LogUtils.showI("添加cookie：" + param.getName());
				}
				// Synced before loadUrl, so the first request carries them.
				CookieSyncManager.getInstance().sync();
			}

			// 打开页面
			if (isNotNil(url))
				webView.loadUrl(url);
		}

	}
	
	/**
	 * 重写原生的webViewClient
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			LogUtils.showI("onPageStarted:" + url);

			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);

			LogUtils.showI("Cookie:" + (CookieStr != null ? "已设置" : "无"));


			// Resets the title bar at each page start; the page may then rebuild it through the
			// bridge.
			initH5DefaultTitleBar();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);
			LogUtils.showI("getCookie:" + (CookieStr != null ? "已设置" : "无"));

			// barTitle wins once, then the document title; when that title is part of the URL, as
			// when the page has none, a fixed app name is shown.
			if (bar.isShowing()) {
				// 默认显示标题
				if (isNotNil(barTitle)) {
					setActionTitle(barTitle);
					barTitle = null;
				} else {
					String titleName = view.getTitle();
					LogUtils.showI("页面标题：" + titleName);
					if (titleName != null && url.contains(titleName)) {
						titleName = "YOP云办公";
					}
					txtTitle.setText(titleName == null ? "" : titleName);
				}

			}

			super.onPageFinished(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			WebResourceResponse result = null;

			// The string overload acts only from API 11; for a URL under MATCH_DOMAIN with a png,
			// js or css suffix, a cached file replaces the network response when one exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				result = super.shouldInterceptRequest(view, url);
				if (isNotNil(url) && url.startsWith(MATCH_DOMAIN)) {
					// ".js",".css",".png"
					String suffix = getSuffix(url);

					if (isNotNil(suffix)) {
						switch (suffix) {
						case "png":
							result = getReplaceRes("image/png", url, result);
							break;
						case "js":
							result = getReplaceRes("text/javascript", url, result);
							break;
						case "css":
							result = getReplaceRes("text/css", url, result);
							break;
						default:
							break;
						}
					}
				}
			}

			return result;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

			WebResourceResponse result = super.shouldInterceptRequest(view, request);
			// Takes the path part of the request URL and applies the same prefix and suffix rules.
			String url = request.getUrl().getPath();
			if (isNotNil(url) && isNotNil(MATCH_DOMAIN)) {
				if (url.startsWith(MATCH_DOMAIN)) {
					String suffix = getSuffix(url);

					if (isNotNil(suffix)) {
						switch (suffix) {
						case "png":
							result = getReplaceRes("image/png", url, result);
							break;
						case "js":
							result = getReplaceRes("text/javascript", url, result);
							break;
						case "css":
							result = getReplaceRes("text/css", url, result);
							break;
						default:
							break;
						}
					}
				}
			}

			return result;
		}

		/**
		 * 资源加载时，把需要缓存的js、css、png在子线程中下载到本地
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			// Each matching resource load starts a background download into the cache, so a later
			// request can be served by getReplaceRes.
			String suffix = getSuffix(url);

			if (isNotNil(suffix)) {
				// ".js",".css",".png"
				switch (suffix) {
				case "png":
				case "js":
				case "css":

					LogUtils.showI("onLoadResource()-" + suffix + ":" + url);
					if (isNotNil(MATCH_DOMAIN)) {
						if (url.startsWith(MATCH_DOMAIN)) {
							saveCacheFile(url);
						}
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * 根据url返回资源的后缀
	 * 
	 * @param url
	 * @return
	 */
	private String getSuffix(String url) {
		// Returns the text after the first listed suffix found, cut at ?; .../app.js?v=3 gives
		// "js", and a URL with none of the suffixes gives null.
		String suffix = null;
		for (String ms : MATCH_SUFFIXS) {
			if (url.contains(ms)) {
				// Takes the last occurrence of the match, then skips its dot.
				suffix = url.substring(url.lastIndexOf(ms) + 1);

				if (suffix.contains("?")) {

					suffix = suffix.substring(0, suffix.indexOf("?"));
				}
				break;
			}
		}

		return suffix;
	}

	/**
	 * 拦截缓存
	 * 
	 * @param resType
	 * @param url
	 * @param result
	 * @return
	 */
	private WebResourceResponse getReplaceRes(String resType, String url, WebResourceResponse result) {
		try {
			// Cache layout is CACHE_PATH/suffix/name.suffix, the same path saveCacheFile writes
			// to.
			String ret = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
			result = new WebResourceResponse(resType, "UTF-8", new FileInputStream(ret));
			LogUtils.showI("shouldInterceptRequest()-替换文件:" + ret);
		} catch (IOException e) {
			// A missing file keeps the original result, so the network load goes ahead.
			if (e instanceof FileNotFoundException) {
				LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
			}

		}

		return result;
	}

	/**
	 * 多线程下载缓存文件
	 * 
	 * @param url
	 */
	private void saveCacheFile(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Downloads on a new thread per call, so onLoadResource does not block.
				String path = CACHE_PATH + getCacheFilePath(url);
				String fileName = getCacheFileName(url);

				YopUtils.downloadFile(path, fileName, url);

			}
		}).start();

	}

	/**
	 * 获取缓存文件的名字 MD5-32
	 * 
	 * @param url
	 * @return
	 */
	private String getCacheFileName(String url) {
		// The name is new MD5(url).mac32() plus the suffix, so the whole URL, query included,
		// decides the file name.
		return new MD5(url).mac32() + "." + getSuffix(url);
	}

	/**
	 * 获取缓存文件的路径 根据文件后缀名
	 * 
	 * @return
	 */
	private String getCacheFilePath(String url) {
		// One subfolder per suffix, e.g. /js/.
		String path = "/" + getSuffix(url) + "/";
		return path;
	}

	/**
	 * 重写原生的webChromeClient
	 */
	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * js的alert弹框
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Shows a native dialog that only OK can close, confirming the JsResult so the page's
			// alert call returns; returning true stops WebView from showing its own dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(H5NewActivityV2.this);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// OK confirms and cancel cancels, so the page's confirm() returns true or false; the
			// dialog cannot be dismissed otherwise, so the result always gets an answer.
			final AlertDialog.Builder dialog = new AlertDialog.Builder(H5NewActivityV2.this);
			dialog.setMessage(message).setTitle("confirm");
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dialog.setCancelable(false);
			dialog.create();
			dialog.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The refresh spinner doubles as a load indicator: on while progress is below 100, off
			// at 100.
			if (newProgress == 100) {
				swipeLayout.setRefreshing(false);
			} else {
				if (!swipeLayout.isRefreshing())
					swipeLayout.setRefreshing(true);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * JS日志信息
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Forwards page console output to the log; returning true suppresses the default
			// console logging.
			LogUtils.showI("h5log:" + consoleMessage.message() + "," + "line:" + consoleMessage.lineNumber());
			return true;
		}

	}

	/**
	 * 初始化SwipeRefreshLayout 下拉刷新控件
	 */
	private void initSwipeLayout() {
		// 刷新监听器
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull runs the refresh script set through setHeader, if any, then hides the
				// spinner at once.
				if(isNotNil(pullToRefreshScript)){
					LogUtils.showI("执行下拉刷新脚本:"+pullToRefreshScript);
					webView.loadUrl("javascript:"+pullToRefreshScript);
				}

				swipeLayout.setRefreshing(false);
			}
		});

		// 更多属性设置（主题颜色）
		swipeLayout.setColorSchemeResources(R.color.transparent, R.color.transparent,
				R.color.transparent, R.color.transparent);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide animation to every close, including bridge navBack and goBack.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		boolean isScroll = true;
		try {
			// Blocks pull-to-refresh until the page reports top: "true" gives false, so refresh is
			// allowed; null or any other text gives true.
			isScroll = !Boolean.parseBoolean(isH5ScrollTop);
		} catch (Exception e) {

		}
		return isScroll;
	}
	
	
	
}
