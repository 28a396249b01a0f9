/*
 * Hosts a web page in a WebView and lets the page control the native app through a JavaScript
 * bridge object named "external". Through it the page sets title-bar buttons, opens inputs,
 * pickers, uploads, maps and native screens, and makes HTTP calls. Answers go back to the page
 * through callBack(), which evaluates "javascript:method('json')" in the same WebView. WebViewTask
 * starts everything: it clears cookies, configures the WebView, writes the login token and uid as
 * cookies and loads the url extra. Static script fields carry JavaScript from a closing page to
 * the next one that resumes, and a timer shows a retry panel when a load takes too long.
 */
package com.rallato.app.activity;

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
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.tencent.tauth.Tencent;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.ReportConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.conf.option.YopOptions;
import com.rallato.app.custom.amap.AMapActivity_;
import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.custom.comm.okhttp.Comm;
import com.rallato.app.custom.comm.okhttp.HttpPost;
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
import com.rallato.app.custom.model.DocumentViewActivityV2_;
import com.rallato.app.custom.model.InputActivity_;
import com.rallato.app.custom.model.PictureViewActivity_;
import com.rallato.app.custom.model.PopupSelectItem;
import com.rallato.app.custom.model.PopupWindowPicker;
import com.rallato.app.custom.model.PopupWindowSelectBottom;
import com.rallato.app.custom.model.PopupWindowSelectTop;
import com.rallato.app.custom.model.PopupWindowSelectUpload;
import com.rallato.app.custom.model.PopupWindowShare;
import com.rallato.app.custom.utils.DownloadUtils;
import com.rallato.app.custom.utils.FileProvider7;
import com.rallato.app.custom.utils.IDHelper;
import com.rallato.app.custom.utils.LocationUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.MD5;
import com.rallato.app.custom.utils.TimeCount;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.rallato.app.fragment.FindFragmentV2;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.jpush.JPushUtil;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.ttopen.TTUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;

import io.jchat.android.activity.PickImageActivity;
import io.jchat.android.entity.Event;
import io.jchat.android.entity.EventType;
import io.jchat.android.model.PhotoInfo;
import io.jchat.android.model.PickerContract;
import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestErrorHandler;
import org.greenrobot.eventbus.EventBus;
import org.springframework.web.client.RestClientException;

@EActivity
public class H5NewActivityBaseV3 extends BaseCameraActivity implements BasePopupWindow.IPopupWindowController, RestErrorHandler, CustomSwipeRefreshLayout.CanChildScrollUpCallback {
    /**
     * When true, initH5DefaultTitleBar and onPageFinished leave the title bar alone, so a
     * page-supplied layout or title is not reset on navigation.
     */
    @Extra
    boolean noToolbar = false;
    @ViewById
    CustomSwipeRefreshLayout swipeLayout;
    /**
     * Extra cookies from the launcher. They are appended after the token and uid cookies, so a
     * duplicate name here is written later and replaces the earlier value in CookieManager.
     */
    @Extra
    List<Param> cookie;
    @ViewById(R.id.webview)
    WebView webView;
    /**
     * First address loaded in onPostExecute. It is also the fallback share address in setShareItem
     * until a page finishes loading.
     */
    @Extra
    String url;
    /**
     * Fixed title. When it is non-empty, onPageFinished uses it instead of the document title on
     * every page that finishes.
     */
    @Extra
    String barTitle;
    /**
     * Share description in JSON, passed on by callH5Activity from the opener's "shareItem" node.
     */
    @Extra
    String shareItem;
    /**
     * Retry panel. The timeout handler swaps it in for the swipe layout, and onBtnRefreshClicked
     * swaps it back out.
     */
    @ViewById
    RelativeLayout rltTimeout;
    /**
     * Load timer for the current page. onPageStarted cancels it and creates a new one;
     * onPageFinished, onPause and the timeout itself cancel it.
     */
    private TimeCount timer;
    /**
     * Cookies actually written for the page: token and uid first, then any entries from the cookie
     * extra.
     */
    private List<Param> appCookie;
    /**
     * Set by the page through setHeader and run as "javascript:" + value on each pull; when it is
     * null, a pull runs nothing.
     */
    private String pullToRefreshScript = null;     //下拉刷新调用的js方法名
    /**
     * Kept as the raw string the page sent. canSwipeRefreshChildScrollUp treats only "true", in
     * any letter case, as being at the top.
     */
    private String isH5ScrollTop = null;      //h5页面内容滚动条是否在顶部
    /**
     * Set in onRefresh and cleared by onProgressChanged at 100%, so the spinner reacts only to
     * loads that a pull started.
     */
    private boolean isPullToRefresh = false;      //当前是会否由以下拉刷新触发
    /**
     * One slot shared by every popup. Each new popup replaces the reference, and listeners cast it
     * back, so a dismiss acts on whichever popup is current when the click happens.
     */
    private BasePopupWindow mPopupWindow;
    // 拦截网页资源
    private static final String CACHE_PATH = YopOptions.CACHE_PATH;
    /**
     * Prefix a resource URL must start with before it is served from, or saved to, the local cache
     * under CACHE_PATH.
     */
    private static final String MATCH_DOMAIN = YopOptions.MATCH_DOMAIN;
    /**
     * getSuffix checks these entries in array order, and the first entry found anywhere in the URL
     * wins.
     */
    private static final String[] MATCH_SUFFIXS = YopOptions.MATCH_SUFFIXS;
    /**
     * Cookie name that carries the cached login token to pages on the configured host.
     */
    public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
    /**
     * Cookie name that carries the cached user id next to the token.
     */
    public static final String COOKIE_UID = "_APP_LOGIN_UID";
    /**
     * When a page passes this value to setBack, the back key finishes the activity instead of
     * running a script.
     */
    private static final String ACTION_CLOSE_WEBVIEW = "CLOSE_APP";
    //回调返回javascript指定的onBack方法
    private String backAction = null;
    //返回页面js
    public static String navBackScript = null;
    //跳转H5之前执行js
    public static String beforeH5Script = null;
    //navBack时执行js
    public static String afterNavBackScript = null;
    //分享url
    private String paramUrl;
    /**
     * Address offered by the share popup. It stays fixed when shareItem gave a url; otherwise
     * onPageFinished sets it to each loaded page.
     */
    private String shareUrl;
    @Pref
    LoginPrefs_ loginPrefs;
    /**
     * Name of the window object pages call, for example window.external.openH5(...).
     */
    private static final String BRIDGE = "external";
    /**
     * Bottom-sheet list of labelled rows, used by uploadHeadImage; STYLE_UPLOAD_ITEM is the icon
     * popup used by callUpload and uploadPicture.
     */
    private static final int STYLE_UPLOAD_LIST = 1;
    private static final int STYLE_UPLOAD_ITEM = 2;
    /**
     * Request codes 0x0101 to 0x0107 (257 to 263) share one switch in onActivityResult with the
     * literal codes 0, 1, 2 and 4 and the SignInActivity codes, so a new code must not reuse any
     * of them.
     */
    private static final int REQUEST_INPUT_CODE = 0x0101;
    private static final int REQUEST_FILE_CODE = 0x0102;
    private static final int REQUEST_IMAGES_CODE = 0x0103;
    private static final int REQUEST_SCAN_CODE = 0x0104;
    private static final int REQUEST_SCAN_CODE_2 = 0x0105;
    private static final int REQUEST_GET_LOCATION = 0x0106;
    private static final int REQUEST_PICK_CROP_CODE = 0x0107;
    /**
     * Tick interval of the load timer; the total run is H5_TIME_OUT, thirty seconds.
     */
    private static final long _1_SECOND = 1 * 1000;
    @AfterViews
    void afterViews() {
    }
    /**
     * Runs its setup on the UI thread in two halves. onPreExecute resets cookies, the empty
     * background step only returns false, and onPostExecute configures the WebView and loads the
     * page. This order makes the cookie reset happen before the login cookies are written and
     * before loadUrl.
     */
    class WebViewTask extends AsyncTask<Void,Void,Boolean>{
        CookieManager cookieManager;
        @Override
        protected void onPreExecute() {
            // CookieSyncManager must exist before CookieSyncManager.getInstance().sync() is called
            // in onPostExecute; on older platforms that sync call pushes cookies to storage.
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            // Removes cookies left from earlier pages or sessions, so only the current login's
            // token and uid, and the extras, reach the page.
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie acceptance is a per-WebView setting that only exists from API
                // 21; older versions accept them by default.
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // The return value is ignored by onPostExecute; this step exists only so the setup
            // splits across the two UI-thread callbacks.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Creates the resource cache folder so that the downloads started by saveCacheFile
            // have a directory to write into.
            File file = new File(CACHE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The swipe layout asks this activity before starting a pull, so pull-to-refresh
            // depends on the page having reported its scroll position through setScrollTop.
            initSwipeLayout();
            swipeLayout.setCanChildScrollUpCallback(H5NewActivityBaseV3.this);
            WebSettings webSet = webView.getSettings();
            // JavaScript must be on, or neither the bridge nor the "javascript:" callbacks sent by
            // callBack would run.
            webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSet.setSupportZoom(false);
            webSet.setJavaScriptEnabled(true);
            webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 设定缓存模式
            webSet.setAppCacheEnabled(true);
            // 设定缓存路径
            String appCachePath = getApplicationContext().getCacheDir()
                    .getAbsolutePath();
            // The application cache lives in the app's private cache directory with an 8 MB limit
            // (1024 * 1024 * 8 = 8,388,608 bytes).
            webSet.setAppCachePath(appCachePath);
            // 设定缓存大小
            webSet.setAppCacheMaxSize(1024 * 1024 * 8);
            // 开启DOM storage API功能
            webSet.setDomStorageEnabled(true);
            // 加载本地文件
            webSet.setAllowFileAccess(true);
            // Fixes text scaling at 100%, so the system font size setting does not change the page
            // layout.
            webSet.setTextZoom(100);
            // 自定义的WebViewClient
            webView.setWebViewClient(new MyWebViewClient());
            //自定义的WebChromeClient
            webView.setWebChromeClient(new MyWebChromeClient());
            // 添加javascript接口
            webView.addJavascriptInterface(new JavaScriptInterface(H5NewActivityBaseV3.this), BRIDGE);
            // 增加js跨域权限
            if (Build.VERSION.SDK_INT >= 16) {
                // From API 16 the setter is public; below that it is looked up by reflection, and
                // any lookup or call failure is only printed.
                webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            } else {
                try {
                    Class<?> clazz = webView.getSettings().getClass();
                    Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                    if (method != null) {
                        method.invoke(webView.getSettings(), true);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // 开启调试功能
            if (Build.VERSION.SDK_INT >= 19) {
                // Enables remote inspection of web content on API 19 and later, for every WebView
                // in the process.
                WebView.setWebContentsDebuggingEnabled(true);
            }
            //同步cookie
            appCookie = getBaseCookie();

            // Extras are added after the fixed token and uid cookies, so the final list holds
            // those two first.
            if (cookie != null && cookie.size() > 0) {
                appCookie.addAll(cookie);
            }

            if (appCookie != null && appCookie.size() > 0) {
                for (Param param : appCookie) {
                    // Cookies are bound to one host. LAUNCH_MODE 1 uses HostPath.getHost(); any
                    // other mode uses the server IP, and pages elsewhere do not receive them. For
                    // example, a token "abc" is written as "_APP_LOGIN_USER_KEY=abc".
                    if (LaunchConf.LAUNCH_MODE == 1){
                        cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
                    }else {
                        cookieManager.setCookie(HostPath.getBaseRequestServerIp(), param.getName() + "=" + param.getValue());
                    }
                    LogUtils.showI("添加cookie：" + param.getName() + "=" + param.getValue());
                }
                // Flushes the freshly written cookies before loadUrl below, so the first request
                // already carries them.
                CookieSyncManager.getInstance().sync();
            }
            // Without a url extra, the WebView is configured but stays blank until the page is
            // loaded some other way.
            if (isNotNil(url)) {
                webView.loadUrl(url);
            }
        }
    }
    /**
     * <p>Title: h5TimeoutHandler</p>
     * <p>Description: 加载web页面超时处理</p>
     */
    private final long H5_TIME_OUT = 30 * 1000;
    /**
     * Handler created on the main thread and passed to each TimeCount. It acts only on message
     * what 0x0100, which hides the web view, shows the retry panel and stops the timer.
     */
    private Handler h5TimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0100:
                    swipeLayout.setVisibility(View.GONE);
                    rltTimeout.setVisibility(View.VISIBLE);
                    if (timer!=null) {
                        timer.cancel();
                    }
                    break;
            }

        }

    };
    //重试
    @Click(R.id.btn_refresh)
    void onBtnRefreshClicked(View view){
        // Restores the web view before reloading; the reload triggers onPageStarted, which starts
        // a fresh timeout.
        swipeLayout.setVisibility(View.VISIBLE);
        rltTimeout.setVisibility(View.GONE);
        webView.reload();
    }
    //返回首页
    @Click(R.id.btn_back_main)
    void onBtnBackMainClicked(View view){
        // Opens the main screen on its home tab; this activity is not finished here, so it stays
        // on the back stack.
        MainActivityV2_.intent(this).currentTabIndex(MainActivityV2.TAB_INDEX_HOME).start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timeout while the activity is in the background. It restarts only on the next
        // onPageStarted, so a load still running on return is no longer timed.
        if (timer!=null){
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 测试cookie的设置
     */
    private void cookieTest() {
        // Separate setup path that configures the WebView directly rather than through
        // WebViewTask. It keys cookies to the page url instead of the configured host, always adds
        // two sample cookies, and clears old cookies only when there is something to write.
        WebSettings webSet = webView.getSettings();
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setSupportZoom(false);
        webSet.setJavaScriptEnabled(true);
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设定缓存模式
        webSet.setAppCacheEnabled(true);
        // 设定缓存路径
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webSet.setAppCachePath(appCachePath);
        // 设定缓存大小
        webSet.setAppCacheMaxSize(1024 * 1024 * 8);
        // 开启DOM storage API功能
        webSet.setDomStorageEnabled(true);
        //加载本地文件
        webSet.setAllowFileAccess(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new JavaScriptInterface(this), BRIDGE);

        //同步cookie
        appCookie = getBaseCookie();

        //测试cookie
        cookie = new ArrayList<>();
        cookie.add(new Param("name", "sample_user"));
        cookie.add(new Param("age", "28"));

        if (cookie != null && cookie.size() > 0) {
            appCookie.addAll(cookie);
        }

        if (appCookie != null && appCookie.size() > 0) {
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            for (Param param : appCookie) {
                // Cookies here are bound to url itself, so they only reach pages on that address's
                // host.
                cookieManager.setCookie(url, param.getName() + "=" + param.getValue());
                LogUtils.showI("添加cookie：" + param.getName() + "=" + param.getValue());
            }
            CookieSyncManager.getInstance().sync();
        }
        if (isNotNil(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds a fresh list on each call from the cached BaseRequest, so callers may append to it
     * without changing any other list.
     */
    private List<Param> getBaseCookie() {
        List<Param> cookie = new ArrayList<>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
        cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
        return cookie;
    }

    /**
     * Called at every onPageStarted. A title bar that a page changed through setToolBarItems or
     * changeTitleRight is reset when the next navigation begins, unless the bar is missing, hidden
     * or noToolbar is set.
     */
    private void initH5DefaultTitleBar() {
        //默认显示返回按钮，隐藏其他区域
        if (bar != null && bar.isShowing() && !noToolbar) {
            btnBack.setVisibility(View.VISIBLE);
            btnLeft.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            txtTitle.setText("");
            imgTitle.setVisibility(View.GONE);
            lltTitle.setClickable(false);
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 获取文件后缀名
     *
     * @param url 链接地址
     * @return
     */
    private String getSuffix(String url) {
        String suffix = null;
        for (String matchSuffix : MATCH_SUFFIXS) {
            if (url.contains(matchSuffix)) {
                // lastIndexOf picks the last occurrence, so for "/x.js/y.js" the suffix comes from
                // the final ".js".
                suffix = url.substring(url.lastIndexOf(matchSuffix) + 1);
                if (suffix.contains("?")) {
                    suffix = suffix.substring(0, suffix.indexOf("?"));
                }
                break;
            }
        }
        return suffix;
    }

    /**
     * 获取替换资源
     *
     * @param url 链接地址
     * @return
     */
    private WebResourceResponse getReplaceRes(String mimeType, String url, WebResourceResponse response) {
        try {
            // Same folder and file name as saveCacheFile uses, for example CACHE_PATH + "/js/" +
            // hash + ".js". That is how a resource downloaded earlier is found again.
            String filePath = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
            response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(filePath));
            LogUtils.showI("shouldInterceptRequest()-替换文件:" + filePath);
        } catch (IOException e) {
            // Any read failure returns the response passed in, so the WebView falls back to the
            // network or to the super result.
            if (e instanceof FileNotFoundException) {
                LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
            }
        }
        return response;
    }

    /**
     * 获取替换资源
     *
     * @param mimeType 类型
     * @param response 响应
     * @return
     */
    private WebResourceResponse getReplaceNullRes(String mimeType, WebResourceResponse response) {
        // Serves a bundled asset in place of a blocked resource. Only "text/css",
        // "text/javascript" and "image/png" have a file; shown callers pass "text/javascript". A
        // failed open returns the response passed in.
        try {
            String filePath = "";
            switch (mimeType) {
                case "text/css":
                    filePath = "replace/css.css";
                    break;
                case "text/javascript":
                    filePath = "replace/js.js";
                    break;
                case "image/png":
                    filePath = "replace/png.png";
                    break;
            }
            // The asset stream is handed to the WebView, which reads it as the resource body.
            response = new WebResourceResponse(mimeType, "UTF-8", getAssets().open(filePath));
            LogUtils.showI("shouldInterceptRequest()-替换文件:" + filePath);
        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                LogUtils.showI("替换文件都没有，搞毛啊");
            }
        }
        return response;
    }

    /**
     * 保存缓存文件
     */
    private void saveCacheFile(final String url) {
        // Downloads on a new thread because WebViewClient callbacks must not block. Path and name
        // come from the same helpers as getReplaceRes, so the next request for this URL finds the
        // file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String filePath = CACHE_PATH + getCacheFilePath(url);
                final String fileName = getCacheFileName(url);
                YopUtils.downloadFile(filePath, fileName, url);
            }
        }).start();
    }

    /**
     * 获取缓存文件名
     *
     * @param url 链接地址
     * @return
     */
    private String getCacheFileName(String url) {
        // The hash covers the whole URL, query included, so "a.js?v=1" and "a.js?v=2" are cached
        // as two different files.
        String name = new MD5(url).mac32() + "." + getSuffix(url);
        return name;
    }

    /**
     * 获取缓存文件路径
     *
     * @param url 链接地址
     * @return
     */
    private String getCacheFilePath(String url) {
        // Groups cached files by suffix, for example "/css/", under CACHE_PATH.
        String path = "/" + getSuffix(url) + "/";
        return path;
    }

    /**
     * Sends the callback with only its own param.
     */
    private void callBack(CallBack callBack) {
        callBack(callBack, null);
    }

    /**
     * Merges the callback's param with the extra values and calls the page method with the JSON
     * text as one quoted string. A round trip through Jackson turns param into a map. plusParam is
     * added last, so its keys replace equal keys from param. If the conversion throws, for example
     * because param is a JSON array, the raw param text is sent and the extras are lost.
     */
    private void callBack(CallBack callBack, HashMap<String, Object> plusParam) {
        if (callBack != null) {
            ObjectMapper mapper = new ObjectMapper();
            String param = "";
            HashMap<String, Object> map = null;
            try {
                // Both the null check and the isNotNil check on its text must pass; otherwise the
                // page receives only the extras, or "{}" when there are none.
                if (callBack.getParam() != null && isNotNil(callBack.getParam().toString())) {
                    map = mapper.readValue(mapper.writeValueAsString(callBack.getParam()), HashMap.class);
                }
                if (map == null) {
                    map = new HashMap<>();
                }
                if (plusParam != null) {
                    map.putAll(plusParam);
                }
                // Key order follows the HashMap, so the page must read fields by name and not by
                // position.
                param = mapper.writeValueAsString(map);
            } catch (Exception e) {
                if (callBack.getParam() != null) {
                    param = callBack.getParam().toString();
                }
            }
            // 转义后作为单引号js字符串参数传入
            param = param.replace("\\", "\\\\").replace("'", "\\'");
            LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again. For example, param {"a":"it's"} becomes
            // onDone('{"a":"it\'s"}'). This must run on the UI thread, which is why the bridge
            // methods post their work before reaching here.
            webView.loadUrl("javascript:" + callBack.getMethod() + "('" + param + "');");
        }
    }

    // 重写父类方法，选中菜单回调
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are stored in actionMap under "MENU_ID_" plus the item id; a selected item
        // with no entry only goes to the base class.
        Action action = actionMap.get("MENU_ID_" + item.getItemId());
        if (action != null) {
            callBack(action.getCallback());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so goBack alone decides between a page script,
        // browser history and closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // 重写此方法避免按返回键之后退出界面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 输入框和列表回传结果
     *
     * @param control
     * @param param
     */
    @Override
    public void returnFront(MyControl control, HashMap<String, Object> param) {
        // Popup controls such as PopupWindowPicker report here; their values reach the control's
        // callback as extras.
        callBack(control.getCallback(), param);
    }

    @Override
    public void setTitleImg(int imgResId) {
        // getStateBg wraps the drawable before it is set on the title arrow.
        imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(imgResId)));
    }

    //改变标题栏
    private void changeTitleBar(String jsonParam) {
        // Applies a page's request to change the right-hand title control. Empty input clears
        // menuR; type "btn" shows one button that runs the action's callback; type "mnu" replaces
        // actionList with the actions and sets menuR to -1. Unparseable JSON leaves myAction null
        // and changes only the text and icon visibility set at the start.
        txtMore.setVisibility(View.GONE);
        imgMore.setVisibility(View.GONE);
        if (!isNotNil(jsonParam)) {
            menuR = 0;
        } else {
            ObjectMapper mapper = new ObjectMapper();
            myAction = null;
            try {
                myAction = mapper.readValue(jsonParam, MyAction.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (myAction != null) {
                if ("btn".equals(myAction.getType())) {

                    // Only the first action is used for a "btn"; further entries are ignored.
                    final Action action = myAction.getActions().get(0);

                    // Text takes priority; the icon is considered only when the action has no
                    // text.
                    if (isNotNil(action.getText())) {
                        menuR = 0;
                        btnMore.setVisibility(View.VISIBLE);
                        txtMore.setVisibility(View.VISIBLE);
                        txtMore.setText(action.getText());
                        btnMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                callBack(action.getCallback());
                            }
                        });
                    } else {
                        menuR = 0;
                        btnMore.setVisibility(View.VISIBLE);
                        imgMore.setVisibility(View.VISIBLE);
                        // The icon is a drawable resource name resolved by IDHelper; without one,
                        // the default add icon is shown.
                        if (isNotNil(action.getIcon())) {
                            imgMore.setImageDrawable(getStateBg(getResources()
                                    .getDrawable(IDHelper.getDrawable(getApplicationContext(), action.getIcon()))));
                        } else {
                            imgMore.setImageDrawable(getStateBg(getResources()
                                    .getDrawable(R.drawable.app_panel_add_icon)));
                        }

                        btnMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                callBack(action.getCallback());
                            }
                        });
                    }
                } else if ("mnu".equals(myAction.getType())) {
                    // The menu is rebuilt from actionList when invalidatePanelMenu below causes
                    // the options menu to be prepared again.
                    menuR = -1;
                    actionList.clear();
                    actionList.addAll(myAction.getActions());
                }

            }
        }

        // 使原先存在的菜单无效
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    //输入框
    private void showEdit(String jsonParam) {
        // Opens the native input screen. The answer comes back in onActivityResult under
        // REQUEST_INPUT_CODE, as the returned control's callback with the typed text under
        // "value". Unparseable JSON does nothing.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            MyInput edit = null;
            try {
                edit = mapper.readValue(jsonParam, MyInput.class);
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
                // The parsed MyInput object travels in the intent, so the input screen gets the
                // type, hint, regex and callback given by the page.
                InputActivity_.intent(this).input(edit).startForResult(REQUEST_INPUT_CODE);
            }
        }
    }

    //选择器
    private void showPicker(String jsonParam) {
        // Shows a picker popup built from MyPicker; the chosen value returns through returnFront
        // into the picker's callback.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            MyPicker picker = null;
            try {
                picker = mapper.readValue(jsonParam, MyPicker.class);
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

                // The offset is half the screen height, for example 960 on a 1920-pixel-high
                // screen.
                int offy = getScreenHeight() / 2;
                mPopupWindow = new PopupWindowPicker(this, picker, offy);
                mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
            }
        }
    }

    /**
     * Decides what a back press does. A backAction of "CLOSE_APP" finishes; any other backAction
     * runs once and is cleared, so a second press falls through to history; otherwise the WebView
     * goes back one page or the activity finishes at the start of history.
     */
    protected void goBack() {
        if (isNotNil(backAction)) {
            if (ACTION_CLOSE_WEBVIEW.equals(backAction)) {
                finish();
            } else {
                // The stored value is evaluated as a script expression, so the page must register
                // something callable, for example "onBack()", and not a bare method name.
                webView.loadUrl("javascript:" + backAction);
                backAction = null;
            }
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    //预览
    private void showPreview(String jsonParam) {
        // Opens a viewer for a file the page describes; unparseable JSON does nothing.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            MyPreview myPreview = null;
            try {
                myPreview = mapper.readValue(jsonParam, MyPreview.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (myPreview != null) {
                LogUtils.showI("myPreview.url=" + myPreview.getUrl());
                LogUtils.showI("myPreview.type=" + myPreview.getType());
                LogUtils.showI("myPreview.docName=" + myPreview.getDocName());
                LogUtils.showI("myPreview.downloadUrl=" + myPreview.getDownloadUrl());
                LogUtils.showI("myPreview.size=" + myPreview.getSize());
                LogUtils.showI("myPreview.isPreview=" + myPreview.isIsPreview());

                // Only type "pic" uses the picture viewer; any other type, including none, goes to
                // the document viewer.
                if ("pic".equals(myPreview.getType())) {
                    PictureViewActivity_.intent(this).myPreview(myPreview).start();
                } else {
                    DocumentViewActivityV2_.intent(this).myPreview(myPreview).start();
                }
            }
        }
    }

    //选择文件
    private void showChooseFile() {
        // Opens the system chooser for any content type. The picked file returns under
        // REQUEST_FILE_CODE and goes to uploadNewFile; when no app can handle the request, nothing
        // happens.
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "选择文件");
        try {
            startActivityForResult(intent, REQUEST_FILE_CODE);
        } catch (ActivityNotFoundException ex) {
        }
    }
    /**
     * Shorthand that uses the icon popup style.
     */
    private void showUploadMenu(String jsonParam, boolean needSelectFile, boolean needCrop) {
        showUploadMenu(jsonParam, STYLE_UPLOAD_ITEM, needSelectFile, needCrop);
    }
    /**
     * Read from the page's "fromNewContact" field on each call and reset to 0 first; a value of 1
     * sets the album picker's sixth argument to 1 instead of 9.
     */
    private int fromNewContact = 0;
    /**
     * Reads the upload request, installs a handler that turns upload results into toasts and a
     * page callback, then shows the popup for the chosen style. The JSON may give "items",
     * "fromNewContact", "method", "param", "param.appCode" and "limitSize". Any failure while
     * parsing is caught, and the popup is still shown with whatever items were read, or the
     * defaults.
     */
    private void showUploadMenu(final String jsonParam, int style, boolean needSelectFile, boolean needCrop) {
        String[] items = null;
        fromNewContact = 0;
        if (isNotNil(jsonParam)) {
            try {
                JsonNode node = Utils.readTree(jsonParam);
                JsonNode itemsNode = node.get("items");
                if (itemsNode != null) {
                    String itemsStr = itemsNode.toString();
                    LogUtils.showI("items=" + itemsStr);
                    // "items" is an array of option names; unknown names are ignored later when
                    // the menu is built.
                    items = Utils.readValue(itemsStr, String[].class);
                } else {
                    // The default options depend on the caller: callUpload allows files, while
                    // uploadPicture and uploadHeadImage do not.
                    if (needSelectFile) {
                        items = new String[]{"camera", "photo", "file"};
                    } else {
                        items = new String[]{"camera", "photo"};
                    }
                    LogUtils.showI("items为空，使用缺省选项");
                }

                JsonNode fromNewContactNode = node.get("fromNewContact");
                if(fromNewContactNode!=null){
                    fromNewContact = fromNewContactNode.asInt();
                }
                final CallBack callBack = new CallBack();
                // A missing "method" throws here. The outer catch then skips installing the
                // handler, but the items already read still reach the popup.
                callBack.setMethod(node.get("method").asText());
                callBack.setParam(node.get("param"));
                try {
                    // appCode is optional; if it is missing, the assignment is skipped and appCode
                    // keeps its previous value until the handler clears it.
                    appCode = node.get("param").get("appCode").asText();
                } catch (Exception e) {
                }

                JsonNode limitNode = node.get("limitSize");
                if (limitNode != null) {
                    // The size limit is given in bytes, for example 2097152 for 2 MB.
                    limitSize = limitNode.asLong(); //单位是Byte
                } else {
                    // Otherwise the runtime limit is read as megabytes, which allows fractions.
                    // For example, "5" gives 5 * 1024 * 1024 = 5,242,880 bytes and "0.5" gives
                    // 524,288.
                    limitSize = (long) (Float.parseFloat(YopRuntimeUtils.uploadLimit()) * 1024f * 1024f);
                }

                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());
                    Handler mHandler = new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            // 清除appCode
                            appCode = null;
                            // Every result message clears appCode first, so a later upload does
                            // not reuse this request's value.
                            switch (msg.what) {
                                case 256:
                                    LogUtils.showI("上传照片成功");
                                    showToast("上传照片成功");
                                    // 拍照上传之后删除临时文件
                                    try {
                                        // Temporary camera files are removed only after a
                                        // successful single-photo upload and only when
                                        // deleteAfterUpload is set.
                                        if (deleteAfterUpload) {
                                            if (origFile.exists()) {
                                                origFile.delete();
                                                LogUtils.showI("已删除临时原图:" + origFile.getAbsolutePath());
                                            }
                                            if (cropFile.exists()) {
                                                cropFile.delete();
                                                LogUtils.showI("已删除临时裁剪图:" + cropFile.getAbsolutePath());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // After a successful photo upload from a page whose address
                                    // contains "personalSettings", the page resumed next reloads
                                    // itself through navBackScript.
                                    if (webView.getUrl().contains("personalSettings")) {
                                        LogUtils.showI("上传头像成功，设置返回“我”时刷新");
                                        navBackScript = "window.location.reload();";
                                    }
                                    break;
                                case 257:
                                    LogUtils.showI("上传照片失败");
                                    showToast("上传照片失败");
                                    break;
                                case 258:
                                    LogUtils.showI("批量上传照片成功");
                                    break;
                                case 512:
                                    LogUtils.showI("上传文件成功");
                                    showToast("上传文件成功");
                                    break;
                                case 513:
                                    LogUtils.showI("上传文件失败");
                                    showToast("上传文件失败");
                                    break;
                                case 514:
                                    LogUtils.showI("所选文件超过限制大小");
                                    showToast("附件大小超过限制" + YopRuntimeUtils.uploadLimit() + "M，上传失败！");
                                    break;
                            }
                            // Only the success codes 256, 258 and 512 reach the page, with state
                            // "success", the uploaded files under "arr" and the current uid.
                            // Failures are shown as toasts only, and no callback is sent.
                            if (msg.what == 256
                                    || msg.what == 258
                                    || msg.what == 512) {
                                // msg.obj must be the List<MyFile> produced by the upload code for
                                // these codes.
                                List<MyFile> files = (List<MyFile>) msg.obj;
                                HashMap<String, Object> plusParam = new HashMap<String, Object>();
                                plusParam.put("state", "success");
                                plusParam.put("arr", files);
                                plusParam.put("uid", CacheUtils.getBaseRequest(H5NewActivityBaseV3.this).Uid);
                                callBack(callBack, plusParam);
                            }
                        }

                    };
                    setHandler(mHandler);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        switch (style) {
            case STYLE_UPLOAD_LIST:
                // One row per known item name, in the page's order; duplicate names give duplicate
                // rows.
                final List<PopupSelectItem> list = new ArrayList();
                if (items != null && items.length > 0) {
                    int length = items.length;
                    for (int i = 0; i < length; i++) {
                        String item = items[i];
                        if ("camera".equals(item)) {
                            list.add(new PopupSelectItem("拍照上传"));
                        }
                        if ("photo".equals(item)) {
                            list.add(new PopupSelectItem("从相册选择"));
                        }
                        if ("file".equals(item)) {
                            list.add(new PopupSelectItem("选择文件"));
                        }
                    }
                } else {
                    // Without items, the rows are camera and album, plus file when needSelectFile
                    // is set.
                    list.add(new PopupSelectItem("拍照上传"));
                    list.add(new PopupSelectItem("从相册选择"));
                    if (needSelectFile) {
                        list.add(new PopupSelectItem("选择文件"));
                    }
                }

                mPopupWindow = new PopupWindowSelectBottom(H5NewActivityBaseV3.this, list);
                ((PopupWindowSelectBottom) mPopupWindow).setCancelBtn("取消", -1, null);
                ((PopupWindowSelectBottom) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 按所点选项处理（列表按页面items的顺序生成）
                        switch (list.get(position).getName()) {
                            //camera
                            case "拍照上传":
                                // Crop requests start the camera with 2, which onActivityResult
                                // answers with a crop before uploading; otherwise 1, which it
                                // answers with a direct upload.
                                if (needCrop) {
                                    startActionCamera(2);
                                }else {
                                    startActionCamera(1);
                                }
                                break;
                            //photo
                            case "从相册选择":
                                if (needCrop) {
                                    // REQUEST_PICK_CROP_CODE sends the single picked image to the
                                    // crop screen first; code 4 uploads the picked images
                                    // directly.
                                    PickImageActivity.start(H5NewActivityBaseV3.this, REQUEST_PICK_CROP_CODE, 1, null, true, 1, true, false, 0, 0);
                                }else {
                                    PickImageActivity.start(H5NewActivityBaseV3.this, 4, 1, null, true, fromNewContact==1?1:9, true, false, 0, 0);
                                }
                                break;
                            //choose file
                            case "选择文件":
                                showChooseFile();
                                break;
                        }
                        ((PopupWindowSelectBottom) mPopupWindow).dismiss();
                    }
                });
                mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
                break;
            case STYLE_UPLOAD_ITEM:
                // Defaults here match the list style, so both styles offer the same options when
                // the page gives no items.
                if (items == null) {
                    items = needSelectFile ? new String[]{"camera", "photo", "file"} : new String[]{"camera", "photo"};
                }
                // This popup receives the raw item names, not labels; each click listener
                // dismisses it before starting the camera, album or file chooser.
                mPopupWindow = new PopupWindowSelectUpload(H5NewActivityBaseV3.this, Arrays.asList(items));
                ((PopupWindowSelectUpload) mPopupWindow).setOnCameraClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PopupWindowSelectUpload) mPopupWindow).dismiss();
                        // The same camera codes as the list style: 2 leads to cropping, 1 to a
                        // direct upload.
                        if (needCrop) {
                            startActionCamera(2);
                        }else {
                            startActionCamera(1);
                        }
                    }
                });

                ((PopupWindowSelectUpload) mPopupWindow).setOnPhotoClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((PopupWindowSelectUpload) mPopupWindow).dismiss();
                        if (needCrop) {
                            PickImageActivity.start(H5NewActivityBaseV3.this, REQUEST_PICK_CROP_CODE, 1, null, true, 1, true, false, 0, 0);
                        }else {
                            PickImageActivity.start(H5NewActivityBaseV3.this, 4, 1, null, true, fromNewContact==1?1:9, true, false, 0, 0);
                        }
                    }
                });

                ((PopupWindowSelectUpload) mPopupWindow).setOnFileClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PopupWindowSelectUpload) mPopupWindow).dismiss();
                        showChooseFile();
                    }
                });
                mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
                break;
        }
    }
    /**
     * The result comes back under REQUEST_IMAGES_CODE as a "photoPaths" array and is uploaded as
     * compressed, not original, images.
     */
    private void multiImagePick() {
        ImagePickerActivity_.intent(this).startForResult(REQUEST_IMAGES_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only successful results are handled; a cancelled or failed result reaches neither this
        // switch nor super.onActivityResult.
        if (resultCode == Activity.RESULT_OK) {
            final HashMap<String, Object> param;
            switch (requestCode) {
                // 拍照或裁剪完成后上传
                case 0:
                case 1:
                    // Codes 0 and 1 are the last step of the camera flows: cropped (after code 2)
                    // or direct (code 1). Either way the new photo is uploaded.
                    uploadNewPhoto();
                    break;
                // 相册选图后上传
                case 4:
                    // Only results marked "from_local" by the picker are uploaded; each picked
                    // photo's absolute path is collected in order.
                    if(data.getBooleanExtra("from_local", false)) {
                        List<PhotoInfo> photos = PickerContract.getPhotos(data);
                        List<String> photoPaths = new ArrayList<>();
                        for (PhotoInfo info : photos) {
                            LogUtils.showI("上传图片路径===" + info.getAbsolutePath());
                            photoPaths.add(info.getAbsolutePath());
                        }
                        // The "is_original" flag decides whether the upload keeps the original
                        // images.
                        boolean isOrig = data.getBooleanExtra("is_original", false);
                        LogUtils.showI("上传原图===" + isOrig);
                        uploadMultiImage(photoPaths, isOrig);
                    }
                    break;
                // The album-and-crop flow: the single picked photo is cropped with result code 0,
                // which then uploads it through the case above.
                case REQUEST_PICK_CROP_CODE:
                    if(data.getBooleanExtra("from_local", false)) {
                        List<PhotoInfo> photos = PickerContract.getPhotos(data);
                        List<String> photoPaths = new ArrayList<>();
                        for (PhotoInfo info : photos) {
                            LogUtils.showI("上传图片路径===" + info.getAbsolutePath());
                            photoPaths.add(info.getAbsolutePath());
                        }
                        // Only an exact single selection is cropped; any other count is dropped
                        // without a message.
                        if (photoPaths.size() == 1) {
                            Uri uri = FileProvider7.getUriForFile(this, new File(photoPaths.get(0)));
                            startActionCrop(uri, 0);
                        }
                    }
                    break;
                // 拍照后裁剪
                case 2:
                    // Crops the camera photo at origUri; the crop returns with code 0 and is
                    // uploaded.
                    startActionCrop(origUri, 0);
                    break;
                case REQUEST_FILE_CODE:
                    // uploadNewFile receives the chooser's intent and reads the picked file from
                    // it.
                    uploadNewFile(data);
                    break;
                case REQUEST_IMAGES_CODE: {
                    // Paths from the multi-image picker are uploaded as compressed images.
                    String[] photoPaths = data.getStringArrayExtra("photoPaths");
                    uploadMultiImage(Arrays.asList(photoPaths), false);
                    break;
                }
                case REQUEST_INPUT_CODE:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The input screen returns the control that was passed in, so its callback
                        // reaches the page with the typed text under "value".
                        MyControl control = (MyControl) data.getSerializableExtra("control");
                        param = new HashMap<String, Object>();
                        param.put("value", data.getStringExtra("param"));
                        callBack(control.getCallback(), param);
                    }
                    break;
                case REQUEST_SCAN_CODE:
                    // The business-card flow: camera result, then a crop with REQUEST_SCAN_CODE_2,
                    // then recognition in scanCardProII.
                    startActionCrop(origUri, REQUEST_SCAN_CODE_2);
                    break;
                case REQUEST_SCAN_CODE_2:
                    scanCardProII();
                    break;
                case REQUEST_GET_LOCATION:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The map screen returns the callback it was given together with the
                        // chosen location, which is sent to the page under "location".
                        CallBack callBack = (CallBack) data.getSerializableExtra("callback");
                        MyLocation location = (MyLocation) data.getSerializableExtra("location");
                        HashMap<String, Object> plusParam = new HashMap<String, Object>();
                        plusParam.put("location", location);
                        callBack(callBack, plusParam);
                    }
                    break;
                // 签到页面返回
                case SignInActivity.REQUEST_SIGN_IN:
                case SignInActivity.REQUEST_SIGN_OUT:
                case SignInActivity.REQUEST_SIGN_OUTSIDE:
                    // The sign-in screen reports success as the string "true" in "succeed"; the
                    // current address is then loaded again to refresh the page.
                    if(data!=null&&"true".equals(data.getExtras().get("succeed"))){
                        LogUtils.showI("打卡成功，刷新当前页面");
                        webView.loadUrl(webView.getUrl());
                    }
                    break;
                default: {
                    // Any code not handled above goes to the Tencent SDK with the shared TTUtils
                    // listener, for example results from a share screen.
                    Tencent.onActivityResultData(requestCode, resultCode, data, TTUtils.uiListener);
                }
            }
            // Runs after the switch, and only for successful results.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts business-card recognition. The parsed callback is wrapped in a handler that passes
     * the result map under "result". The camera starts even if the JSON fails to parse; in that
     * case no new handler is installed.
     */
    private void scanCardNtv(String jsonParam) {
        if (isNotNil(jsonParam)) {
            try {
                final CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
                Handler mHandler = new Handler() {
                    @SuppressWarnings("unchecked")
                    public void handleMessage(android.os.Message msg) {
                        HashMap<String, Object> plusParam = new HashMap<String, Object>();
                        plusParam.put("result", (HashMap<String, String>) msg.obj);
                        callBack(callBack, plusParam);
                    }
                };
                setHandler(mHandler);
            } catch (Exception e1) {
            }
            // Camera code REQUEST_SCAN_CODE is answered in onActivityResult by a crop, which leads
            // on to scanCardProII.
            startActionCamera(REQUEST_SCAN_CODE);
        }
    }

    //识别名片
    private void scanCardProII() {
        // Compresses the cropped image with the limits 800, 600 and 204,800 (200 * 1024) before it
        // is sent for recognition.
        compressImage7(cropPath, 800, 600, 200 * 1024, true);
        cropUri = FileProvider7.getUriForFile(this, cropFile);
        LogUtils.showD("上传名片照片");
        LogUtils.showD("scanCardTest() cropUri:" + cropUri);

        long fileSize = getFileSize(cropFile);
        LogUtils.showD("文件大小:" + fileSize);
        // Runs on the main thread when the recognition request ends. It first removes both
        // temporary images and the progress dialog, whether or not the request succeeded.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 压缩文件之后删除原图
                if (origFile.exists()) {
                    origFile.delete();
                    LogUtils.showI("已删除临时原图:" + origFile.getAbsolutePath());
                }
                if (cropFile.exists()) {
                    cropFile.delete();
                    LogUtils.showI("已删除临时裁剪图:" + cropFile.getAbsolutePath());
                }
                dismissProgressDialog();
                HashMap repJson = Response.getInstance().getResponse(msg, H5NewActivityBaseV3.this);
                if (repJson != null) {
                    // The server's "data" holds a list of values per field; only the first entry
                    // of each list is kept. For example {"name":["A","B"],"tel":[]} becomes
                    // {"name":"A"}, and values that are not lists are skipped by the catch.
                    String repJsonStr = repJson.get("data").toString();
                    HashMap tmpMap = Utils.readValue(repJsonStr, HashMap.class);

                    if (tmpMap != null) {
                        HashMap<String, String> resultMap = new HashMap<String, String>();
                        Iterator iterator = tmpMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            try {
                                List<String> paramList = (List<String>) entry.getValue();
                                if (paramList.size() > 0) {
                                    resultMap.put(entry.getKey().toString(), paramList.get(0));
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The flattened map goes as msg.obj to mHandler, the handler that
                        // scanCardNtv's callback is forwarded through.
                        Message resultMsg = new Message();
                        resultMsg.obj = resultMap;
                        mHandler.sendMessage(resultMsg);
                    }
                }
            }

        };

        // Shown before the request is sent and dismissed in the handler above.
        showProgressDialog("请稍侯", "名片信息识别中…");

        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        // Sends the cropped file with the cached uid and token; the reply arrives in the handler
        // above.
        Request.getInstance().scanCard(baseRequest.Uid, baseRequest.Token, cropPath, handler);
    }

    //获取位置
    private void getCurrentLocation(final String jsonParam) {
        // Starts a LocationUtils thread and, when it signals what == 1, reads the location from
        // LocationUtils.getLocation() and sends it to the page under "location". Other message
        // codes are ignored.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                final CallBack callBack = mapper.readValue(jsonParam,
                        CallBack.class);
                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());

                    // Overriding dispatchMessage instead of handleMessage means any Runnable
                    // posted to this handler would not run; only what == 1 does anything.
                    Handler mHandler = new Handler() {
                        public void dispatchMessage(android.os.Message msg) {
                            switch (msg.what) {
                                case 1:
                                    MyLocation location = LocationUtils
                                            .getLocation();
                                    HashMap<String, Object> plusParam = new HashMap<String, Object>();
                                    plusParam.put("location", location);
                                    callBack(callBack, plusParam);
                                    break;
                            }
                        }
                    };
                    // 启动创建对象并启动线程
                    new LocationUtils(getApplicationContext(), mHandler).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //打开地图
    private void getCurrentLocationInfo(final String jsonParam) {
        // When the JSON parses as a CallBack, the map screen opens for picking a location, and the
        // result returns under REQUEST_GET_LOCATION. When parsing throws, the same JSON is treated
        // as a location to display instead.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                final CallBack callBack = mapper.readValue(jsonParam,
                        CallBack.class);
                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());

                    AMapActivity_.intent(this)
                            .callback(callBack)
                            .startForResult(REQUEST_GET_LOCATION);
                }

            } catch (Exception e) {
                // Fallback for input that is not a CallBack, for example one carrying a "location"
                // object to show.
                setCurrentLocationInfo(jsonParam);
            }
        }
    }

    /**
     * Reads location.lon, lat and addr and opens the map on that point. Without a "location" node
     * nothing happens; a missing child field throws and is ignored.
     */
    private void setCurrentLocationInfo(String jsonParam) {
        try {
            JsonNode rootNode = Utils.readTree(jsonParam);
            JsonNode locationNode = rootNode.get("location");
            if (locationNode != null) {
                double lng = locationNode.get("lon").asDouble();
                double lat = locationNode.get("lat").asDouble();
                String addr = locationNode.get("addr").asText();
                AMapActivity_.intent(this)
                        .lng(lng)
                        .lat(lat)
                        .addr(addr)
                        .start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Not the platform startActivity: this overload takes the page's JSON and opens a native
     * screen chosen by "id". "title" defaults to an empty string and "param" may be absent.
     * Without an id, or with unparseable JSON, nothing opens.
     */
    private void startActivity(String jsonParam) {
        JsonNode rootNode = null;
        String id = null;
        String title = "";
        JsonNode paramNode = null;
        try {
            rootNode = Utils.readTree(jsonParam);
            try {
                id = rootNode.get("id").asText();
            } catch (Exception e1) {
                LogUtils.showI("openWin:没有获取到id");
            }
            try {
                title = rootNode.get("title").asText();
            } catch (Exception e1) {
                LogUtils.showI("openWin:没有获取到title");
            }
            try {
                paramNode = rootNode.get("param");
            } catch (Exception e1) {
                LogUtils.showI("openWin:没有获取到param");
            }
        } catch (Exception e1) {
        }
        if (rootNode != null && isNotNil(id)) {
            switch (id) {
                case "App":
                    try {
                        // Chat needs "topic", "userName" and "nickName" in param; any missing one
                        // or any null throws into the fallback below.
                        String topic = paramNode.get("topic").asText();
                        String userName = paramNode.get("userName").asText();
                        // The value is discarded, but reading it makes a missing "nickName" send
                        // the request to the fallback.
                        paramNode.get("nickName").asText();
                        // The local member's user name identifies the sender of the chat.
                        Member member = MyApplication.getInstance().getLocalMember();
                        ChatActivity_.intent(this)
                                .localUserName(member.UserName)
                                .remoteUserName(userName)
                                .remoteDisplayName(topic)
                                .start();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            // Fallback: param.url is opened as a web page through callH5Activity,
                            // which accepts either a URL or the JSON form.
                            String url = paramNode.get("url").asText();
                            callH5Activity(url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case "Discovery":
                    // The reload flag is stored in a static field of FindFragmentV2 before the
                    // main screen opens on its find tab.
                    if (paramNode != null) {
                        try {
                            FindFragmentV2.needRefresh = paramNode.get("reload").asBoolean();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    MainActivityV2_.intent(this).currentTabIndex(MainActivityV2.TAB_INDEX_FIND).start();
                    break;
                case "Home":
                    MainActivityV2_.intent(this).start();
                    break;
                case "Chat":
                    // The chat partner is the member last shown by the contact detail screen, held
                    // in a static field; when it is null, nothing happens.
                    Member toMember = ContactListFragmentV2IV.currentDetailMember;
                    if (toMember != null) {
                        // Channel 1 starts a RongIM private chat, channel 2 a JMessageClient chat;
                        // any other channel does nothing.
                        switch (YopRuntimeUtils.pushChannel()) {
                            // 融云
                            case 1:
                                if (RongIM.getInstance() != null) {
                                    LogUtils.showI("融云发起单聊，uid===" + toMember.Uid.toLowerCase(Locale.ROOT) + "，name===" + toMember.NickName);
                                    RongIM.getInstance().startPrivateChat(this, toMember.Uid.toLowerCase(Locale.ROOT), toMember.NickName);
                                    finish();
                                }
                                break;
                            // 极光
                            case 2:
                                // The chat account name is the push domain, "_" and the
                                // lower-cased uid, for example domain "d" and uid "AB12" give
                                // "d_ab12".
                                String userName = YopRuntimeUtils.pushEvnDomain() + "_" + toMember.Uid.toLowerCase(Locale.ROOT);
                                final String appKey = JPushUtil.getAppKey(getApplicationContext());
                                final String nickName = toMember.NickName;

                                // The user is looked up first; only responseCode 0 opens the chat,
                                // and other codes show a toast.
                                JMessageClient.getUserInfo(userName, appKey, new GetUserInfoCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                                        if (responseCode == 0) {
                                            LogUtils.showI("【JPush_IM】极光发起单聊，userName===" + userName + "，nickName===" + nickName + "，appKey===" + appKey);
                                            Intent intent = new Intent(H5NewActivityBaseV3.this, io.jchat.android.activity.ChatActivity.class);
                                            intent.putExtra("conv_title", nickName);
                                            intent.putExtra("targetId", userName);
                                            intent.putExtra("targetAppKey", appKey);
                                            H5NewActivityBaseV3.this.startActivity(intent);

                                            // If no local conversation exists yet, one is created
                                            // and an event is posted so that conversation lists
                                            // pick it up.
                                            Conversation conversation = JMessageClient.getSingleConversation(userName, appKey);
                                            if (conversation == null) {
                                                conversation = Conversation.createSingleConversation(userName, appKey);
                                                EventBus.getDefault().post(new Event.Builder()
                                                        .setType(EventType.createConversation)
                                                        .setConversation(conversation)
                                                        .build());
                                            }
                                            // This page closes only after the chat screen has
                                            // started.
                                            finish();
                                        } else {
                                            showToast("创建会话失败");
                                        }
                                    }
                                });
                                break;
                        }
                    }
                    break;
                case "BindMobile":
                    AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.FLAG_BIND_MOBILE).start();
                    break;
                case "BindEmail":
                    AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.FLAG_BIND_EMAIL).start();
                    break;
                case "UpdatePassword":
                    AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.FLAG_UPDATE_PASSWORD).start();
                    break;
                case "SwitchCompany":
                    // Switching is offered only when the user belongs to more than one company;
                    // the page's title is passed to the switch screen.
                    if(loginPrefs.currentCompanyCount().get() > 1){
                        ChangeMyTenantActivity_.intent(this).isJoinActivity(false).title(title).start();
                    }else{
                        showToast("您仅关联了该家公司，无法切换");
                    }
                    break;
                case "Feedback":
                    FeedbackActivity_.intent(this).start();
                    break;
                case "SignIn":
                    // signType 1 and 2 open sign-in and sign-out with their own request codes, 3
                    // the outside variant; other values do nothing. A success result reloads this
                    // page in onActivityResult.
                    int signType = paramNode.get("signType").asInt();
                    switch (signType){
                        case 1:
                        case 2:
                            SignInActivity_.intent(this).signType(signType).startForResult(signType==1?SignInActivity.REQUEST_SIGN_IN:SignInActivity.REQUEST_SIGN_OUT);
                            break;
                        case 3:
                            SignInActivity_.intent(this).signType(signType).startForResult(SignInActivity.REQUEST_SIGN_OUTSIDE);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Opens another web page in a new activity. The argument is either a URL starting with "http",
     * a JSON object with "html", "noToolbar", "title", "shareItem" and "backjs", or a bare offline
     * page name. beforeH5Script runs first in the current page.
     */
    private void callH5Activity(final String jsonParam) {
        // beforeH5Script is static and not cleared here, so it runs again before every later page
        // opened this way until something replaces it.
        if (isNotNil(beforeH5Script)) {
            LogUtils.showI("执行beforeH5脚本:" + beforeH5Script);
            webView.loadUrl("javascript:" + beforeH5Script);
        }

        // Any text starting with "http", including "https", is opened directly with a title bar.
        if (jsonParam.startsWith("http")) {
            H5NewActivityV3_.intent(this).url(jsonParam).start();
        } else {
            // When the text is not JSON, readTree returns null and the else-if below treats it as
            // a file name in the offline bundle.
            JsonNode rootNode = Utils.readTree(jsonParam);
            if (rootNode != null) {

                String html = null;
                // Defaults to true, so JSON without "noToolbar" opens the variant without a title
                // bar.
                boolean noBar = true;
                String barTitle = null;
                String shareItem = null;

                try {
                    // A missing "html" throws and is printed; html stays null, and nothing opens.
                    html = rootNode.get("html").asText();
                    if (!html.startsWith("http")) {
                        // A relative path becomes a file URL only if it stays inside the offline
                        // bundle's folder; any other path sets html to null, and nothing opens.
                        html = isOfflinePage(html) ? "file:///" + YopRuntimeUtils.offResWebPath() + html : null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    noBar = rootNode.get("noToolbar").asBoolean();
                } catch (Exception e) {
                    LogUtils.showI("没有noToolbar");
                }

                try {
                    barTitle = rootNode.get("title").asText();
                } catch (Exception e) {
                    LogUtils.showI("没有title");
                }

                try {
                    // The share node is passed on as raw JSON text for the new page's
                    // setShareItem.
                    shareItem = rootNode.get("shareItem").toString();
                } catch (Exception e) {
                    LogUtils.showI("没有shareItem");
                }

                try {
                    // Stored in the static navBackScript; without "backjs", the previous value
                    // stays.
                    navBackScript = rootNode.get("backjs").asText();
                } catch (Exception e) {
                    LogUtils.showI("没有backjs");
                }

                if (isNotNil(html)) {
                    // The no-title variant receives only the url; title and share data apply only
                    // to the variant with a bar.
                    if (noBar) {
                        H5NewActivityV3NoTitle_.intent(this).url(html).start();
                    } else {
                        H5NewActivityV3_.intent(this).url(html).noToolbar(noBar).barTitle(barTitle).shareItem(shareItem).start();
                    }
                }
            } else if (isOfflinePage(jsonParam)) {
                // A bare name such as "list.html" opens as a file URL under the offline bundle
                // path.
                H5NewActivityV3_.intent(this).url("file:///" + YopRuntimeUtils.offResWebPath() + jsonParam).start();
            }
        }
    }

    /**
     * Opens the system contact editor pre-filled from the page's "name" and "mobile" values; the
     * user still confirms the save there.
     */
    @SuppressWarnings({"unchecked"})
    private void addPhoneContact(String jsonParam) {
        // Both keys must be present; toString on a missing value throws, and nothing here catches
        // it.
        HashMap<String, Object> map = Utils.readValue(jsonParam, HashMap.class);
        String name = map.get("name").toString();//联系人姓名
        String mobile = map.get("mobile").toString();//联系人电话
        Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"));
        it.setType("vnd.android.cursor.dir/person");
        it.putExtra("name", name);
        it.putExtra("phone", mobile);
        this.startActivity(it);
    }

    /**
     * Delegates to ifCallAlert, which handles the number the page gave.
     */
    private void callUp(String phoneNumber) {
        ifCallAlert(phoneNumber);
    }

    /**
     * Opens the messaging app addressed to the number with a pre-filled body; the user still has
     * to send.
     */
    private void sendMessage(String phone, String msg) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    /** A page of the offline bundle or of the app's server, which may be given the login details. */
    public static boolean isAppPage(String pageUrl) {
        // "file:" URLs count as app pages. Other addresses count only if their host string exactly
        // equals the host of HostPath.getHost() or of the server address; a null page address is
        // rejected.
        if (pageUrl == null) return false;
        if (pageUrl.startsWith("file:")) return true;
        String host = Uri.parse(pageUrl).getHost();
        return host != null && (host.equals(hostOf(HostPath.getHost())) || host.equals(hostOf(HostPath.getBaseRequestServerIp())));
    }

    /** A page of the offline bundle, named by a path that stays inside the bundle's folder. */
    public static boolean isOfflinePage(String path) {
        // The path is cut at the first "?" or "#", percent-decoded, appended to the bundle path
        // and resolved to a canonical path. It must then lie strictly under the bundle folder. For
        // example, "a/../../x.html" resolves above the folder and is rejected, as is the folder
        // itself. An IOException also yields false.
        try {
            String folder = new File(YopRuntimeUtils.offResWebPath()).getCanonicalPath();
            return new File(YopRuntimeUtils.offResWebPath() + Uri.decode(path.split("[?#]")[0])).getCanonicalPath().startsWith(folder + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Configured values may be a bare host or IP with no scheme, for which Uri gives no host; the
     * value itself is then used for the comparison.
     */
    private static String hostOf(String address) {
        String host = Uri.parse(address).getHost();
        return host != null ? host : address;
    }

    /**
     * Gives the page the cached login fields plus protocol, server, ports and company id, but only
     * when the current page passes isAppPage. Otherwise the request is ignored without a reply.
     */
    private void getBaseRequest(String jsonParam) {
        if (isNotNil(jsonParam) && isAppPage(webView.getUrl())) {
            CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
            HashMap<String, Object> plusParam = new HashMap<String, Object>();
            BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
            // The round trip through JSON turns BaseRequest's fields into map keys that sit beside
            // the server values added next.
            plusParam.putAll(Utils.readValue(Utils.writeValueAsString(baseRequest), HashMap.class));
            plusParam.put("protocol", HostPath.getProtocol());
            plusParam.put("serverIP", HostPath.getBaseRequestServerIp());
            plusParam.put("yopPort", HostPath.getBaseRequestYopPort());
            plusParam.put("appPort", HostPath.getBaseRequestAppPort());
            // The company id comes from the login preferences, not from BaseRequest.
            plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
            callBack(callBack, plusParam);
        }
    }

    /**
     * <p>Title: initTitleBar</p>
     * <p>Description: 页面标题栏初始化</p>
     * @param jsonParam 标题栏json
     */
    private void initTitleBar(String jsonParam) {
        // Applies a page-described title bar in the order back, left, middle, more and right. Each
        // section changes only when its node is present and leaves the bar as it was otherwise.
        // Unparseable JSON changes nothing except refreshing the options menu.
        JsonNode rootNode = Utils.readTree(jsonParam);
        if (rootNode != null) {
            //处理返回按钮
            JsonNode backNode = rootNode.get("back");
            // "hidden": true hides the back button. Otherwise it is shown, the left button is
            // hidden, and the node's actions or callback are attached.
            if (backNode != null) {
                JsonNode hiddenNode = backNode.get("hidden");
                if (hiddenNode != null && hiddenNode.asBoolean()) {
                    LogUtils.showI("隐藏返回按钮");
                    btnBack.setVisibility(View.GONE);
                } else {
                    LogUtils.showI("显示返回按钮");
                    btnBack.setVisibility(View.VISIBLE);
                    btnLeft.setVisibility(View.GONE);
                    setTitleOnClick(btnBack, backNode, RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }

            //处理左按钮
            if (btnBack.getVisibility() == View.GONE) {
                // The left button is read only while the back button is hidden, whether it was
                // hidden by this call or earlier.
                LogUtils.showI("返回按钮隐藏，获取左按钮");
                JsonNode leftNode = rootNode.get("left");
                if (leftNode != null) {
                    JsonNode hiddenNode = leftNode.get("hidden");
                    if (hiddenNode != null && hiddenNode.asBoolean()) {
                        LogUtils.showI("隐藏左按钮");
                        btnLeft.setVisibility(View.GONE);
                    } else {
                        LogUtils.showI("显示左按钮");
                        JsonNode titleNode = leftNode.get("title");
                        JsonNode iconNode = leftNode.get("icon");
                        // When "title" is present but empty, the text view is shown and keeps its
                        // previous text; the same rule holds for icons and for the other sections.
                        if (titleNode != null) {
                            txtLeft.setVisibility(View.VISIBLE);
                            if (isNotNil(titleNode.asText())) {
                                txtLeft.setText(titleNode.asText());
                            }
                        } else {
                            txtLeft.setVisibility(View.GONE);
                        }
                        if (iconNode != null) {
                            imgLeft.setVisibility(View.VISIBLE);
                            if (isNotNil(iconNode.asText())) {
                                imgLeft.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                            }
                        } else {
                            imgLeft.setVisibility(View.GONE);
                        }
                        setTitleOnClick(btnLeft, leftNode, RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                }
            }

            //处理中间区域
            JsonNode middleNode = rootNode.get("middle");
            // The middle title is hidden or shown. When shown, its click behaviour comes from
            // setTitleOnClick with the centre gravity, which also sets the arrow and colour.
            if (middleNode != null) {
                JsonNode hiddenNode = middleNode.get("hidden");
                if (hiddenNode != null && hiddenNode.asBoolean()) {
                    LogUtils.showI("隐藏中间标题");
                    lltTitle.setVisibility(View.GONE);
                } else {
                    LogUtils.showI("显示中间标题");
                    lltTitle.setVisibility(View.VISIBLE);
                    JsonNode titleNode = middleNode.get("title");
                    if (titleNode != null) {
                        if (isNotNil(titleNode.asText())) {
                            txtTitle.setText(titleNode.asText());
                        }
                    }
                    setTitleOnClick(lltTitle, middleNode, RelativeLayout.CENTER_IN_PARENT);
                }
            }

            //处理更多按钮
            JsonNode moreNode = rootNode.get("more");
            // The "more" button gets an optional title and icon, each shown only when its node
            // exists, and a click behaviour from the node.
            if (moreNode != null) {
                JsonNode hiddenNode = moreNode.get("hidden");
                if (hiddenNode != null && hiddenNode.asBoolean()) {
                    LogUtils.showI("隐藏右按钮");
                    btnMore.setVisibility(View.GONE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    LogUtils.showI("显示右按钮");
                    JsonNode iconNode = moreNode.get("icon");
                    JsonNode titleNode = moreNode.get("title");
                    if (titleNode != null) {
                        txtMore.setVisibility(View.VISIBLE);
                        if (isNotNil(titleNode.asText())) {
                            txtMore.setText(titleNode.asText());
                        }
                    } else {
                        txtMore.setVisibility(View.GONE);
                    }
                    if (iconNode != null) {
                        imgMore.setVisibility(View.VISIBLE);
                        if (isNotNil(iconNode.asText())) {
                            imgMore.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                        }
                    } else {
                        imgMore.setVisibility(View.GONE);
                    }
                    setTitleOnClick(btnMore, moreNode, RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }

            //处理右按钮
            JsonNode rightNode = rootNode.get("right");
            // The right button follows the same rules as "more" but uses its own views.
            if (rightNode != null) {
                JsonNode hiddenNode = rightNode.get("hidden");
                if (hiddenNode != null && hiddenNode.asBoolean()) {
                    LogUtils.showI("隐藏右按钮");
                    btnRight.setVisibility(View.GONE);
                } else {
                    btnRight.setVisibility(View.VISIBLE);
                    LogUtils.showI("显示右按钮");
                    JsonNode iconNode = rightNode.get("icon");
                    JsonNode titleNode = rightNode.get("title");
                    if (titleNode != null) {
                        txtRight.setVisibility(View.VISIBLE);
                        if (isNotNil(titleNode.asText())) {
                            txtRight.setText(titleNode.asText());
                        }
                    } else {
                        txtRight.setVisibility(View.GONE);
                    }
                    if (iconNode != null) {
                        imgRight.setVisibility(View.VISIBLE);
                        if (isNotNil(iconNode.asText())) {
                            imgRight.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                        }
                    } else {
                        imgRight.setVisibility(View.GONE);
                    }
                    setTitleOnClick(btnRight, rightNode, RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }

        //调用菜单设置，使原先存在的菜单无效
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * <p>Title: setTitleOnClick</p>
     * <p>Description: 为按钮设置点击事件，有action事件列表则显示弹出列表菜单，有callback单回调则直接回调。</p>
     * @param view			按钮view
     * @param parentNode	按钮所在标题节点
     * @param gravity		按钮位置
     */
    private void setTitleOnClick(View view, JsonNode parentNode, int gravity) {
        // Gives a title view one click behaviour: "actions" opens a popup menu, otherwise
        // "callback" calls the page directly. Actions take priority when both are present. When
        // the parsed list is empty, no listener is set and any earlier listener stays.
        JsonNode actionsNode = parentNode.get("actions");
        if (actionsNode != null) {
            //如果存在actions节点，处理actions节点
            final List<Action> actions = getActionsByNode(actionsNode);
            // For the middle title, a menu shows the down arrow and makes the title clickable; a
            // direct callback hides the arrow.
            if (actions.size() > 0) {
                LogUtils.showI("发现actions节点，设置actions菜单");
                if (isMiddleNode(gravity)) {
                    //点击中间按钮，变暗显示当前点击状态
                    txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
                    //显示三角
                    imgTitle.setVisibility(View.VISIBLE);
                    imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_down)));
                    lltTitle.setClickable(true);
                }
                setTitleOnClickActions(view, actions, gravity);
            }
        } else {
            // Left, right and more views keep their earlier listener when the node has neither
            // actions nor callback; only the middle title is reset to its plain look.
            JsonNode callbackNode = parentNode.get("callback");
            if (callbackNode != null) {
                CallBack callBack = getCallbackByNode(callbackNode);
                if (callBack != null) {
                    LogUtils.showI("发现callBack节点，设置callBack回调");
                    if (isMiddleNode(gravity)) {
                        //点击中间按钮，变暗显示当前点击状态
                        txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
                        //隐藏三角
                        imgTitle.setVisibility(View.GONE);
                        lltTitle.setClickable(true);
                    }
                    setTitleOnClickCallback(view, callBack);
                }
            } else {
                if (isMiddleNode(gravity)) {
                    //恢复中间按钮默认状态
                    txtTitle.setTextColor(getResources().getColor(R.color.white));
                    //隐藏三角
                    imgTitle.setVisibility(View.GONE);
                    lltTitle.setClickable(false);
                }
            }
        }
    }

    /**
     * <p>Title: getCallbackByNode</p>
     * <p>Description: 根据callback节点获取callback对象</p>
     * @param callbackNode	callback节点
     * @return 返回callback对象
     */
    private CallBack getCallbackByNode(JsonNode callbackNode) {
        // Returns null when the node is missing or does not parse as a CallBack; callers then set
        // no listener.
        if (callbackNode != null) {
            try {
                return Utils.readValue(callbackNode.toString(), CallBack.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * <p>Title: getActionsByNode</p>
     * <p>Description: 根据actions节点获取action列表</p>
     * @param actionsNode	actions节点
     * @return 返回action列表
     */
    private List<Action> getActionsByNode(JsonNode actionsNode) {
        // Parses the elements in order; the first element that fails stops the loop, and the
        // actions read before it are kept.
        List<Action> actions = new ArrayList<>();
        try {
            if (actionsNode != null) {
                Iterator<JsonNode> it = actionsNode.elements();
                while (it.hasNext()) {
                    // Each element is converted to JSON text and parsed again as an Action.
                    Action action = Utils.readValue(it.next().toString(), Action.class);
                    actions.add(action);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actions;
    }

    /**
     * <p>Title: setTitleOnClickCallback</p>
     * <p>Description: 为按钮设置点击回调</p>
     * @param view	按钮view
     * @param callBack 回调实例
     */
    private void setTitleOnClickCallback(View view, final CallBack callBack) {
        // The callback object is captured once, so later clicks send the same method and param.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callBack(callBack);
            }
        });
    }

    /**
     * <p>Title: setTitleOnClickActions</p>
     * <p>Description: 为按钮设置点击事件列表菜单</p>
     * @param view	按钮view
     * @param actions	事件列表
     */
    private void setTitleOnClickActions(View view, final List<Action> actions, final int gravity) {
        // The popup is built anew on each click from the captured actions. Each row shows the
        // action's icon and text, and a row's position selects the action whose callback is sent.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<PopupSelectItem> list = new ArrayList();
                for (Action action : actions) {
                    list.add(new PopupSelectItem(getDrawable(action.getIcon()), action.getText()));
                }
                mPopupWindow = new PopupWindowSelectTop(H5NewActivityBaseV3.this, list, gravity);
                ((PopupWindowSelectTop) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The page is called before the popup closes; for the middle title, the
                        // arrow then turns back down.
                        callBack(actions.get(position).getCallback());
                        ((PopupWindowSelectTop) mPopupWindow).dismiss();
                        if (isMiddleNode(gravity)) {
                            //恢复中间按钮默认状态
                            setTitleImg(R.drawable.title_arrow_down);
                        }
                    }
                });
                mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
                // The up arrow marks the open menu on the middle title; only a row selection turns
                // it back down.
                if (isMiddleNode(gravity)) {
                    //点击中间按钮，变暗显示当前点击状态
                    setTitleImg(R.drawable.title_arrow_up);
                }
            }
        });
    }

    /**
     * <p>Title: isMiddleNode</p>
     * <p>Description: 是否是titleBar的中间部分</p>
     * @param gravity	位置
     * @return 是返回true，否返回false
     */
    private boolean isMiddleNode(final int gravity) {
        // Gravity doubles as a position tag: the middle title is the only caller that passes
        // CENTER_IN_PARENT.
        return gravity == RelativeLayout.CENTER_IN_PARENT;
    }

    /**
     * <p>Title: setShareItem</p>
     * <p>Description: 初始化分享item，设置分享按钮</p>
     * @param shareItem 分享内容json
     */
    protected void setShareItem(String shareItem) {
        // Turns the share JSON into a share button on btnMore, replacing any listener set before.
        // Each field is optional. Without a "url", the address starts as the url extra and then
        // follows each loaded page. Unparseable JSON leaves the button untouched.
        JsonNode rootNode = Utils.readTree(shareItem);
        String mTitle = null;
        String mDescription = null;
        String mImgUrl = null;
        if (rootNode != null) {
            try {
                // paramUrl is a field, so onPageFinished checks it later to decide whether to
                // overwrite shareUrl.
                paramUrl = rootNode.get("url").asText();
            } catch (Exception e) {

            }

            try {
                mTitle = rootNode.get("title").asText();
            } catch (Exception e) {

            }
            try {
                mDescription = rootNode.get("description").asText();
            } catch (Exception e) {

            }
            try {
                mImgUrl = rootNode.get("imgUrl").asText();
            } catch (Exception e) {

            }

            if (isNotNil(paramUrl)) {
                //只有用指定url，动态设置url才不会被覆盖
                shareUrl = paramUrl;
                LogUtils.showI("分享url固定为：" + shareUrl);
            } else {
                shareUrl = url;
                LogUtils.showI("分享url为空，预设为：" + shareUrl + "，当加载页面时设为当前页面");
            }

            final String title = mTitle;
            final String desc = mDescription;
            final String imgUrl = mImgUrl;

            imgMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
            imgMore.setVisibility(View.VISIBLE);

            // Title, description and image are captured now, while the address is read at click
            // time, so navigation can change what is shared.
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no address is known, the click does nothing.
                    if (isNotNil(shareUrl)) {
                        mPopupWindow = new PopupWindowShare(H5NewActivityBaseV3.this, webView.getUrl(), shareUrl, title, desc, imgUrl);
                        mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The script fields are static and shared by every instance. A page closing with
        // navBack(script) leaves the script for the page that resumes next, and each script runs
        // once before being cleared.
        super.onResume();
        LogUtils.showI(getClass().getSimpleName() + "===onResume()");
        // 新打开的页面尚未加载，navBack脚本留给返回到的页面执行
        if (isNotNil(navBackScript) && webView.getUrl() != null) {
            // An instance with no loaded address leaves navBackScript in place for a later resume.
            LogUtils.showI("执行navBack脚本:" + navBackScript);
            webView.loadUrl("javascript:" + navBackScript);
            navBackScript = null;
        }
        // afterNavBackScript runs on the next resume whether or not a page is loaded.
        if (isNotNil(afterNavBackScript)) {
            LogUtils.showI("执行afterNavBack脚本:" + afterNavBackScript);
            webView.loadUrl("javascript:" + afterNavBackScript);
            afterNavBackScript = null;
        }
    }

    /**
     * Lets an app page send an HTTP request through the app's client and get the response back in
     * its callback under "result". Pages outside isAppPage are ignored. "method", "param" and
     * "callback" must all be present, or an exception occurs on the UI thread.
     */
    private void callRequest(String jsonParam) {
        if (!isAppPage(webView.getUrl())) {
            return;
        }
        JsonNode rootNode = Utils.readTree(jsonParam);
        JsonNode methodNode = rootNode.get("method");
        String method = methodNode.asText();
        JsonNode paramNode = rootNode.get("param");
        // The param node becomes a plain map for the HTTP layer.
        HashMap paramMap = Utils.readValue(paramNode.toString(), HashMap.class);
        JsonNode callbackNode = rootNode.get("callback");
        final CallBack callBack = Utils.readValue(callbackNode.toString(), CallBack.class);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap repJson = Response.getInstance().getResponse(msg, H5NewActivityBaseV3.this);
                if (repJson != null) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // The round trip turns the parsed response into a plain map before it is
                    // nested under "result".
                    String result = Utils.writeValueAsString(repJson);
                    hashMap.put("result", Utils.readValue(result, HashMap.class));
                    callBack(callBack, hashMap);
                }
            }
        };

        // The post runs asynchronously; the handler above runs on the main thread when it ends.
        // When Response returns null, the page gets no callback.
        Comm.getInstance().sendHttpPost(method, paramMap, null, handler);
    }

    /**
     * 初始化下拉刷新控件
     */
    protected void initSwipeLayout() {
        // 设置SwipeRefreshLayout的颜色变化
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
        // A pull only runs the page's registered refresh script; this listener does not reload the
        // WebView.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the script runs, so the page loads it starts show and hide the
                // spinner in onProgressChanged.
                isPullToRefresh = true;
                if (isNotNil(pullToRefreshScript)) {
                    LogUtils.showI("执行下拉刷新脚本:" + pullToRefreshScript);
                    webView.loadUrl("javascript:" + pullToRefreshScript);
                }
            }
        });
    }

    private void setBtnHidden(View view, String isHidden) {
        btnBack.setVisibility(View.GONE);
    }

    private void setBtnImg(ImageView imgView, String imgName) {
        imgView.setImageDrawable(getStateBg(getDrawable(imgName)));
    }

    private void setBtnText(TextView txtView, String txtName) {
        txtView.setText(txtName);
    }

    /**
     * Parses the JSON as a CallBack and makes a view call it on click; unparseable input leaves
     * the view unchanged.
     */
    private void setBtnCallback(View view, String jsonParam) {
        final CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
        if (callBack != null) {
            setTitleOnClickCallback(view, callBack);
        }
    }

    /**
     * Reads "uid" and "star" plus optional "onSuccess" and "onError" callbacks, then runs the
     * request in the background. The callback array is ordered success first, error second, which
     * afterSetStar relies on. A missing uid or star throws and nothing is sent.
     */
    private void setContactStar(String jsonParam) {
        try {
            JsonNode starNode = Utils.readTree(jsonParam);
            String uid = starNode.get("uid").asText();
            boolean star = starNode.get("star").asBoolean();

            CallBack onSuccessCallBack = null;
            CallBack onErrorCallBack = null;

            try {
                JsonNode onSuccessNode = starNode.get("onSuccess");
                onSuccessCallBack = Utils.readValue(onSuccessNode.toString(), CallBack.class);
            } catch (Exception e) {
                LogUtils.showI("无成功回调");
            }

            try {
                JsonNode onErrorNode = starNode.get("onError");
                onErrorCallBack = Utils.readValue(onErrorNode.toString(), CallBack.class);
            } catch (Exception e) {
                LogUtils.showI("无出错回调");
            }

            // A missing callback stays null in the array; callBack ignores null, so such a result
            // just goes unreported.
            setStarInBackground(uid, star, new CallBack[]{onSuccessCallBack, onErrorCallBack});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background
    void setStarInBackground(final String uid, final boolean star, final CallBack[] callBacks) {
        String json = null;
        try {
            // The endpoint is built from the configured host and app port, not from the page's own
            // address.
            String url = HostPath.getHost() + ":" + HostPath.getAppPort() + "/app/client/device/addOrRemoveContact";


            BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
            AddOrRemoveContactRequest request = new AddOrRemoveContactRequest();

            request.BaseRequest = baseRequest;
            request.Uid = uid;
            // The boolean becomes 1 to star and 0 to unstar.
            request.StarFriend = star ? 1 : 0;

            // Any failure leaves json null, which is reported below as an error.
            json = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or missing body is passed on as a null response, which leads to the error
        // callback.
        if (!TextUtils.isEmpty(json)) {
            AddOrRemoveContactResponse response = Utils.readValue(json, AddOrRemoveContactResponse.class);
            afterSetStar(response, callBacks);
        } else {
            afterSetStar(null, callBacks);
        }
    }

    /**
     * Runs on the main thread because it calls into the WebView.
     */
    @UiThread
    void afterSetStar(AddOrRemoveContactResponse response, CallBack[] callBacks) {
        LogUtils.showI("afterSetStar() response:" + response);

        // A null response and a non-zero Ret both lead to the error callback; only Ret 0 counts as
        // success.
        if (response == null) {
            callBack(callBacks[1]);
        } else if (response.BaseResponse.Ret != 0) {
            callBack(callBacks[1]);
        } else {
            // On success, the page that resumes next reloads, so it shows the new star state.
            navBackScript = "location.reload();";
            callBack(callBacks[0]);
        }
    }

    @Override
    public void onRestClientExceptionThrown(RestClientException e) {

    }

    final class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * 改变标题
         *
         * @param title 标题名称
         */
        @JavascriptInterface
        public void changeTitleText(final String title) {
            // Title changes run on the UI thread; the no-title variant has no bar, so the change
            // is skipped there.
            LogUtils.showI("changeTitleText():" + title);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // 无标题栏页面(NoTitle)没有标题栏控件
                    if (bar == null) return;
                    // setActionTitle sets the bar's title text for the current page; the next
                    // page's onPageFinished sets its own title.
                    setActionTitle(title);
                }
            });

        }

        /**
         * 改变标题右边按钮
         *
         * @param jsonParam json格式数据（定制了固定data格式）
         */
        @JavascriptInterface
        public void changeTitleRight(final String jsonParam) {
            LogUtils.showI("changeTitleRight():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // Skipped for activities without a bar, so pages can call it regardless of the
                    // variant.
                    if (bar == null) return;
                    changeTitleBar(jsonParam);
                }
            });
        }

        //输入框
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

        //选择器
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
         * Moves back in the WebView's history only. It ignores backAction and never finishes the
         * activity at the start of history.
         */
        @JavascriptInterface
        public void goBack() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        /**
         * Stored without posting because it only sets a field; goBack reads it on the next back
         * press.
         */
        @JavascriptInterface
        public void setBack(final String action) {
            backAction = action;
        }

        /**
         * <p>Title: navBack</p>
         * <p>Description:navBack</p>
         */
        @JavascriptInterface
        public void navBack() {
            LogUtils.showI("navBack()");
            finish();
        }

        /**
         * <p>Title: navBack</p>
         * <p>Description:navBack</p>
         */
        @JavascriptInterface
        public void navBack(String javascript) {
            // The script is kept in the static navBackScript and runs in the page that resumes
            // after this activity closes.
            LogUtils.showI("navBack():" + javascript);
            navBackScript = javascript;
            finish();
        }

        /**
         * <p>Title: closeWebView</p>
         * <p>Description: 关闭当前页面</p>
         */
        @JavascriptInterface
        public void closeWebView() {
            LogUtils.showI("closeWebView()");
            finish();
        }

        /**
         * <p>Title: closeWebView</p>
         * <p>Description: 关闭当前页面</p>
         */
        @JavascriptInterface
        public void closeWebView(String javascript) {
            // Identical in effect to navBack(javascript): the script is kept for the next resumed
            // page, and this activity finishes.
            LogUtils.showI("closeWebView():" + javascript);
            navBackScript = javascript;
            finish();
        }

        /**
         * <p>Title: callUpload</p>
         * <p>Description: 上传文件</p>
         * @param jsonParam 上传参数json
         */
        @JavascriptInterface
        public void callUpload(final String jsonParam) {
            // Upload with camera, album and file options, no crop, in the icon popup style.
            LogUtils.showI("callUpload():" + jsonParam);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showUploadMenu(jsonParam, true, false);
                }
            });
        }
        /**
         * <p>Title: uploadPicture</p>
         * <p>Description: 上传图片</p>
         * @param jsonParam 上传参数json
         */
        @JavascriptInterface
        public void uploadPicture(final String jsonParam) {
            // Upload restricted to camera and album, no crop, in the icon popup style.
            LogUtils.showI("uploadPicture():" + jsonParam);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showUploadMenu(jsonParam, false, false);

                }

            });
        }
        /**
         * <p>Title: uploadHeadImage</p>
         * <p>Description: 上传头像</p>
         * @param jsonParam 头像json
         */
        @JavascriptInterface
        public void uploadHeadImage(final String jsonParam) {
            // Upload in the list style with cropping, so both camera and album images go through
            // the crop screen first.
            LogUtils.showI("uploadHeadImage():" + jsonParam);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showUploadMenu(jsonParam, STYLE_UPLOAD_LIST, false, true);
                }
            });
        }

        /**
         * <p>Title: callPreview</p>
         * <p>Description: 预览</p>
         * @param jsonParam 预览json
         */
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
         * <p>Title: getLocation</p>
         * <p>Description: 获取当前位置</p>
         * @param jsonParam 位置json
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

        /**
         * <p>Title: openMap</p>
         * <p>Description: 打开地图</p>
         * @param jsonParam 地图json
         */
        @JavascriptInterface
        public void openMap(final String jsonParam) {
            LogUtils.showI("openMap():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    getCurrentLocationInfo(jsonParam);
                }
            });
        }

        /**
         * <p>Title: openWin</p>
         * <p>Description: 调原生页面</p>
         * @param jsonParam 原生页面id
         */
        @JavascriptInterface
        public void openWin(final String jsonParam) {
            // Dispatches to startActivity(String), the JSON-based native screen opener, on the UI
            // thread.
            LogUtils.showI("openWin():" + jsonParam);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    startActivity(jsonParam);
                }
            });
        }

        /**
         * <p>Title: openH5</p>
         * <p>Description: 调用H5页面，支持url和本地文件名称</p>
         * @param jsonParam 地址或者文件名称
         */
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
        /**
         * <p>Title: makeCall</p>
         * <p>Description: 拨打电话</p>
         * @param phoneNumber 电话号码
         */
        @JavascriptInterface
        public void makeCall(final String phoneNumber) {
            // Passes the number to callUp, which hands it to ifCallAlert.
            LogUtils.showI("makeCall():" + phoneNumber);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    callUp(phoneNumber);
                }
            });
        }

        /**
         * <p>Title: sendSms</p>
         * <p>Description: 发送短信</p>
         * @param phoneNumber 电话号码
         */
        @JavascriptInterface
        public void sendSms(final String phoneNumber) {
            // Opens the messaging app with an empty body for the given number.
            LogUtils.showI("sendSms():" + phoneNumber);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(phoneNumber, "");
                }
            });
        }

        /**
         * <p>Title: addContact</p>
         * <p>Description: 添加联系人</p>
         * @param jsonParam 联系人json
         */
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

        /**
         * <p>Title: setToolBarItems</p>
         * <p>Description: 初始化工具栏</p>
         * @param jsonParam 工具栏json
         */
        @JavascriptInterface
        public void setToolBarItems(final String jsonParam) {
            // Applies a full title bar description on the UI thread; ignored when there is no bar.
            LogUtils.showI("setToolBarItems():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (bar == null) return;
                    initTitleBar(jsonParam);
                }
            });
        }

        /**
         * <p>Title: sendRequest</p>
         * <p>Description: 调用网站接口</p>
         * @param jsonParam 接口json
         */
        @JavascriptInterface
        public void sendRequest(final String jsonParam) {
            // Only app pages get a reply; callRequest checks the page address on the UI thread
            // before sending.
            LogUtils.showI("sendRequest():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    callRequest(jsonParam);
                }
            });
        }

        /**
         * <p>Title: setToolbarHidden</p>
         * <p>Description: 隐藏标题栏</p>
         * @param isHidden 是否隐藏
         */
        @JavascriptInterface
        public void setToolbarHidden(final boolean isHidden) {
            // Shows or hides the whole bar, when one exists.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (bar == null) return;
                    if (isHidden) {
                        bar.hide();
                    } else {
                        bar.show();
                    }
                }
            });
        }

        /**
         * <p>Title: scanCard</p>
         * <p>Description: 扫描名片</p>
         * @param jsonParam 名片扫描json
         */
        @JavascriptInterface
        public void scanCard(final String jsonParam) {
            // Starts the camera, crop and recognition sequence; the result reaches the page's
            // callback under "result".
            LogUtils.showI("scanCard():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    scanCardNtv(jsonParam);
                }
            });
        }

        /**
         * Stars or unstars a contact on the server and reports back through onSuccess or onError.
         */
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

        /**
         * Returns login and server details to app pages only; other pages get no reply.
         */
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

        /**
         * <p>Title: setHeader</p>
         * <p>Description: 下拉刷新</p>
         * @param javascript 下拉刷新回调脚本
         */
        @JavascriptInterface
        public void setHeader(final String javascript) {
            // Stores the pull-to-refresh script; it runs each time the user pulls the page down.
            LogUtils.showI("setHeader():" + javascript);
            pullToRefreshScript = javascript;
        }

        /**
         * <p>Title: clearCaches</p>
         * <p>Description: 清除缓存</p>
         */
        @JavascriptInterface
        public void clearCaches() {
            // Asks for confirmation before deleting the resource cache under CACHE_PATH.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("clearH5Caches()");
                    clearH5Caches();

                }
            });
        }

        /**
         * <p>Title: setScrollTop</p>
         * <p>Description: 设置页面主体是否滚动到顶部</p>
         * @param isTop 是否在顶部
         */
        @JavascriptInterface
        public void setScrollTop(final String isTop) {
            // The page reports its scroll state as a string; pull-to-refresh is allowed only while
            // it is "true".
            LogUtils.showI("setScrollTop():" + isTop);
            isH5ScrollTop = isTop;
        }

        /**
         * 下载图片
         */
        @JavascriptInterface
        public void downloadPicture(final String jsonParam) {
            // Downloads an image to the gallery using the page's "url" and "fileName".
            LogUtils.showI("downloadPicture():" + jsonParam);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    downloadPic(jsonParam);
                }
            });
        }

        /**
         * 获取版本信息
         */
        @JavascriptInterface
        public void getVersionInfo(final String jsonParam) {
            // Replies with the app's version name and code under "version".
            webView.post(new Runnable() {
                @Override
                public void run() {
                    getAppVersionInfo(jsonParam);
                }
            });
        }

        /**
         * 跳转H5之前执行JavaScript
         */
        @JavascriptInterface
        public void beforeH5(final String javascript) {
            // The script is stored statically and this activity finishes. Any page that later
            // opens a page through callH5Activity runs it first.
            LogUtils.showI("beforeH5():" + javascript);
            beforeH5Script = javascript;
            finish();
        }

        /**
         * 退回主页面H5之后执行JavaScript
         */
        @JavascriptInterface
        public void afterNavBack(final String javascript) {
            // The script runs in onResume of the next instance that resumes, whether or not it has
            // a page loaded, and is then cleared.
            LogUtils.showI("afterNavBack():" + javascript);
            afterNavBackScript = javascript;
            finish();
        }
        /**
         * 上报log
         */
        @JavascriptInterface
        public void h5Debug(final String logs) {
            // Appends the page's log text to the report file on the UI thread.
            LogUtils.showI("reportLogs():" + logs);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    writeReport(logs);
                }
            });
        }

        private void writeReport(String logs) {

            // Each line is a local timestamp, a comma and the page's text, appended to
            // yop_report.txt under ReportConf.FILE_PATH.
            SimpleDateFormat YYYY_MM_DD_HH_MI_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String content = YYYY_MM_DD_HH_MI_SS.format(new Date()) + "," + logs;
            YopUtils.writeFile(ReportConf.FILE_PATH, "yop_report.txt", content, true);
        }
    }

    /**
     * 下载图片
     */
    private void downloadPic(String jsonParam) {
        // Downloads an image and, when the download reports what == 1 with the saved path in
        // msg.obj, inserts it into the gallery. A parsing error or a missing "url" or "fileName"
        // shows an error toast instead.
        try {
            JsonNode rootNode = Utils.readTree(jsonParam);
            String url = rootNode.get("url").asText();
            final String fileName = rootNode.get("fileName").asText();

            // Created on the UI thread, where downloadPic runs after webView.post, so the gallery
            // insert and the toast run there too.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        String filePath = msg.obj.toString();
                        try {
                            // A failed insert is only printed; the scan broadcast and the success
                            // toast still follow.
                            MediaStore.Images.Media.insertImage(getContentResolver(), filePath, fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // 最后通知图库更新
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        // The saved file is announced to the media scanner so that galleries show
                        // it without waiting for a rescan.
                        Uri uri = FileProvider7.getUriForFile(H5NewActivityBaseV3.this, new File(filePath));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        showToast("图片保存成功");
                    }

                }
            };
            //执行下载
            DownloadUtils dlUtils = DownloadUtils.getInstance(this);
            // DownloadUtils sends progress and completion to the handler above.
            dlUtils.downloadByProgress(url, fileName, handler);
        } catch (Exception e) {
            showToast("图片保存出错");
            e.printStackTrace();
        }
    }

    /**
     * 获取当前app版本信息，以version节点回调
     */
    private void getAppVersionInfo(final String jsonParam) {
        // The page receives {"version":{"name":...,"code":...}} merged into its callback param;
        // unparseable JSON does nothing.
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                final CallBack callBack = mapper.readValue(jsonParam,
                        CallBack.class);
                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());

                    HashMap<String, Object> versionInfo = new HashMap<>();
                    versionInfo.put("name", Utils.getVersionName(this));
                    versionInfo.put("code", Utils.getVersionCode(this));
                    HashMap<String, Object> plusParam = new HashMap<String, Object>();
                    plusParam.put("version", versionInfo);
                    callBack(callBack, plusParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //删除h5缓存
    private void clearH5Caches() {
        // Created on the UI thread, so the toast after deletion runs there even though deletion
        // happens on a worker thread.
        final android.os.Handler handler = new android.os.Handler() {
            public void handleMessage(Message msg) {
                showToast("缓存清除完毕");
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认清除缓存？");
        builder.setCancelable(true);
        // Only a confirmed dialog deletes; cancelling does nothing.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletion runs off the main thread because the folder may hold many downloaded
                // resources; it covers only CACHE_PATH, not the WebView's own caches.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            YopUtils.deleteAllFilesOfDir(new File(CACHE_PATH));
                            // The toast appears only if deletion finished without an exception.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Times each load, resets and then sets the title bar, follows the loaded address for sharing,
     * and serves or saves cached js, css and png resources.
     */
    protected class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets every link load in this same WebView instead of leaving the
            // app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //启动计时器
            if (timer!=null){
                timer.cancel();
            }
            // A new timer for each page start; the previous one is cancelled first, so only the
            // latest load can trigger the timeout panel.
            timer = new TimeCount(H5_TIME_OUT, _1_SECOND, h5TimeoutHandler);
            timer.start();
            LogUtils.showI("onPageStarted:" + url);
            // Reads the cookies for the starting address only to log them.
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            LogUtils.showI("Cookie:" + CookieStr);
            // 显示返回按钮，隐藏其他区域
            initH5DefaultTitleBar();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (timer!=null) {
                //加载完毕取消计时器
                timer.cancel();
            }
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            LogUtils.showI("getCookie:" + CookieStr);

            // Title order: the fixed barTitle, then the document title, then a fixed default. A
            // document title that appears inside the URL is treated as missing, as happens when
            // the WebView falls back to the address.
            if (bar != null && bar.isShowing() && !noToolbar) {
                if (isNotNil(barTitle)) {
                    setActionTitle(barTitle);
                }else{
                    String titleName = view.getTitle();

                    if (titleName != null && url.contains(titleName)) {
                        titleName = null;
                    }
                    setActionTitle(titleName==null?"有谱Work":titleName);
                }
            }

            // Without a fixed share address, sharing follows every finished page, including
            // redirects.
            if(!isNotNil(paramUrl)){
                shareUrl = url;
                LogUtils.showI("分享url已被设为：" + shareUrl);
            }
            super.onPageFinished(view, url);
        }

        /**
         * Handles URLs containing "iyunsuo" by serving the bundled replacement script; LAUNCH_MODE
         * 0 also shows a toast. On API 11 and later, js, css and png files under MATCH_DOMAIN are
         * served from the local cache when a copy exists.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            if (isNotNil(url) && url.contains("iyunsuo")) { //支付宝
                LogUtils.showI("【！！警告！！】shouldInterceptRequest()-尝试拦截iyunsuo资源：" + url);
                if (LaunchConf.LAUNCH_MODE == 0) {
                    showToast("尝试拦截支付宝广告");
                }
                // The response passed in is null here, so a missing asset results in a null
                // response and a normal network load.
                response = getReplaceNullRes("text/javascript", response);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The super result is the fallback whenever no cached file exists.
                response = super.shouldInterceptRequest(view, url);
                if (isNotNil(url) && url.startsWith(MATCH_DOMAIN)) {
                    String suffix = getSuffix(url);
                    if (isNotNil(suffix)) {
                        switch (suffix) {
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

        /**
         * Used from API 21 instead of the String version. Its super call runs the base
         * implementation, which forwards to the String override above, so the full-URL checks
         * there run first; this method can then replace their result.
         */
        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            // Only the path is used, without scheme, host or query, so both the MATCH_DOMAIN
            // prefix test and getSuffix look at that path.
            String url = request.getUrl().getPath();
            if (isNotNil(url) && url.contains("iyunsuo")) { //支付宝
                LogUtils.showI("【！！警告！！】shouldInterceptRequest()-尝试拦截iyunsuo资源：" + url);
                if (LaunchConf.LAUNCH_MODE == 0) {
                    showToast("尝试拦截支付宝广告");
                }
                // Replaces whatever the String overload produced with the bundled script.
                response = getReplaceNullRes("text/javascript", response);
            } else if (isNotNil(url)
                    && isNotNil(MATCH_DOMAIN)
                    && url.startsWith(MATCH_DOMAIN)) {
                String suffix = getSuffix(url);
                if (isNotNil(suffix)) {
                    switch (suffix) {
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
            return response;
        }

        /**
         * Each js, css or png resource under MATCH_DOMAIN is downloaded to the cache in the
         * background, so later requests for the same URL can be served by getReplaceRes.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.contains("iyunsuo")) { //支付宝
                LogUtils.showI("【！！警告！！】onLoadResource()-尝试拦截iyunsuo资源：" + url);
            } else {
                // The suffix decides whether the resource is cached; null or any other suffix is
                // skipped.
                String suffix = getSuffix(url);
                if (isNotNil(suffix)) {
                    switch (suffix) {
                        case "js":
                        case "css":
                        case "png":
                            LogUtils.showI("onLoadResource()-" + suffix + ":" + url);
                            if (isNotNil(MATCH_DOMAIN)
                                    && url.startsWith(MATCH_DOMAIN)) {
                                saveCacheFile(url);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shows native dialogs for the page's alert and confirm, and forwards page console output to
     * the log.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        /**
         * The dialog cannot be dismissed without OK, so result.confirm() always releases the
         * page's waiting alert call.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new AlertDialog.Builder(H5NewActivityBaseV3.this).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            return true;
        }

        /**
         * Returning true means this dialog answers the confirm; OK maps to true in the page and
         * cancel to false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            new AlertDialog.Builder(H5NewActivityBaseV3.this)
                    .setTitle("confirm")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            return true;
        }

        /**
         * Ties the refresh spinner to loads that a pull started: shown while progress is below
         * 100, hidden at 100 along with the flag.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                if (isPullToRefresh) {
                    swipeLayout.setRefreshing(false);
                    isPullToRefresh = false;
                }
            } else if (!swipeLayout.isRefreshing() && isPullToRefresh) {
                // Turned on only if the layout is not already refreshing, so the spinner is not
                // restarted at each progress step.
                swipeLayout.setRefreshing(true);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            LogUtils.showI("h5log:" + cm.message() + "," + "line:" + cm.lineNumber());
            return true;
        }
    }

    /**
     * Every finish, from the back key or from the bridge, uses the same left-to-right closing
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 是否滚动到顶部
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Boolean.parseBoolean never throws and treats null or anything other than "true" as
        // false. A page that has never called setScrollTop therefore reports "can scroll up", and
        // pull-to-refresh stays blocked.
        boolean isTop = false;
        try {
            isTop = Boolean.parseBoolean(isH5ScrollTop);
        } catch (Exception e) {
        }
        //如果在顶部，才可以允许下拉刷新
        return !isTop;
    }
}
