/*
 * Hosts an HTML5 page in a WebView and bridges it to native screens. WebViewTask configures the
 * WebView, installs login cookies and loads the url argument, after which the page calls back
 * through JavaScriptInterface, exposed as the global "external". Bridge calls arrive off the UI
 * thread, and most post to the WebView to run helpers that parse a JSON string, act natively, and
 * answer by evaluating a named JavaScript function through callBack. Title-bar calls accumulate in
 * titleMap, which MyWebViewClient.onPageFinished publishes to the host MainActivityV2 and may
 * apply through initTitleBar. MyWebViewClient also serves js, css and png from a local file cache
 * that onLoadResource fills in the background, while MyWebChromeClient shows JS dialogs and drives
 * the pull-to-refresh spinner.
 */
package com.rallato.app.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.AccountSettingActivity_;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.ChangeMyTenantActivity_;
import com.rallato.app.activity.ChatActivity_;
import com.rallato.app.activity.FeedbackActivity_;
import com.rallato.app.activity.H5NewActivityBaseV3;
import com.rallato.app.activity.H5NewActivityV3;
import com.rallato.app.activity.H5NewActivityV3NoTitle;
import com.rallato.app.activity.H5NewActivityV3NoTitle_;
import com.rallato.app.activity.H5NewActivityV3_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.activity.MainActivityV2_;
import com.rallato.app.activity.SignInActivity_;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.conf.option.YopOptions;
import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.custom.comm.okhttp.Comm;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.domain.Action;
import com.rallato.app.custom.domain.CallBack;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.domain.MyLocation;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.custom.model.PopupSelectItem;
import com.rallato.app.custom.model.PopupWindowSelectTop;
import com.rallato.app.custom.utils.IDHelper;
import com.rallato.app.custom.utils.LocationUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.MD5;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations generates a subclass that injects url, webView, swipeLayout and loginPrefs,
 * so initWebView and anything touching webView or swipeLayout must run after view injection. Many
 * methods cast the host activity to MainActivityV2, so that is the expected host.
 */
@EFragment
public class BaseWebviewFragment extends BaseFragment implements BasePopupWindow.IPopupWindowController, CustomSwipeRefreshLayout.CanChildScrollUpCallback
{
	/**
	 * Cookie name under which getBaseCookie sends the login token to the host from
	 * HostPath.getHost().
	 */
	public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
	/**
	 * Cookie name that carries the user id alongside the token.
	 */
	public static final String COOKIE_UID = "_APP_LOGIN_UID";
	/**
	 * Name of the global object the page uses to reach JavaScriptInterface, for example
	 * external.openWin(json).
	 */
	protected static final String BRIDGE = "external";
	private static final String MATCH_DOMAIN = "";
	/**
	 * Page to load, read from the fragment arguments; WebViewTask loads nothing when it is empty.
	 */
	@FragmentArg
	String        url;
	@ViewById
	WebView 					webView;
	@Pref
	LoginPrefs_   				loginPrefs;
	@ViewById
	CustomSwipeRefreshLayout  				swipeLayout;
	protected BasePopupWindow               mPopupWindow;
	/**
	 * Root folder of the resource cache; files live under CACHE_PATH/<suffix>/<name>.
	 */
	private static final String CACHE_PATH     = YopOptions.CACHE_PATH;
	/**
	 * Substrings that getSuffix searches for in a URL, in array order; the first one found decides
	 * the suffix.
	 */
	private static final String[] MATCH_SUFFIXS   = YopOptions.MATCH_SUFFIXS;
	/**
	 * Tab this page belongs to, compared with MainActivityV2 tab constants in onPageFinished,
	 * canSwipeRefreshChildScrollUp and setToolBarItems; it stays -1 until assigned.
	 */
	protected int    tabIndex      = -1;
	/**
	 * Title-bar description built from bridge calls and shaped as item -> key -> value (for
	 * example back -> hidden -> true), which is the same shape initTitleBar parses.
	 */
	protected HashMap<String, Object> titleMap = null;
	/**
	 * JavaScript the page sets through setHeader and that runs on each pull-to-refresh; while it
	 * is null, the refresh gesture only stops the spinner.
	 */
	protected String pullToRefreshScript = null;
	/**
	 * Raw string the page reports through setScrollTop; only "true" (ignoring case) counts as
	 * scrolled to top for the Me tab.
	 */
	protected String isH5ScrollTop = null;
	/**
	 * Stays true until the first onPageFinished for a tab that clears it; reloadWebview does
	 * nothing while it is true.
	 */
	protected boolean isFirstLoad = true;
	/**
	 * Set when a refresh is requested; onProgressChanged shows the spinner while it is set and
	 * clears it at 100 percent.
	 */
	protected boolean isPullToRefresh = false;
	/**
	 * Extra cookies appended after the login cookies in onPostExecute; may be null.
	 */
	List<Param> cookie;
	/**
	 * Cookies written during the last setup: the login cookies followed by any extra ones.
	 */
	protected List<Param> appCookie;

	/**
	 * Sets up the WebView with the built-in MyWebViewClient and MyWebChromeClient.
	 */
	protected void initWebView()
	{
		initWebView(null, null);
	}

	/**
	 * Order matters. titleMap must exist before the page can call the title setters, and the swipe
	 * layout is wired before the asynchronous WebViewTask loads the page. Passing null for either
	 * client makes WebViewTask use the built-in one.
	 */
	protected void initWebView(WebViewClient webViewClient, WebChromeClient webChromeClient)
	{
		initTitleMap();
		initSwipeLayout();
		swipeLayout.setCanChildScrollUpCallback(this);
		new WebViewTask(webViewClient, webChromeClient).execute();
	}
	/**
	 * 重载webview
	 */
	public void reloadWebview(boolean needProcessBar)
	{
		// A true flag makes onProgressChanged show the refresh spinner during the reload.
		if (needProcessBar)
		{
			isPullToRefresh = true;
		}
		// Before the first page finish the call is ignored; after it, the current URL is loaded
		// again through loadUrl.
		if (!isFirstLoad)
		{
			webView.loadUrl(webView.getUrl());
		}
	}
	/**
	 * webView执行JavaScript
	 * @param javascript
	 */
	public void runJavascript(String javascript)
	{
		// Runs the script through a javascript: URL; null or empty scripts are ignored.
		if (isNotNil(javascript))
			webView.loadUrl("javascript:" + javascript);
	}
	protected void initTitleMap()
	{
		// Replaces any previous description, so settings made by earlier bridge calls are dropped.
		titleMap = new HashMap<String, Object>();
	}
	
	@SuppressWarnings("unchecked")
	protected void setTitleMap(String item, String key, Object value)
	{
		// Creates the inner map for an item on first use; a later call with the same item and key
		// overwrites the earlier value.
		if (titleMap.get(item) == null)
		{
			titleMap.put(item, new HashMap<String, Object>());
		}
		((HashMap<String, Object>)titleMap.get(item)).put(key, value);
	}
	
	
	
	/**
	 * 获取后缀名
	 * @param url
	 * @return
	 */
	private String getSuffix(String url)
	{
		String suffix = null;
		for (String matchSuffix : MATCH_SUFFIXS)
		{
			if (url.contains(matchSuffix))
			{
				// The +1 drops the first character of the matched entry, and the last occurrence
				// is used, so an earlier match in the host or path does not decide the suffix.
				suffix = url.substring(url.lastIndexOf(matchSuffix) + 1);
				// Only the query is stripped; any other trailing text is kept in the suffix.
				if (suffix.contains("?"))
				{
					suffix = suffix.substring(0, suffix.indexOf("?"));
				}
				break;
			}
		}
		return suffix;
	}
	/**
	 * 获取替换文件
	 * @param mimeType
	 * @param url
	 * @param response
	 * @return
	 */
	private WebResourceResponse getReplaceRes(String mimeType, String url, WebResourceResponse response)
	{
		try
		{
			// The path is built the same way saveCacheFile builds it, so a file downloaded by
			// onLoadResource is found here on a later request.
			String cacheFilePath = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
			// The stream is handed to the WebView as the response body, labelled UTF-8 whatever
			// the file holds.
			response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(cacheFilePath));
			LogUtils.showI("shouldInterceptRequest()-替换文件:" + cacheFilePath);
		}
		catch (IOException e)
		{
			// On any IO failure the passed response is returned unchanged and the WebView falls
			// back to its default; a missing file only means onLoadResource has not cached it yet.
			if (e instanceof FileNotFoundException)
			{
				LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
			}
		}
		return response;
	}
	/**
	 * 获取替换无效文件
	 * @param mimeType
	 * @param response
	 * @return
	 */
	private WebResourceResponse getReplaceNullRes(String mimeType, WebResourceResponse response)
	{
		// Only text/css, image/png and text/javascript map to a bundled asset under replace/.
		String replaceFile = "";
		try
		{
			switch(mimeType)
			{
				case "text/css":
					replaceFile = "replace/css.css";
					break;
				case "image/png":
					replaceFile = "replace/png.png";
					break;
				case "text/javascript":
					replaceFile = "replace/js.js";
					break;
			}
			// The asset is opened through the hosting activity, so the fragment must be attached.
			response = new WebResourceResponse(mimeType, "UTF-8", getActivity().getAssets().open(replaceFile));
			LogUtils.showI("shouldInterceptRequest()-替换文件:" + replaceFile);
		}
		catch (IOException e)
		{
			// Any IO failure returns the passed-in response unchanged.
			if (e instanceof FileNotFoundException)
			{
				LogUtils.showI("替换文件都没有，搞毛啊");
			}
		}
		return response;
	}
	/**
	 * 保存缓存文件
	 * @param url
	 */
	private void saveCacheFile(final String url)
	{
		// Downloads on a new thread so the WebView callback is not blocked; each call starts its
		// own thread.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String filePath = CACHE_PATH + getCacheFilePath(url);
				String fileName = getCacheFileName(url);
				// Writes to the same folder and file name that getReplaceRes reads.
				YopUtils.downloadFile(filePath, fileName, url);
			}
		});
		thread.start();
	}
	/**
	 * 获取文件名
	 * @param url
	 * @return
	 */
	private String getCacheFileName(String url)
	{
		// The name is the mac32 value of an MD5 over the full URL, query included, plus "." and
		// the suffix. For example, a URL whose suffix resolves to css ends in ".css", and the same
		// file with a different query gets a separate name.
		return new MD5(url).mac32() + "." + getSuffix(url);
	}
	/**
	 * 获取文件路径
	 * @param url
	 * @return
	 */
	private String getCacheFilePath(String url)
	{
		// Groups cache files by suffix, for example CACHE_PATH + "/css/".
		return "/" + getSuffix(url) + "/";
	}


	//--------------------------------------------自有方法--------------------------------------------
	/**
	 * 获取加载组件所必需的Cookie
	 * @return
	 */
	protected List<Param> getBaseCookie()
	{
		// Builds a fresh list on each call; the token and user id come from the cached
		// BaseRequest.
		List<Param> cookie = new ArrayList<Param>();
		BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
		cookie.add(new Param(COOKIE_TOKEN,  baseRequest.Token));
		cookie.add(new Param(COOKIE_UID,    baseRequest.Uid));
		return cookie;
	}

	/**
	 * 回调
	 * @param callBack
	 */
	protected void callBack(CallBack callBack)
	{
		// Sends the callback with only its own param.
		callBack(callBack, null);
	}
	/**
	 * 回调，可在回传函数结果后自由添加参数
	 * @param callBack
	 * @param plusParam
	 */
	protected void callBack(CallBack callBack, HashMap<String, Object> plusParam)
	{
		// A null callback is ignored, so callers may pass whatever parsing produced.
		if (callBack != null)
		{
			ObjectMapper mapper = new ObjectMapper();
			String param = "";
			HashMap<String, Object> map = null;
			try
			{
				// The param is converted through JSON into a map so plusParam entries merge at the
				// top level, where they override same-named keys. Example: param {"id":1} plus
				// location gives {"id":1,"location":{...}}.
				if (callBack.getParam() != null && isNotNil(callBack.getParam().toString()))
				{
					map = mapper.readValue(mapper.writeValueAsString(callBack.getParam()), HashMap.class);
				}
				if (map == null)
				{
					map = new HashMap<>();
				}
				if (plusParam != null)
				{
					map.putAll(plusParam);
				}
				param = mapper.writeValueAsString(map);
			}
			catch (Exception e)
			{
				// If the param cannot become a map, for example a plain string, its toString is
				// sent and plusParam is dropped.
				if (callBack.getParam() != null)
				{
					param = callBack.getParam().toString();
				}
			}
			// 转义后作为单引号js字符串参数传入
			param = param.replace("\\", "\\\\").replace("'", "\\'");
			// Example: {"n":"it's"} is sent as javascript:fn('{"n":"it\'s"}'). Backslashes are
			// doubled before quotes are escaped, so the added escape backslashes are not doubled
			// again.
			LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
			// The method name is inserted as is, so it must be a function name the page can call.
			webView.loadUrl("javascript:" + callBack.getMethod() + "('" + param + "');");
		}
	}

	/**
	 * 获取本地位置(用于外网打开html5界面---》调用位置)
	 *
	 * @param jsonParam
	 */
	protected void getCurrentLocation(String jsonParam)
	{
		// Empty input does nothing; JSON that does not map to a CallBack is only logged.
		if (isNotNil(jsonParam))
		{
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null)
				{
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					// The handler is bound to the thread running this method, which is the UI
					// thread when the call comes through the bridge, so the answer is sent from
					// there.
					Handler mHandler = new Handler()
					{
						@Override
						public void dispatchMessage(Message msg)
						{
							// Only message what == 1 answers the page; other messages are ignored
							// and no callback is sent.
							switch (msg.what)
							{
								case 1:
									MyLocation location = LocationUtils.getLocation();
									HashMap<String, Object> plusParam = new HashMap<>();
									// The location object is nested under "location" in the
									// callback param.
									plusParam.put("location", location);
									callBack(callBack, plusParam);
									break;
							}
						}
					};
					// LocationUtils receives the handler and reports back through it.
					new LocationUtils(getActivity(), mHandler).start();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}



	/**
	 * 跳转页面
	 * @param jsonParam
	 */
	protected void startActivity(String jsonParam)
	{
		// Opens a native screen chosen by the JSON "id"; "title" defaults to "" and "param" may
		// stay null.
		String id = null;
		String title = "";
		JsonNode navNode = null;
		JsonNode paramNode = null;
		try
		{
			// Each field is read in its own try, so a missing field is only logged; if the text
			// does not parse, navNode stays null and nothing opens.
			navNode = Utils.readTree(jsonParam);
			try
			{
				id = navNode.get("id").asText();
			}
			catch (Exception e)
			{
				LogUtils.showI("openWin:没有获取到id");
			}
			try
			{
				title = navNode.get("title").asText();
			}
			catch (Exception e)
			{
				LogUtils.showI("openWin:没有获取到title");
			}
			try
			{
				paramNode = navNode.get("param");
			}
			catch (Exception e)
			{
				LogUtils.showI("openWin:没有获取到param");
			}
		}
		catch(Exception e)
		{
		}

		if (navNode != null)
		{
			if (isNotNil(id))
			{
				switch (id)
				{
					// SignIn needs param.signType, and without param this throws. Types 1 and 2
					// use request codes 513 and 514, and type 3 uses 515; the intent is built from
					// the activity, so the result goes there.
					case "SignIn":
						final int signType = paramNode.get("signType").asInt();
						switch (signType)
						{
							case 1:
							case 2:
								//			签到
								if (OOUtils.im() && OOUtils.hot() > 0)
								{
									SignInActivity_.intent(getActivity())
											.signType(signType)
											.startForResult(signType == 1 ? 513 : 514);
								}
								else
								{
									SignInActivity_.intent(getActivity())
											.signType(signType)
											.startForResult(signType == 1 ? 513 : 514);
								}
								break;
							case 3:
								//			登记
								SignInActivity_.intent(getActivity())
										.signType(signType)
										.startForResult(515);
								break;
							default:
								break;
						}
						break;
					// BindMobile and UpdatePassword open AccountSettingActivity with fragment
					// flags 1 and 3; these intents are built from the fragment.
					case "BindMobile":
						AccountSettingActivity_.intent(this)
							.accountFragmentFlag(1)
							.start();
						break;
					case "UpdatePassword":
						AccountSettingActivity_.intent(this)
							.accountFragmentFlag(3)
							.start();
						break;
					case "SwitchCompany":
						// Switching is offered only when the stored company count is above one;
						// otherwise a toast explains that only one company is linked.
						if (loginPrefs.currentCompanyCount().get() > 1)
						{
							ChangeMyTenantActivity_.intent(this)
								.isJoinActivity(false)
								.title(title)
								.start();
						}
						else
						{
							showToast("您仅关联了该家公司，无法切换");
						}
						break;
					case "Feedback":
						FeedbackActivity_.intent(this).start();
						break;
					case "App":
						// Opens a chat when topic, userName and nickName are all present. The
						// nickName value is not used, but reading it makes a missing nickName fail
						// like the other two.
						try
						{
							String topic = paramNode.get("topic").asText();
							String userName = paramNode.get("userName").asText();
							paramNode.get("nickName").asText();
							Member member = MyApplication.getInstance().getLocalMember();
							ChatActivity_.intent(getActivity())
									.localUserName(member.UserName)
									.remoteUserName(userName)
									.remoteDisplayName(topic)
									.start();
						}
						catch (Exception e)
						{
							// Any failure above falls back to opening param.url through
							// callH5Activity, which also accepts a plain http URL.
							try
							{
								e.printStackTrace();
								String url = paramNode.get("url").asText();
								callH5Activity(url);
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
						break;
					case "Home":
						MainActivityV2_.intent(getActivity()).start();
						break;
					case "Discovery":
						// Discovery opens the main screen on its Find tab; Home opens it with its
						// default tab.
						MainActivityV2_.intent(getActivity()).currentTabIndex(MainActivityV2.TAB_INDEX_FIND).start();
						break;
					default:
						break;
				}
			}
			else
			{
				LogUtils.showI("openWin:id为空，啥都不干");
			}
		}
	}

	/**
	 * (提供h5调用)根据具体业务，提供不同参数，自动选择跳转不同的h5界面
	 * @param jsonParam
	 */
	protected void callH5Activity(String jsonParam)
	{
		// Accepts three forms. A string starting with "http" opens the titled H5 screen directly.
		// A JSON object is parsed for html, noToolbar, title and shareItem. Any other text opens
		// as an offline page if isOfflinePage accepts it.
		if (isNotNil(jsonParam))
		{
			if (jsonParam.startsWith("http"))
			{
				H5NewActivityV3_.intent(getActivity()).url(jsonParam).start();
			}
			else
			{
				JsonNode rootNode = Utils.readTree(jsonParam);
				if (rootNode != null)
				{
					String html = null;
					boolean noBar = true;
					String barTitle = null;
					String shareItem = null;
					//H5地址。相对路径 或 全路径
					try
					{
						html = rootNode.get("html").asText();
						if (!html.startsWith("http"))
						{
							html = H5NewActivityBaseV3.isOfflinePage(html) ? "file:///" + YopRuntimeUtils.offResWebPath() + html : null;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					//有无标题栏
					try
					{
						// noToolbar defaults to true, so JSON without it opens the screen with no
						// title bar.
						noBar = rootNode.get("noToolbar").asBoolean();
					}
					catch (Exception e)
					{
						LogUtils.showI("没有noToolbar");
					}
					//当有无标题栏是false时，设置标题栏名字为此属性
					try
					{
						barTitle = rootNode.get("title").asText();
					}
					catch (Exception e)
					{
						LogUtils.showI("没有title");
					}
					//有无分享功能按钮
					try
					{
						// shareItem is passed on as raw JSON text, not as a parsed object.
						shareItem = rootNode.get("shareItem").toString();
					}
					catch (Exception e)
					{
						LogUtils.showI("没有shareItem");
					}

					if (isNotNil(html))
					{
						// The screen without a title bar gets only the URL; title and shareItem
						// reach only the titled screen.
						if (noBar)
						{
							H5NewActivityV3NoTitle_.intent(getActivity()).url(html).start();
						}
						else
						{
							H5NewActivityV3_.intent(getActivity()).url(html).noToolbar(noBar).barTitle(barTitle).shareItem(shareItem).start();
						}
					}
				}
				else if (H5NewActivityBaseV3.isOfflinePage(jsonParam))
				{
					// Reached when readTree yields null, that is, when the text is not JSON.
					H5NewActivityV3_.intent(getActivity()).url("file:///" + YopRuntimeUtils.offResWebPath() + jsonParam).start();
				}
			}
		}
	}

	/**
	 * 发送HTTP请求
	 * @param jsonParam
     */
	protected void callRequest(String jsonParam)
	{
		// Requests are sent only while the loaded page passes isAppPage; other pages get no answer
		// at all.
		if (!H5NewActivityBaseV3.isAppPage(webView.getUrl()))
		{
			return;
		}
		// The JSON must carry method, param and callback nodes; a missing node throws here.
		JsonNode rootNode = Utils.readTree(jsonParam);
		JsonNode methodNode = rootNode.get("method");
		final String method = methodNode.asText();

		JsonNode paramNode = rootNode.get("param");
		HashMap paramMap = Utils.readValue(paramNode.toString(), HashMap.class);

		JsonNode callbackNode = rootNode.get("callback");
		final CallBack callBack = Utils.readValue(callbackNode.toString(), CallBack.class);

		// This runs on the UI thread because the bridge posts here, so the response is handled on
		// that thread.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A null map means Response gave no usable result, and the page gets no callback.
				HashMap map = Response.getInstance().getResponse(msg, getActivity());
				if (map != null)
				{
					HashMap<String, Object> hashMap = new HashMap<>();
					String result = Utils.writeValueAsString(map);
					// The response is converted through JSON so that only plain maps, lists and
					// values reach callBack, nested under "result".
					hashMap.put("result", Utils.readValue(result, HashMap.class));
					callBack(callBack, hashMap);
				}
			}
		};
		// Sends the request asynchronously; the handler above receives the outcome.
		Comm.getInstance().sendHttpPost(method, paramMap, null, handler);
	}

	/**
	 * 初始化标题栏
	 * @param jsonParam
	 */
	public void initTitleBar(final String jsonParam)
	{
		// Posting keeps all view changes on the UI thread even when a bridge thread is the caller.
		webView.post(new Runnable()
		{
			@Override
			public void run()
			{
				JsonNode rootNode = Utils.readTree(jsonParam);
				if (rootNode != null)
				{
					//                分析 返回 按钮
					JsonNode backNode = rootNode.get("back");
					// Each item is hidden only when its "hidden" field is present and true;
					// otherwise it is shown and its click behaviour is set from the node.
					if (backNode != null)
					{
						JsonNode hiddenNode = null;
						hiddenNode = backNode.get("hidden");
						if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean()))
						{
							LogUtils.showI("隐藏返回按钮");
							((MainActivityV2) getActivity()).btnBack.setVisibility(View.GONE);
						}
						else
						{
							LogUtils.showI("显示返回按钮");
							((MainActivityV2) getActivity()).btnBack.setVisibility(View.VISIBLE);
							((MainActivityV2) getActivity()).btnLeft.setVisibility(View.GONE);
							setTitleOnClick(((MainActivityV2) getActivity()).btnBack, backNode, 9);
						}
					}
					//                返回按钮不存在
					if (((MainActivityV2) getActivity()).btnBack.getVisibility() == View.GONE)
					{
						// The left button is considered only when the back button ends up hidden,
						// whether by this JSON or by an earlier state; a shown back button always
						// hides the left one.
						LogUtils.showI("返回按钮隐藏，获取左按钮");
						//                    分析 左 按钮
						JsonNode leftNode = rootNode.get("left");
						if (leftNode != null)
						{
							JsonNode hiddenNode = null;
							hiddenNode = leftNode.get("hidden");
							if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean()))
							{
								LogUtils.showI("隐藏左按钮");
								((MainActivityV2) getActivity()).btnLeft.setVisibility(View.GONE);
							}
							else
							{
								LogUtils.showI("显示左按钮");
								JsonNode titleNode = leftNode.get("title");
								JsonNode iconNode = leftNode.get("icon");
								// A title node that is present shows the text view even when the
								// title is empty, and in that case the old text stays; icons
								// follow the same rule.
								if (titleNode != null)
								{
									((MainActivityV2) getActivity()).txtLeft.setVisibility(View.VISIBLE);
									if (isNotNil(titleNode.asText()))
										((MainActivityV2) getActivity()).txtLeft.setText(titleNode.asText());
								}
								else
								{
									((MainActivityV2) getActivity()).txtLeft.setVisibility(View.GONE);
								}
								if (iconNode != null)
								{
									((MainActivityV2) getActivity()).imgLeft.setVisibility(View.VISIBLE);
									// Icons are loaded through getDrawable, which blocks this
									// UI-thread runnable until the image is found or the fallback
									// is used.
									if (isNotNil(iconNode.asText()))
										((MainActivityV2) getActivity()).imgLeft.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
								}
								else
								{
									((MainActivityV2) getActivity()).imgLeft.setVisibility(View.GONE);
								}
								// Click handling comes from this node's actions or callback; 9 and
								// 11 are passed through to the popup, while 13 marks the middle
								// title.
								setTitleOnClick(((MainActivityV2) getActivity()).btnLeft, leftNode, 9);
							}
						}
					}

					//                分析 中间 标题
					JsonNode middleNode = rootNode.get("middle");
					if (middleNode != null)
					{
						JsonNode hiddenNode = null;
						hiddenNode = middleNode.get("hidden");
						if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean()))
						{
							LogUtils.showI("隐藏中间标题");
							((MainActivityV2) getActivity()).lltTitle.setVisibility(View.GONE);
						}
						else
						{
							LogUtils.showI("显示中间标题");
							((MainActivityV2) getActivity()).lltTitle.setVisibility(View.VISIBLE);
							JsonNode titleNode = middleNode.get("title");
							if (titleNode != null && isNotNil(titleNode.asText()))
								((MainActivityV2) getActivity()).txtTitle.setText(titleNode.asText());
							// Passing 13 makes setTitleOnClick restyle the middle title and its
							// arrow.
							setTitleOnClick(((MainActivityV2) getActivity()).lltTitle, middleNode, 13);
						}
					}

					//                分析 更多 按钮
					JsonNode moreNode = rootNode.get("more");

					// more and right are handled alike, each independently of the other items.
					if (moreNode != null)
					{
						JsonNode hiddenNode = null;
						hiddenNode = moreNode.get("hidden");
						if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean()))
						{
							LogUtils.showI("隐藏右按钮");
							((MainActivityV2) getActivity()).btnMore.setVisibility(View.GONE);
						}
						else
						{
							((MainActivityV2) getActivity()).btnMore.setVisibility(View.VISIBLE);
							LogUtils.showI("显示右按钮");
							JsonNode iconNode = moreNode.get("icon");
							JsonNode titleNode = moreNode.get("title");
							if (titleNode != null)
							{
								((MainActivityV2) getActivity()).txtMore.setVisibility(View.VISIBLE);
								if (isNotNil(titleNode.asText()))
									((MainActivityV2) getActivity()).txtMore.setText(titleNode.asText());
							}
							else
							{
								((MainActivityV2) getActivity()).txtMore.setVisibility(View.GONE);
							}
							if (iconNode != null)
							{
								((MainActivityV2) getActivity()).imgMore.setVisibility(View.VISIBLE);
								if (isNotNil(iconNode.asText()))
									((MainActivityV2) getActivity()).imgMore.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
							}
							else
							{
								((MainActivityV2) getActivity()).imgMore.setVisibility(View.GONE);
							}
							setTitleOnClick(((MainActivityV2) getActivity()).btnMore, moreNode, 11);
						}
					}

					//                分析 右 按钮
					JsonNode rightNode = rootNode.get("right");
					if (rightNode != null)
					{
						JsonNode hiddenNode = null;
						hiddenNode = rightNode.get("hidden");
						if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean()))
						{
							LogUtils.showI("隐藏右按钮");
							((MainActivityV2) getActivity()).btnRight.setVisibility(View.GONE);
						}
						else
						{
							((MainActivityV2) getActivity()).btnRight.setVisibility(View.VISIBLE);
							LogUtils.showI("显示右按钮");
							JsonNode iconNode = rightNode.get("icon");
							JsonNode titleNode = rightNode.get("title");
							if (titleNode != null)
							{
								((MainActivityV2) getActivity()).txtRight.setVisibility(View.VISIBLE);
								if (isNotNil(titleNode.asText()))
									((MainActivityV2) getActivity()).txtRight.setText(titleNode.asText());
							}
							else
							{
								((MainActivityV2) getActivity()).txtRight.setVisibility(View.GONE);
							}
							if (iconNode != null)
							{
								((MainActivityV2) getActivity()).imgRight.setVisibility(View.VISIBLE);
								if (isNotNil(iconNode.asText()))
									((MainActivityV2) getActivity()).imgRight.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
							}
							else
							{
								((MainActivityV2) getActivity()).imgRight.setVisibility(View.GONE);
							}
							setTitleOnClick(((MainActivityV2) getActivity()).btnRight, rightNode, 11);
						}
					}

				}
//				刷新选项菜单
				getActivity().getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			}
		});
	}

	/**
	 * 根据名称获取item
	 * @param param
	 * @param itemName
     * @return
     */
	protected String getItemByName(String param, String itemName)
	{
		// Example: ("{\"title\":\"Edit\"}", "title") returns "Edit". Plain "Edit", or JSON without
		// that field, returns the input unchanged because the failure is caught.
		String btnTitle = param;
		try
		{
			JsonNode rootNode = Utils.readTree(param);
			if (rootNode != null)
			{
                btnTitle = rootNode.get(itemName).asText();
			}
		}
		catch (Exception e)
		{
			LogUtils.showI("非json参数，使用原参数数据");
		}
		return btnTitle;
	}

	/**
	 * 根据名字(名字包含文件夹路径)（或者根据url）获取drawable
	 * @param qtmdXParam
     * @return
     */
	protected Drawable getDrawable(final String qtmdXParam)
	{
		// Blocks the caller until a loader thread has tried three sources in turn: the offline
		// image folder, then APK drawables through IDHelper, then the name as a URL. The
		// pictures_no drawable is returned when all three fail.
		LogUtils.showI("开始获取资源-" + qtmdXParam);
		// loadMap serves both as the done flag (1 while loading) and as the lock the caller waits
		// on; drawables receives at most one result.
		final HashMap<String, Integer> loadMap = new HashMap<>();
		loadMap.put("load", 1);
		final List<Drawable> drawables = new ArrayList<>();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					LogUtils.showI("尝试从www目录获取");
					InputStream is;
					// Example: "icons/share" is tried as offResImagePath() + "icons/share.png"; a
					// name already ending in ".png" is used as is.
					String imgPath = YopRuntimeUtils.offResImagePath() + qtmdXParam;
					if (!imgPath.endsWith(".png"))
					{
						imgPath = imgPath + ".png";
					}
					is = new FileInputStream(imgPath);
					drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
					is.close();
					LogUtils.showI("从www目录获取成功");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					try
					{
						LogUtils.showI("尝试从apk资源包获取");
						drawables.add(getResources().getDrawable(IDHelper.getDrawable(getActivity(), qtmdXParam)));
						LogUtils.showI("从apk资源包获取成功");
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						try
						{
							LogUtils.showI("尝试从服务器获取");
							// The network fallback works only when the name is a full URL.
							InputStream is = new URL(qtmdXParam).openStream();
							drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
							is.close();
							LogUtils.showI("从服务器获取成功");
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}
				// The flag is cleared under the lock on every path, success or not, so the waiting
				// caller always wakes.
				synchronized (loadMap)
				{
					loadMap.put("load", 0);
					loadMap.notifyAll();
				}
			}
		}).start();
		// 等待加载线程结束
		synchronized (loadMap)
		{
			// The loop guards against spurious wakeups; an interrupt is ignored and waiting
			// continues.
			while (loadMap.get("load") == 1)
			{
				try
				{
					loadMap.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		Drawable drawable;
		// The loader's write to drawables is visible here because both threads passed through the
		// loadMap lock.
		if (drawables.size() > 0)
		{
			drawable = drawables.get(0);
		}
		else
		{
			LogUtils.showI("获取资源" + qtmdXParam + "失败");
			drawable = getResources().getDrawable(R.drawable.pictures_no);
		}
		return drawable;
	}

	/**
	 * 设置标题事件
	 * @param view
	 * @param parentNode
	 * @param gravity
     */
	protected void setTitleOnClick(View view, final JsonNode parentNode, int gravity)
	{
		// actions take precedence over callback; a node with both gets only the menu.
		JsonNode actionsNode = parentNode.get("actions");
		if (actionsNode != null)
		{
			List<Action> actions = getActionsByNode(actionsNode);
			if (actions.size() > 0)
			{
				LogUtils.showI("发现actions节点，设置actions菜单");
				// For the middle title with a menu, the text turns blue and clickable and a down
				// arrow appears, which setTitleOnClickActions flips while the menu is open.
				if (isMiddleNode(gravity))
				{
					((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
					((MainActivityV2) getActivity()).imgTitle.setVisibility(View.VISIBLE);
					((MainActivityV2) getActivity()).imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_down)));
					((MainActivityV2) getActivity()).lltTitle.setClickable(true);

				}
				setTitleOnClickActions(view, actions, gravity);
			}
		}
		else
		{
			JsonNode callbackNode = parentNode.get("callback");
			if (callbackNode != null)
			{
				CallBack callBack = getCallbackByNode(callbackNode);
				if (callBack != null)
				{
					LogUtils.showI("发现callBack节点，设置callBack回调");
					// With a callback, the middle title is clickable but shows no arrow.
					if (isMiddleNode(gravity))
					{
						((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
						((MainActivityV2) getActivity()).imgTitle.setVisibility(View.GONE);
						((MainActivityV2) getActivity()).lltTitle.setClickable(true);
					}
					setTitleOnClickCallback(view, callBack);
				}
			}
			else
			{
				// Without actions or a callback, the middle title is reset to white and made not
				// clickable.
				if (isMiddleNode(gravity))
				{
					((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColor(R.color.white));
					((MainActivityV2) getActivity()).imgTitle.setVisibility(View.GONE);
					((MainActivityV2) getActivity()).lltTitle.setClickable(false);
				}
			}
		}
	}

	/**
	 * 根据JsonNode获取CallBack对象
	 * @param callbackNode
	 * @return
	 */
	protected CallBack getCallbackByNode(JsonNode callbackNode)
	{
		// Returns null when the node is null or does not map to a CallBack; callBack() ignores
		// null.
		CallBack callBack = null;
		if (callbackNode != null)
		{
			try
			{
				callBack = Utils.readValue(callbackNode.toString(), CallBack.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return callBack;
	}

	/**
	 * 根据JsonNode获取Action列表
	 * @param actionsNode
	 * @return
     */
	protected List<Action> getActionsByNode(JsonNode actionsNode)
	{
		// Reads each array element as an Action; a failure partway keeps the ones already parsed.
		// A null or empty node gives an empty list, which setTitleOnClick treats as no menu.
		List<Action> actions = new ArrayList<>();
		try
		{
			if (actionsNode != null)
			{
				Iterator<JsonNode> it = actionsNode.elements();
				while (it.hasNext())
				{
					Action action = Utils.readValue(it.next().toString(), Action.class);
					actions.add(action);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return actions;
	}

	/**
	 * 设置事件----回调
	 * @param view
	 * @param callBack
	 */
	protected void setTitleOnClickCallback(View view, final CallBack callBack)
	{
		// Replaces any earlier click listener on the view.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callBack(callBack);
			}
		});
	}

	/**
	 * 设置事件----actions菜单
	 * @param view
	 * @param actions
	 * @param gravity
	 */
	protected void setTitleOnClickActions(View view, final List<Action> actions, final int gravity)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is rebuilt on every click, loading each icon through the blocking
				// getDrawable.
				List<PopupSelectItem> list = new ArrayList<>();
				for (Action action : actions)
				{
					Drawable icon = getDrawable(action.getIcon());
					String name = action.getText();
					list.add(new PopupSelectItem(icon, name));
				}

				// Kept in mPopupWindow so the item listener can dismiss it.
				mPopupWindow = new PopupWindowSelectTop(getActivity(), list, gravity);
				((PopupWindowSelectTop) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// position indexes actions directly because the items were added in the
						// same order.
						callBack(actions.get(position).getCallback());
						((PopupWindowSelectTop) mPopupWindow).dismiss();
						if (isMiddleNode(gravity))
						{
							setTitleImg(R.drawable.title_arrow_down);
						}
					}
				});
				mPopupWindow.show(webView);
				// The arrow points up while the menu is open and back down after an item is
				// chosen.
				if (isMiddleNode(gravity))
				{
					setTitleImg(R.drawable.title_arrow_up);
				}
			}
		});
	}

	/**
	 * 判断是否是中间的菜单
	 * @param gravity
	 * @return
     */
	protected boolean isMiddleNode(int gravity)
	{
		// 13 is the value initTitleBar passes for the middle title.
		if (gravity == 13)
		{
			return true;
		}
		return false;
	}

	/**
	 * 设置Badge
	 * @param jsonParam
	 */
	protected void setBadge(String jsonParam)
	{
		// Both values stay -256 when parsing fails, and they are still passed to setTabBadge; this
		// local tabIndex hides the field.
		int number = -256;
		int tabIndex = -256;
		try
		{
			JsonNode badgeNode = Utils.readTree(jsonParam);
			// Example: {"index":3,"number":5} picks "find" from the list below and shows 5 on that
			// tab; an index outside 0..4 throws and leaves the -256 defaults.
			int index = badgeNode.get("index").asInt();
			number = badgeNode.get("number").asInt();
			//	home,chat,contact,find,me
			tabIndex = MyApplication.getInstance().getMainTabIndex("home,chat,contact,find,me".split("[,]")[index]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		((MainActivityV2) getActivity()).setTabBadge(tabIndex, number);
	}

	/**
	 * 获取服务器地址信息
	 * @param jsonParam
	 */
	protected void getHost(String jsonParam)
	{
		if (isNotNil(jsonParam))
		{
			// The reply merges "address" from HostPath.getHost() and a fixed "port" of "80" into
			// the callback param.
			CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
			HashMap<String, Object> plusParam = new HashMap<>();
			plusParam.put("address", HostPath.getHost());
			plusParam.put("port", "80");
			callBack(callBack, plusParam);
		}
	}

	/**
	 * 获取baseRequest对象
	 * @param jsonParam
	 */
	protected void getBaseRequest(String jsonParam)
	{
		// As in callRequest, only pages that pass isAppPage receive the login data.
		if (isNotNil(jsonParam) && H5NewActivityBaseV3.isAppPage(webView.getUrl()))
		{
			CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
			HashMap<String, Object> plusParam = new HashMap<>();
			BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());

			// Each BaseRequest property becomes a top-level key; the server fields and the current
			// company id are added afterwards and override any property with the same name.
			plusParam.putAll(Utils.readValue(Utils.writeValueAsString(baseRequest), HashMap.class));

			plusParam.put("protocol", HostPath.getProtocol());
			plusParam.put("serverIP", HostPath.getBaseRequestServerIp());
			plusParam.put("yopPort", HostPath.getBaseRequestYopPort());
			plusParam.put("appPort", HostPath.getBaseRequestAppPort());
			plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
			callBack(callBack, plusParam);
		}
	}
	
	protected void initSwipeLayout()
	{	
		// Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
		swipeLayout.setColorSchemeResources(
				R.color.common_blue_normal, R.color.common_blue_normal, 
				R.color.common_blue_normal, R.color.common_blue_normal);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Set first, so a page load started by the script shows and then clears the
				// spinner through onProgressChanged.
				isPullToRefresh = true;
				if (isNotNil(pullToRefreshScript))
				{
					LogUtils.showI("执行下拉刷新脚本:" + pullToRefreshScript);
                    webView.loadUrl("javascript:" + pullToRefreshScript);
				}
				else
				{
					LogUtils.showI("无下拉刷新脚本，什么都不干");
					// With no script, the spinner is stopped at once.
					swipeLayout.setRefreshing(false);
				}
			}
		});
		
	}

	/**
	 * Popup controller callback that forwards the control's callback, with param, to the page.
	 */
	@Override
	public void returnFront(MyControl control, HashMap<String, Object> param)
	{
		callBack(control.getCallback(), param);
	}

	/**
	 * Delegates to the host MainActivityV2.
	 */
	@Override
	public void setTitleImg(int imgResId)
	{
		((MainActivityV2) getActivity()).setTitleImg(imgResId);
	}

	/**
	 * 获取版本信息
	 * @param jsonParam
	 */
	private void getAppVersionInfo(String jsonParam)
	{
		// Replies with {"version":{"name":...,"code":...}} merged into the callback param; bad
		// JSON is only logged.
		if (isNotNil(jsonParam))
		{
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null)
				{
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					HashMap<String, Object> versionInfo = new HashMap<>();
					versionInfo.put("name", Utils.getVersionName(getActivity()));
					versionInfo.put("code", Utils.getVersionCode(getActivity()));
					HashMap<String, Object> plusParam = new HashMap<>();
					plusParam.put("version", versionInfo);
					callBack(callBack, plusParam);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * 清除web视图的缓存
	 */
	private void clearH5Caches()
	{
		// Created on the UI thread, so the toast shows there when the worker finishes.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				showToast("缓存清除完毕");
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确认清除缓存？");
		builder.setCancelable(true);
		// Deletion runs on a worker thread; the toast appears only if deletion throws nothing.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Removes the files getReplaceRes serves, so later loads use the
							// default response until onLoadResource downloads them again.
							YopUtils.deleteAllFilesOfDir(new File(CACHE_PATH));
							handler.sendEmptyMessage(0);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				thread.start();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 判断子视图是否可以向上滚动（决定是否允许下拉刷新）
	 * @return
	 */
	@Override
	public boolean canSwipeRefreshChildScrollUp()
	{
		// Returning true tells the swipe layout the page can still scroll up, which stops the
		// refresh gesture.
		boolean canScrollUp = false;
		// Home and Find use the native scroll offset, so refresh is allowed only at scrollY 0.
		if (tabIndex == MainActivityV2.TAB_INDEX_HOME || tabIndex == MainActivityV2.TAB_INDEX_FIND)
		{
			if (webView.getScrollY() != 0)
			{
				canScrollUp = true;
			}
		}
		else if (tabIndex == MainActivityV2.TAB_INDEX_ME)
		{
			// The Me tab relies on the page's report through setScrollTop; parseBoolean returns
			// false for null or any text other than "true", which keeps refresh off.
			boolean isTop = false;
			try
			{
				isTop = Boolean.parseBoolean(isH5ScrollTop);
			}
			catch (Exception e)
			{
			}
			if (!isTop)
			{
				canScrollUp = true;
			}
		}
		else
		{
			// Any other tab never allows pull-to-refresh.
			canScrollUp = true;
		}
		return canScrollUp;
	}

	/**
	 * js接口类
	 */
	protected final class JavaScriptInterface
	{
		Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context context)
		{
			mContext = context;
		}
		
		/**
		 * Bridge methods run on a WebView background thread rather than the UI thread, so most
		 * post their work to the WebView; the argument is the page's JSON text.
		 */
		@JavascriptInterface
		public void getLocation(final String jsonParam)
		{
			LogUtils.showI("getLocation():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Expects CallBack JSON; the location arrives later through that callback.
					getCurrentLocation(jsonParam);
				}
			});
		}
		/**
		 * 打开新页面
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void openWin(final String jsonParam)
		{
			LogUtils.showI("openWin():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Calls this fragment's startActivity(String), not the Android method of the
					// same name.
					startActivity(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openH5(final String jsonParam)
		{
			LogUtils.showI("openH5():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Opens an H5 screen from an http URL, JSON, or an offline page path.
					callH5Activity(jsonParam);
				}
			});
		}
		
		/**
		 * 设置标题栏
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setToolBarItems(final String jsonParam)
		{
			LogUtils.showI("setToolBarItems():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Stores the raw JSON in the host activity, keyed by this page's tab; the
					// activity applies it.
					LogUtils.showI("save:" + tabIndex + "-" + jsonParam);
					((MainActivityV2) getActivity()).titleJsonMap.put(tabIndex, jsonParam);
				}
			});
		}
		
		/**
		 * 发送请求
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void sendRequest(final String jsonParam)
		{
			LogUtils.showI("sendRequest():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Sends the HTTP request from the UI thread; the reply comes back through the
					// page's callback.
					callRequest(jsonParam);
				}
			});
		}

		/**
		 * 注销
		 */
		@JavascriptInterface
		public void logout()
		{
			LogUtils.showI("logout()");
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Hands off to the application's re-login flow on the UI thread.
					MyApplication.getInstance().onReLogin();
				}
			});
		}
		
		/**
		 * 设置tab角标
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setTabBadge(final String jsonParam)
		{
			LogUtils.showI("setTabBadge():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					setBadge(jsonParam);
				}
			});
		}

		/**
		 * 获取服务器地址
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void getServerAddress(final String jsonParam)
		{
			LogUtils.showI("getServerAddress():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					getHost(jsonParam);
				}
			});
		}

		/**
		 * 获取baseRequest对象
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void baseRequest(final String jsonParam)
		{
			LogUtils.showI("baseRequest():" + jsonParam);
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Failures from getBaseRequest, such as unparsable JSON, are swallowed, so
						// the page simply gets no reply.
						getBaseRequest(jsonParam);
					}
					catch (Exception e)
					{
						
					}
				}
			});
		}

		/**
		 * 设置页面下拉刷新脚本（默认为空，什么也不会做）
		 * @param javascript
		 */
		@JavascriptInterface
		public void setHeader(String javascript)
		{
			LogUtils.showI("setHeader():" + javascript);
			// Written directly from the bridge thread without posting; the refresh listener reads
			// it on the UI thread.
			pullToRefreshScript = javascript;
		}


		/**
		 * 设置H5是否为ScrollTop
		 * @param isTop
		 */
		@JavascriptInterface
		public void setScrollTop(String isTop)
		{
			LogUtils.showI("setScrollTop():" + isTop);
			// Also written directly from the bridge thread; canSwipeRefreshChildScrollUp reads it.
			isH5ScrollTop = isTop;
		}

		/**
		 * 设置返回按钮是否隐藏
		 * @param isHidden
		 */
		@JavascriptInterface
		public void setBackButtonHidden(final String isHidden)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setBackButtonHidden():" + isHidden);
					// "hidden" is stored as a boolean that is true only for text equal to "true"
					// ignoring case, which matches how initTitleBar reads it.
					setTitleMap("back", "hidden", Boolean.parseBoolean(isHidden));
				}
			});
		}

		/**
		 * 设置返回按钮标题
		 * @param txtName
		 */
		@JavascriptInterface
		public void setBackButtonTitle(final String txtName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setBackButtonTitle():" + txtName);
                    // Accepts either a plain title or JSON with a "title" field, through
                    // getItemByName.
                    setTitleMap("back", "title", getItemByName(txtName, "title"));
				}
			});
		}

		/**
		 * 设置返回按钮图标
		 * @param imgName
		 */
		@JavascriptInterface
		public void setBackButtonImage(final String imgName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setBackButtonImage():" + imgName);
                    // Accepts a plain name or JSON with a "name" field; getDrawable later resolves
                    // the stored value.
                    setTitleMap("back", "icon", getItemByName(imgName, "name"));
				}
			});
		}

		/**
		 * 设置返回按钮回调
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setBackButtonCallback(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setBackButtonCallback():" + jsonParam);
					// Stored as a parsed map, so the serialized titleMap carries it as a nested
					// object that initTitleBar parses into a CallBack.
					setTitleMap("back", "callback", Utils.readValue(jsonParam, HashMap.class));
				}
			});
		}

		/**
		 * 设置左按钮是否隐藏
		 * @param isHidden
		 */
		@JavascriptInterface
		public void setLeftButtonHidden(final String isHidden)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setLeftButtonHidden():" + isHidden);
					// Same storage rules as the back button, for the left item.
					setTitleMap("left", "hidden", Boolean.parseBoolean(isHidden));
				}
			});
		}

		/**
		 * 设置左按钮标题
		 * @param txtName
		 */
		@JavascriptInterface
		public void setLeftButtonTitle(final String txtName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setLeftButtonTitle():" + txtName);
                    // Stored under left.title, shown only when the back button is hidden.
                    setTitleMap("left", "title", getItemByName(txtName, "title"));
				}
			});
		}

		/**
		 * 设置左按钮图标
		 * @param imgName
		 */
		@JavascriptInterface
		public void setLeftButtonImage(final String imgName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setLeftButtonImage():" + imgName);
                    setTitleMap("left", "icon", getItemByName(imgName, "name"));
				}
			});
		}

		/**
		 * 设置左按钮回调
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setLeftButtonCallback(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setLeftButtonCallback():" + jsonParam);
					setTitleMap("left", "callback", Utils.readValue(jsonParam, HashMap.class));
				}
			});
		}

		/**
		 * 设置右按钮是否隐藏
		 * @param isHidden
		 */
		@JavascriptInterface
		public void setRightButtonHidden(final String isHidden)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setRightButtonHidden():" + isHidden);
					setTitleMap("right", "hidden", Boolean.parseBoolean(isHidden));
				}
			});
		}

		/**
		 * 设置右按钮标题
		 * @param txtName
		 */
		@JavascriptInterface
		public void setRightButtonTitle(final String txtName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setRightButtonTitle():" + txtName);
                    setTitleMap("right", "title", getItemByName(txtName, "title"));
				}
			});
		}

		/**
		 * 设置右按钮图标
		 * @param imgName
		 */
		@JavascriptInterface
		public void setRightButtonImage(final String imgName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setRightButtonImage():" + imgName);
                    setTitleMap("right", "icon", getItemByName(imgName, "name"));
				}
			});
		}

		/**
		 * 设置右按钮回调
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setRightButtonCallback(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setRightButtonCallback():" + jsonParam);
					setTitleMap("right", "callback", Utils.readValue(jsonParam, HashMap.class));
				}
			});
		}

		/**
		 * 设置更多按钮是否隐藏
		 * @param isHidden
		 */
		@JavascriptInterface
		public void setMoreButtonHidden(final String isHidden)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setMoreButtonHidden():" + isHidden);
					setTitleMap("more", "hidden", Boolean.parseBoolean(isHidden));
				}
			});
		}

		/**
		 * 设置更多按钮标题
		 * @param txtName
		 */
		@JavascriptInterface
		public void setMoreButtonTitle(final String txtName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setMoreButtonTitle():" + txtName);
                    setTitleMap("more", "title", getItemByName(txtName, "title"));
				}
			});
		}

		/**
		 * 设置更多按钮图标
		 * @param imgName
		 */
		@JavascriptInterface
		public void setMoreButtonImage(final String imgName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setMoreButtonImage():" + imgName);
                    setTitleMap("more", "icon", getItemByName(imgName, "name"));
				}
			});
		}

		/**
		 * 设置更多按钮回调
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setMoreButtonCallback(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setMoreButtonCallback():" + jsonParam);
					setTitleMap("more", "callback", Utils.readValue(jsonParam, HashMap.class));
				}
			});
		}

		/**
		 * 设置标题是否隐藏
		 * @param isHidden
		 */
		@JavascriptInterface
		public void setTitleButtonHidden(final String isHidden)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setTitleButtonHidden():" + isHidden);
					// The middle item uses the key "middle", which initTitleBar reads for the
					// centre title.
					setTitleMap("middle", "hidden", Boolean.parseBoolean(isHidden));
				}
			});
		}

		/**
		 * 设置标题按钮标题
		 * @param txtName
		 */
		@JavascriptInterface
		public void seTitleButtonTitle(final String txtName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("seTitleButtonTitle():" + txtName);
                    // Stored under middle.title, with the same text rules as the other title
                    // setters.
                    setTitleMap("middle", "title", getItemByName(txtName, "title"));
				}
			});
		}

		/**
		 * 设置标题按钮图标
		 * @param imgName
		 */
		@JavascriptInterface
		public void setTitleButtonAccessoryStatus(final String imgName)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setTitleButtonAccessoryStatus():" + imgName);
                    // Stored under middle.icon, accepting a plain name or JSON with a "name"
                    // field.
                    setTitleMap("middle", "icon", getItemByName(imgName, "name"));
				}
			});
		}

		/**
		 * 设置标题按钮回调
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void setTitleButtonCallback(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("setTitleButtonCallback():" + jsonParam);
					setTitleMap("middle", "callback", Utils.readValue(jsonParam, HashMap.class));
				}
			});
		}

		/**
		 * 检查软件更新
		 */
		@JavascriptInterface
		public void checkUpdate()
		{
			((MainActivityV2) getActivity()).checkUpdate();
		}

		/**
		 * 获取应用版本信息
		 * @param jsonParam
		 */
		@JavascriptInterface
		public void getVersionInfo(final String jsonParam)
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("getVersionInfo():" + jsonParam);
					// Runs on the UI thread and answers through the page's callback.
					getAppVersionInfo(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void clearCaches()
		{
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtils.showI("clearH5Caches()");
					// Shows a confirmation dialog, which needs the UI thread.
					clearH5Caches();
				}
			});
		}

		@JavascriptInterface
		public void pageFinished()
		{
			// Only logs; it starts no other work.
			LogUtils.showI("页面加载完成");
		}
	}
	
	/**
	 * 支持WebChromeClient类（重写html中的事件提示框）
	 */
	protected class MyWebChromeClient extends WebChromeClient
	{
		/**
		 * Returning true means the app shows the dialog itself; because the dialog cannot be
		 * cancelled, the page's alert always ends through result.confirm().
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("提示");
		    builder.setMessage(message);
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
		    // OK confirms and Cancel cancels; dismissing by back is disabled, so the page always
		    // gets an answer.
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("confirm");
		    builder.setMessage(message);
		    builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					    result.confirm();
					}
				});
		    builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					    result.cancel();
					}
				});
		    builder.setCancelable(false);
			builder.create();
			builder.show();
		    return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// The spinner stays on while a requested refresh loads; at 100 percent it turns off
			// and the flag is cleared.
			if (newProgress == 100)
			{
				// 网页加载完毕，关闭下拉刷新
				if (isPullToRefresh)
				{
					swipeLayout.setRefreshing(false);
					isPullToRefresh = false;
				}
			}
			else
			{
				// 开启下拉刷新进度条
				if (!swipeLayout.isRefreshing() && isPullToRefresh)
				{
					swipeLayout.setRefreshing(true);
				}
			}
		}
	}
	
	/**
	 * 支持WebViewClient类（重写连接加载事件）
	 */
	protected class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView load every link itself inside this fragment.
			return false;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			LogUtils.showI("onPageStarted():" + url);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Each navBackScript static field holds one pending script; it runs at the next page
			// finish in any fragment using this client and is then cleared, so it runs only once.
			if (isNotNil(H5NewActivityV3.navBackScript))
			{
				LogUtils.showI("执行navBack脚本:" + H5NewActivityV3.navBackScript);
				webView.loadUrl("javascript:" + H5NewActivityV3.navBackScript);
				H5NewActivityV3.navBackScript = null;
			}
			if (isNotNil(H5NewActivityV3NoTitle.navBackScript))
			{
				LogUtils.showI("执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
				webView.loadUrl("javascript:" + H5NewActivityV3NoTitle.navBackScript);
				H5NewActivityV3NoTitle.navBackScript = null;
			}
			try
			{
				// Only Home and Me publish their titleMap; an empty map publishes nothing and
				// leaves isFirstLoad true.
				if (tabIndex == MainActivityV2.TAB_INDEX_HOME || tabIndex == MainActivityV2.TAB_INDEX_ME)
				{
					if (titleMap != null && titleMap.size() > 0)
					{
						LogUtils.showMap(titleMap);
						((MainActivityV2) getActivity()).titleJsonMap.put(tabIndex, Utils.writeValueAsString(titleMap));
						if (isFirstLoad)
						{
							isFirstLoad = false;
							// The bar is built immediately only if this tab is showing; otherwise
							// the saved JSON waits in titleJsonMap.
							if (((MainActivityV2) getActivity()).getCurrentTabIndex() == tabIndex)
							{
								initTitleBar(Utils.writeValueAsString(titleMap));
							}
						}
					}
				}
				else if (tabIndex == MainActivityV2.TAB_INDEX_FIND)
				{
					// Find has no title data but still marks the first load as done, so
					// reloadWebview works.
					isFirstLoad = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			WebResourceResponse response = null;
			// Any URL containing "iyunsuo" gets the bundled replace/js.js asset instead; when
			// LaunchConf.LAUNCH_MODE is 0, a toast also reports it.
			if (url.contains("iyunsuo"))
			{
				LogUtils.showI("【！！警告！！】shouldInterceptRequest()-尝试拦截iyunsuo资源：" + url);
				if (LaunchConf.LAUNCH_MODE == 0)
				{
					((BaseActivity) getActivity()).showToast("尝试拦截支付宝广告");
				}
				response = getReplaceNullRes("text/javascript", response);
			}
			else
			{
				// The cache lookup runs only on API 11 and above; on older versions the null
				// response is returned.
				if (Build.VERSION.SDK_INT >= 11)
				{
					response = super.shouldInterceptRequest(view, url);
					if (isNotNil(url) && url.startsWith(MATCH_DOMAIN))
					{
						String suffix = getSuffix(url);
						if (isNotNil(suffix))
						{
							// Only js, css and png are served from the cache; a missing cache file
							// leaves the default response in place.
							switch (suffix)
							{
								case "js":
									response = getReplaceRes("text/javascript", url, response);
				    				break;
				    			case "css":
									response = getReplaceRes("text/css", url, response);
				    				break;
				    			case "png":
									response = getReplaceRes("image/png", url, response);
				    				break;
							}
						}
					}
				}
			}
			return response;
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	    {
			// This overload receives a WebResourceRequest and checks only the path part of its
			// URL.
			WebResourceResponse response = super.shouldInterceptRequest(view, request);
			String url = request.getUrl().getPath();
			if (url.contains("iyunsuo"))
			{
				LogUtils.showI("【！！警告！！】shouldInterceptRequest()-尝试拦截iyunsuo资源：" + url);
				if (LaunchConf.LAUNCH_MODE == 0)
				{
					((BaseActivity) getActivity()).showToast("尝试拦截支付宝广告");
				}
				response = getReplaceNullRes("text/javascript", response);
			}
			else
			{
				// Also requires MATCH_DOMAIN itself to pass isNotNil before the prefix check.
				if (isNotNil(url) && isNotNil(MATCH_DOMAIN) && url.startsWith(MATCH_DOMAIN))
				{
					String suffix = getSuffix(url);
					if (isNotNil(suffix))
					{
						switch (suffix)
						{
							case "js":
								response = getReplaceRes("text/javascript", url, response);
			    				break;
			    			case "css":
								response = getReplaceRes("text/css", url, response);
			    				break;
			    			case "png":
								response = getReplaceRes("image/png", url, response);
			    				break;
						}
					}
				}
			}
			return response;
	    }
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			// Fills the cache: js, css and png under MATCH_DOMAIN are downloaded in the background
			// so later intercepts can serve them locally.
			String suffix = getSuffix(url);
			if (isNotNil(suffix))
			{
				switch (suffix)
				{
					case "js":
					case "css":
					case "png":
						LogUtils.showI("onLoadResource()-" +  suffix + ":" + url);
			    		if (isNotNil(MATCH_DOMAIN) && url.startsWith(MATCH_DOMAIN))
			    		{
			    			saveCacheFile(url);
			    		}
			    		break;
				}
			}
		}
	}

	/**
	 * 初始化WebView
	 */
	protected class WebViewTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Null clients are replaced by MyWebViewClient and MyWebChromeClient in onPostExecute.
		 */
		WebViewClient webViewClient = null;
		WebChromeClient webChromeClient = null;
		CookieManager cookieManager;

		public WebViewTask()
		{
		}

		public WebViewTask(WebViewClient webViewClient, WebChromeClient webChromeClient)
		{
			this.webViewClient = webViewClient;
			this.webChromeClient = webChromeClient;
		}

		/**
		 * Runs on the UI thread first. Old cookies are wiped so that only the cookies from this
		 * setup remain, and third-party cookies are enabled on API 21 and above.
		 */
		@Override
		protected void onPreExecute()
		{
			// 同步Cookie
			CookieSyncManager.createInstance(webView.getContext());
			cookieManager = CookieManager.getInstance();

			//        清空旧Cookie
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= 21)
			{
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param)
		{
			// Does no background work; the task only moves setup to onPostExecute on the UI
			// thread.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			WebSettings webSet = webView.getSettings();
			// With caching off and clearCache below, pages come from the network or the
			// interceptors rather than from the WebView cache.
			webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

			//禁用放大缩小功能
			webSet.setSupportZoom(false);
			webSet.setJavaScriptEnabled(true);

			webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			//其他细节操作
			webSet.setTextZoom(100);
			// 设置WebView的客户端
			webView.setWebViewClient(webViewClient != null ? webViewClient : new MyWebViewClient());
			webView.setWebChromeClient(webChromeClient != null ? webChromeClient : new MyWebChromeClient());
			// 注入JS交互类，html中通过external.方法名()调用
			webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), BRIDGE);
			webView.clearCache(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			}
			else
			{
				try
				{
					Class<?> clazz = webView.getSettings().getClass();
					Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
					if (method != null)
					{
						method.invoke(webView.getSettings(), true);
					}
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}


			// Login cookies come first, then any extra ones; all are set for HostPath.getHost()
			// and synced before the page loads.
			appCookie = getBaseCookie();
			if (cookie != null && cookie.size() > 0)
			{
				appCookie.addAll(cookie);
			}
			if (appCookie != null && appCookie.size() > 0)
			{
				for (Param param : appCookie)
				{
					cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
					LogUtils.showI("添加cookie：" + param.getName() + "=" + param.getValue());
				}
				CookieSyncManager.getInstance().sync();
			}

			// Consuming long clicks suppresses the WebView's default long-press handling, such as
			// text selection.
			webView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return true;
				}
			});
			// An empty url leaves the WebView blank, and reloadWebview then has nothing to reload.
			if (isNotNil(url))
			{
				LogUtils.showI("BaseWebviewFragment===webView.loadUrl():" + url);
				webView.loadUrl(url);
            }
		}
	}
}
