/*
 * Hosts a web page in a WebView and lets that page drive native features through a JavaScript
 * bridge named "external". afterViews starts WebViewTask, which clears old cookies, configures the
 * WebView, installs the page clients and the bridge, sets the login cookies and only then loads
 * the start URL. Each bridge method posts its work to the UI thread, where the JSON from the page
 * is parsed into a request for a title-bar button or menu, an input screen, a picker, an upload
 * menu, a preview or a location lookup. Native results go back through callBack, which calls a
 * page JavaScript function named by the request, passing a JSON string. The back key and the
 * title-bar back button share goBack, which first honours any back action the page registered.
 */
package com.rallato.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.model.Param;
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
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.DocumentViewActivity_;
import com.rallato.app.custom.model.InputActivity_;
import com.rallato.app.custom.model.PictureViewActivity_;
import com.rallato.app.custom.model.PopupSelectItem;
import com.rallato.app.custom.model.PopupWindowPicker;
import com.rallato.app.custom.model.PopupWindowSelectBottom;
import com.rallato.app.custom.utils.IDHelper;
import com.rallato.app.custom.utils.LocationUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_html5_new)
public class H5NewActivity extends BaseCameraActivity implements
		BasePopupWindow.IPopupWindowController {
	/**
	 * Cookie names under which getBaseCookie stores the cached login token and user id.
	 */
	public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
	public static final String COOKIE_UID = "_APP_LOGIN_UID";
	/**
	 * Extra cookies supplied by the launching intent, appended after the base login cookies in
	 * WebViewTask.onPostExecute.
	 */
	@Extra
	List<Param> cookie;
	/**
	 * Start page; its host also decides which links MyWebViewClient keeps inside the WebView.
	 */
	@Extra
	String url;
	@ViewById
	ProgressBar progressBar;
	@ViewById(R.id.webview)
	WebView webView;
	/**
	 * Name of the JavaScript object the page calls, for example external.changeTitleText(...).
	 */
	private static final String BRIDGE = "external";
	/**
	 * Back action value that closes the activity instead of being run as script.
	 */
	private static final String ACTION_CLOSE_WEBVIEW = "CLOSE_APP";
	/**
	 * Set by the page through setBack and consumed once by goBack.
	 */
	private String backAction = null;
	/**
	 * Combined cookie list built in onPostExecute: base login cookies first, then the intent's.
	 */
	private List<Param> appCookie;
	/**
	 * Most recent popup; the upload menu's item listener reads this field to dismiss it.
	 */
	private BasePopupWindow mPopupWindow;

	@AfterViews
	void afterViews() {
		initTitle();
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();

			}
		});
		// The task does its setup in onPreExecute and onPostExecute on the UI thread;
		// doInBackground does nothing.
		new WebViewTask().execute();
	}

	/**
	 * Returns a new mutable list so the caller can append the intent cookies to it.
	 */
	private List<Param> getBaseCookie() {
		List<Param> cookie = new ArrayList<Param>();

		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
		cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
		return cookie;
	}

	/**
	 * Called at every page start so right-hand controls set by the previous page do not linger; a
	 * new page must call changeTitleRight again.
	 */
	private void initH5DefaultTitleBar() {
		btnBack.setVisibility(View.VISIBLE);
		btnLeft.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		txtTitle.setText("");
		imgTitle.setVisibility(View.GONE);
		lltTitle.setClickable(false);
		btnRight.setVisibility(View.GONE);
		btnMore.setVisibility(View.GONE);
		txtMore.setVisibility(View.GONE);
		imgMore.setVisibility(View.GONE);
	}

	private void startActivity(String activityParam) throws Exception {
		String[] values = activityParam.split("[#]");
		String activityName = values[0];
		Bundle b = null;
		if (values.length > 1) {
			String[] params = values[1].split("[&]");
			if (params.length > 0) {
				b = new Bundle();
				for (String param : params) {
					b.putString(param.split("[=]")[0], param.split("[=]")[1]);
				}
			}
		}
		Class<?> ownerClass = Class.forName(activityName);
		this.callActivity(this, ownerClass, b);
	}

	/**
	 * Parses a MyAction from the page. Type "btn" shows one right-hand button built from the first
	 * action: its text if it has one, otherwise its named icon resolved by IDHelper, or a default
	 * add icon. Type "mnu" sets menuR to -1 and replaces actionList with all actions. Empty input
	 * sets menuR to 0 and leaves both controls hidden; input that cannot be parsed also leaves
	 * them hidden.
	 */
	private void changeTitleBar(String jsonParam) {
		txtMore.setVisibility(View.GONE);
		imgMore.setVisibility(View.GONE);
		LogUtils.showI("changeTitleBar(),jsonParam=" + jsonParam);
		if (!this.isNotNil(jsonParam)) {
			menuR = 0;
		} else {
			ObjectMapper mapper = new ObjectMapper();

			// Cleared first so a parse failure leaves myAction null instead of keeping the
			// previous page's action.
			myAction = null;
			try {
				myAction = mapper.readValue(jsonParam, MyAction.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (myAction != null) {
				if ("btn".equals(myAction.getType())) {
					// Only the first action counts in button mode; any others are ignored.
					Action action = myAction.getActions().get(0);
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
						if (isNotNil(action.getIcon())) {
							imgMore.setImageDrawable(getStateBg(getResources().getDrawable(IDHelper
											.getDrawable(getApplicationContext(),
													action.getIcon()))));
						} else {
							imgMore.setImageDrawable(getStateBg(getResources()
									.getDrawable(
											R.drawable.app_panel_add_icon)));
						}
						btnMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callBack(action.getCallback());
							}
						});
					}

				} else if ("mnu".equals(myAction.getType())) {
					menuR = -1;
					actionList.clear();
					// actionList is replaced, not extended, so each call defines the whole menu.
					actionList.addAll(myAction.getActions());
				}
			}
		}
		// Runs after every branch so the options menu is rebuilt from the state just set.
		getWindow().invalidatePanelMenu(0);
	}

	private void callBack(CallBack callBack) {
		callBack(callBack, null);
	}

	/**
	 * Builds the argument for a page callback. The callback's own param is converted to a HashMap
	 * by a JSON round trip, then plusParam is merged in, so its keys win on a clash. For example,
	 * param {"id":1} with plusParam {state=success} yields method('{"id":1,"state":"success"}'),
	 * with the keys in HashMap order. If serialisation fails, the raw param's toString is used, or
	 * an empty string when there is no param.
	 */
	private void callBack(CallBack callBack, HashMap<String, Object> plusParam) {
		ObjectMapper mapper = new ObjectMapper();
		String param = "";
		HashMap<String, Object> map = null;
		try {
			// A param whose string form is empty counts as absent, giving an empty map.
			if (callBack.getParam() != null
					&& isNotNil(callBack.getParam().toString())) {
				map = mapper.readValue(
						mapper.writeValueAsString(callBack.getParam()),
						HashMap.class);
			}
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			if (plusParam != null) {
				map.putAll(plusParam);
			}
			param = mapper.writeValueAsString(map);
		} catch (Exception e) {
			if (callBack.getParam() != null) {
				param = callBack.getParam().toString();
			}
		}
		// escape for use inside a single-quoted javascript string
		param = param.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again; it's becomes it\'s. The same javascript: URL is logged and then
		// run.
		LogUtils.showI("javascript:" + callBack.getMethod() + "(" + "'" + param
				+ "');");
		webView.loadUrl("javascript:" + callBack.getMethod() + "(" + "'" + param
				+ "');");
	}

	/**
	 * Opens InputActivity_ for the parsed MyInput; the typed value returns in onActivityResult
	 * under REQUEST_INPUT_CODE and reaches the page as "value". Empty or unparsable JSON does
	 * nothing.
	 */
	private void showEdit(String jsonParam) {
		LogUtils.showI("showEdit(),jsonParam=" + jsonParam);
		if (this.isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			MyInput input = null;
			try {
				input = mapper.readValue(jsonParam, MyInput.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (input != null) {
				LogUtils.showI("edit.type=" + input.getType());
				LogUtils.showI("edit.hint=" + input.getHint());
				LogUtils.showI("edit.value=" + input.getValue());
				LogUtils.showI("edit.size=" + input.getSize());
				LogUtils.showI("edit.regex=" + input.getRegex());
				LogUtils.showI("edit.text=" + input.getText());
				LogUtils.showI("edit.callback.method="
						+ input.getCallback().getMethod());
				LogUtils.showI("edit.callback.param="
						+ input.getCallback().getParam());
				InputActivity_.intent(this).input(input)
						.startForResult(REQUEST_INPUT_CODE);
			}
		}
	}

	/**
	 * Shows a PopupWindowPicker for the parsed MyPicker; empty or unparsable JSON does nothing.
	 */
	private void showPicker(String jsonParam) {
		LogUtils.showI("showPicker(),jsonParam=" + jsonParam);
		if (this.isNotNil(jsonParam)) {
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
				LogUtils.showI("picker.callback.method="
						+ picker.getCallback().getMethod());
				LogUtils.showI("picker.callback.param="
						+ picker.getCallback().getParam());
				// Vertical offset of half the screen height in pixels, for example 960 on a
				// 1920-pixel-high display.
				int offy = (int) (getScreenHight() / 2);
				mPopupWindow = new PopupWindowPicker(this, picker, offy);
				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
			}
		}
	}

	private int getTitleBarHight() {
		return CommonMethod.dp2px(this.getApplicationContext(),
				titleView.getHeight());
	}

	/**
	 * Screen height in pixels from the default display.
	 */
	private int getScreenHight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Sends the hardware back key through goBack so a page-registered back action applies;
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Methods called by page JavaScript. Every method except setBack posts its work to the WebView
	 * so that the UI changes run on the UI thread.
	 */
	final class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context context) {
			mContext = context;
		}

		/** Change Title */
		@JavascriptInterface
		public void changeTitleText(final String title) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					setActionTitle(title);
				}
			});

		}

		@JavascriptInterface
		public void changeTitleRight(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					changeTitleBar(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void callInput(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					showEdit(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void callPicker(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					showPicker(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void goBack() {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		public void setBack(String action) {
			backAction = action;
		}

		@JavascriptInterface
		public void callUpload(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					showUploadMenu(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void callPreview(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					showPreview(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void getLocation(final String jsonParam) {
			webView.post(new Runnable() {
				@Override
				public void run() { // 在这里做ui操作
					getCurrentLocation(jsonParam);
				}
			});

		}
	}

	/**
	 * Order of precedence: a registered back action first, then WebView history, then closing.
	 * With setBack("closeDialog()"), the first back runs javascript:closeDialog() and clears it,
	 * and the next back navigates history. CLOSE_APP is not cleared, because the activity
	 * finishes.
	 */
	private void goBack() {

		if (isNotNil(backAction)) {
			if (ACTION_CLOSE_WEBVIEW.equals(backAction)) {
				finish();
			} else {
				webView.loadUrl("javascript:" + backAction);
				backAction = null;
			}
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Shows javascript alert and confirm dialogs and the page load progress.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Replaces the page's alert with a native dialog that cannot be cancelled, so OK is the
		 * only exit and the JsResult is always confirmed; returning true tells the WebView the
		 * dialog is handled.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					H5NewActivity.this);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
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
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					H5NewActivity.this);
			builder.setTitle("confirm");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar on completion and shows it again when a later load reports less than
			// 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			LogUtils.showI("h5log:" + cm.message() + ","
					+ "line:" + cm.lineNumber());
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Menu item ids map to actions by key, so item id 3 looks up "MENU_ID_3"; items with no
		// action only reach the superclass.
		Action action = actionMap.get("MENU_ID_" + item.getItemId());
		if (action != null) {
			callBack(action.getCallback());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void returnFront(MyControl control, HashMap<String, Object> param) {
		callBack(control.getCallback(), param);
	}

	/**
	 * Type "pic" opens the picture viewer; any other type, including none, opens the document
	 * viewer.
	 */
	private void showPreview(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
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
				LogUtils.showI("myPreview.downloadUrl="
						+ myPreview.getDownloadUrl());

				if ("pic".equals(myPreview.getType())) {
					PictureViewActivity_.intent(this).myPreview(myPreview)
							.start();
				} else {
					DocumentViewActivity_.intent(this).myPreview(myPreview)
							.start();
				}
			}
		}

	}

	@Override
	public void setTitleImg(int imgResId) {

	}

	/**
	 * 选择文件
	 */
	private static final int REQUEST_FILE_CODE = 258;

	/**
	 * Wraps the get-content intent in a system chooser; if no app can handle it, the request is
	 * silently dropped. The result arrives as REQUEST_FILE_CODE.
	 */
	private void showChooseFile() {
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(),
				"选择文件");
		try {
			startActivityForResult(intent, REQUEST_FILE_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 多图选择
	 */
	private static final int REQUEST_IMAGES_CODE = 259;
	/**
	 * Request code shared by showEdit and the input branch of onActivityResult.
	 */
	private static final int REQUEST_INPUT_CODE = 257;

	/**
	 * When the JSON parses to a CallBack, installs a Handler through setHandler that sends the
	 * List<MyFile> in msg.obj to the page with state "success". The bottom menu is shown even when
	 * the JSON is empty or unparsable, and then no handler is installed.
	 */
	@SuppressWarnings("rawtypes")
	@SuppressLint("HandlerLeak")
	private void showUploadMenu(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					Handler mHandler = new Handler() {
						@SuppressWarnings({ "unchecked" })
						public void handleMessage(Message msg) {
							List<MyFile> files = (List<MyFile>) msg.obj;
							HashMap<String, Object> plusParam = new HashMap<String, Object>();
							plusParam.put("state", "success");
							plusParam.put("arr", files);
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
		final HashMap<Integer, Integer> clickMap = new HashMap<Integer, Integer>();
		list.add(new PopupSelectItem("拍照"));
		clickMap.put(0, 256);
		list.add(new PopupSelectItem("选择照片"));
		clickMap.put(1, REQUEST_INPUT_CODE);
		list.add(new PopupSelectItem("选择文件"));
		clickMap.put(2, REQUEST_FILE_CODE);

		mPopupWindow = new PopupWindowSelectBottom(this, list);
		((PopupWindowSelectBottom) mPopupWindow)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the order in which items were added: 0 takes a photo, 1
						// picks a photo, 2 chooses a file.
						switch (position) {
						case 0:
							startActionCamera(1);
							break;
						case 1:
							startImagePick();
							break;
						case 2:
							// 选择文件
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

	private void multiImagePick() {
		ImagePickerActivity_.intent(this).startForResult(REQUEST_IMAGES_CODE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super.onActivityResult is likewise called only
		// then.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Photo flow: cases 1 and 2 pass the camera image at origUri or the picked image to
			// startActionCrop, and case 0 passes the returned data to uploadNewPhoto.
			case 0:
				uploadNewPhoto(data);
				break;
			case 1:
				startActionCrop(origUri, 0);
				break;
			case 2:
				startActionCrop(data.getData(), 0);// 裁剪图片
				break;
			case REQUEST_INPUT_CODE:
				if (resultCode == RESULT_OK && data != null) {
					// The input screen returns the control it was opened with plus the entered
					// text as "param", sent to the page under "value".
					MyControl control = (MyControl) data
							.getSerializableExtra("control");
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("value", data.getStringExtra("param"));
					this.callBack(control.getCallback(), param);
				}
				break;
			case REQUEST_FILE_CODE:
				uploadNewFile(data);
				break;
			case REQUEST_IMAGES_CODE:
				uploadMultiImage(data);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("HandlerLeak") 
	private void getCurrentLocation(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					Handler mHandler = new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							switch (msg.what) {
							case 1:
								MyLocation location = LocationUtils.getLocation();
								HashMap<String,Object> plusParam = new HashMap<String,Object>();
								plusParam.put("location", location);
								callBack(callBack, plusParam);
								break;
							default:
								break;
							}
						}
					};
					new LocationUtils(this.getApplicationContext(), mHandler).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			String baseHost = Uri.parse(H5NewActivity.this.url).getHost();
			if (host != null && host.equalsIgnoreCase(baseHost)) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.showI("onPageStarted:" + url);
			// Resets the title bar before the new page can set its own controls.
			initH5DefaultTitleBar();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookie string is only checked for presence, for the log.
			String CookieStr = cookieManager.getCookie(url);
			LogUtils.showI("getCookie:" + (CookieStr != null));
			String title = view.getTitle();
			LogUtils.showI("页面标题：" + title);
			// A title that appears within the URL is treated as no real title and replaced by a
			// fixed app title; a null title becomes empty.
			if (title != null && url.contains(title)) {
				title = "YOP云办公";
			}
			setActionTitle(title == null ? "" : title);
			super.onPageFinished(view, url);

		}
	}

	/**
	 * Runs once from afterViews. Cookies are cleared before the login cookies are set, so only the
	 * current values exist. The clients and the bridge are installed before loadUrl, so the first
	 * page already has them.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(webView.getContext());
			cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings webSet = webView.getSettings();
			webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSet.setSupportZoom(false); // 不支持缩放
			webSet.setJavaScriptEnabled(true);
			webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSet.setAppCacheEnabled(true);
			String appCachePath = getApplicationContext().getCacheDir()
					.getAbsolutePath();
			webSet.setAppCachePath(appCachePath);
			// 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
			webSet.setAppCacheMaxSize(8 * 1024 * 1024);
			webSet.setDomStorageEnabled(true);// 设置数据存储
			webSet.setAllowFileAccess(true);
			// 使用当前WebView处理跳转
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.addJavascriptInterface(new JavaScriptInterface(
					H5NewActivity.this), BRIDGE);
			// Every cookie is set on HostPath.getHost() rather than on the start URL's host, as
			// name=value, for example "_APP_LOGIN_USER_KEY=" followed by the token.
			appCookie = getBaseCookie();
			if (cookie != null && cookie.size() > 0) {
				appCookie.addAll(cookie);
			}
			if (appCookie != null && appCookie.size() > 0) {
				for (Param param : appCookie) {
					cookieManager.setCookie(HostPath.getHost(),
							param.getName() + "=" + param.getValue());
					LogUtils.showI("添加cookie：" + param.getName());
				}
				// Syncs the cookie store before the page is loaded.
				CookieSyncManager.getInstance().sync();
			}
			// With no start URL the WebView stays configured but empty.
			if (isNotNil(url)) {
				webView.loadUrl(url);
			}
		}
	}
}
