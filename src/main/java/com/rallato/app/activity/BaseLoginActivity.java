/*
 * Runs the whole login chain, moving between background threads for network calls and the UI
 * thread for dialogs, preferences and navigation: fetch environment config, validate the
 * credentials, fetch the tenant list, choose a company, log in to it, fetch organisation config,
 * then open the next screen. Each step calls the next one only on success. Every failure ends in
 * onError, so the chain stops there. Server settings are written both to static LaunchConf fields
 * and to YopRuntimeUtils. Credentials, the chosen company id and the last uid are kept in
 * loginPrefs. Subclasses start the chain through doLogin.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.MyApplication;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.frame.OffResWriter;
import com.rallato.app.preference.ExperiencePrefs_;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 共用变量、方法的登陆Activity
 */
@EActivity
public class BaseLoginActivity extends BaseActivityNoTitle {

	/**
	 * Holds the saved credentials, kept as separate normal and experience-mode pairs, plus the
	 * chosen company id, company count, last uid and the sameAsLast flag.
	 */
	@Pref
	LoginPrefs_ loginPrefs;
	
	/**
	 * Only the isExperience flag is used here; onError clears it when a login in experience mode
	 * fails.
	 */
	@Pref
	ExperiencePrefs_ expPrefs;
	/**
	 * Used once per successful company login, and only when OffResUpdater reports that its update
	 * is complete.
	 */
	@Bean
	OffResWriter offResWriter;

	/** 企业列表 */
	private List<Tenant> mTenantList;

	/** 是否自动登陆 */
	protected boolean isAutoLogin;

	/** 以下为从别的Activity跳转过来时的参数 */
	@Extra
	Intent nextIntent;

	/**
	 * Stays -1 when the launching intent has no such extra; it is passed unchanged to
	 * MainActivityV2 in every branch that opens it.
	 */
	@Extra
	int enterChannel = -1;

	@AfterInject
	void afterInject() {
	}

	/**
	 * Runs on the UI thread, so background steps call it directly. For an auto-login it opens
	 * LoginActivityV2 and finishes this screen; for a manual login it only dismisses the dialog,
	 * leaving the form for a retry.
	 */
	@UiThread
	void onError(String msg) {
		showToast(msg);
		
		// A failed experience-mode login resets both the runtime state and the stored flag.
		if (isExperience()) {
			LaunchConf.exitExperience();
			expPrefs.isExperience().put(false);
		}
		if (isAutoLogin) {
			LoginActivityV2_.intent(this).start();
			finish();
		} else {
			dismissProgressDialog();
		}
	}

	@UiThread
	void beforeGetEnvConf() {
		// Auto-login shows no dialog; a manual login shows one only when none is already up.
		if (!isAutoLogin && (progDialog == null || progDialog != null && !progDialog.isShowing())) {
			showProgressDialog("", "正在登录...");
		}
	}

	/**
	 * Returns at once because getEnvConf runs in the background; the outcome arrives later through
	 * enterMainActivity or onError.
	 */
	protected void doLogin(final String userName, final String password) {
		beforeGetEnvConf();
		getEnvConf(userName, password);
	}

	@Background
	void getEnvConf(final String userName, final String password) {
		String json = null;
		try {
			// This call sends an empty parameter map.
			String url = HostPath.getAppHost() + "/getEnvConf";
			HashMap<String, String> paramMap = new HashMap<String, String>();
			json = HttpPost.getInstance().getResponseString(url, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
			onError("网络连接错误！");
			return;
		}
		if (!TextUtils.isEmpty(json)) {
			try {
				JsonNode rootNode = Utils.readTree(json);
				// Jackson's get returns null for a missing key, so a missing field throws here and
				// is caught below as the same network error.
				boolean succeed = rootNode.get("succeed").asBoolean();
				if (succeed) {
					LogUtils.showI("获取环境配置成功");
					JsonNode dataNode = rootNode.get("data");
					if (dataNode != null) {
						LaunchConf.UPLOAD_URL = dataNode.get("uploadUrl").asText();
						// A true bool_https gives "https"; false gives "http".
						LaunchConf.HTTP_REQ_TYPE = dataNode.get("bool_https").asBoolean() ? "https" : "http";
						LaunchConf.PUSH_CHANNEL = dataNode.get("pushChannel").asInt();
						LaunchConf.PUSH_ENV_DOMAIN = dataNode.get("envDomain").asText();
						LaunchConf.QR_LOGIN = dataNode.get("bool_QR_code_login").asBoolean();
						LaunchConf.MAIN_TAB = dataNode.get("menu").asText();

						LogUtils.showI("上传文件接口地址===" + LaunchConf.UPLOAD_URL);
						LogUtils.showI("网络协议===" + LaunchConf.HTTP_REQ_TYPE);
						LogUtils.showI("推送渠道===" + YopRuntimeUtils.pushChannel());
						LogUtils.showI("推送环境===" + LaunchConf.PUSH_ENV_DOMAIN);
						LogUtils.showI("扫码登陆===" + LaunchConf.QR_LOGIN);
						LogUtils.showI("首页tab排序===" + LaunchConf.MAIN_TAB);

						YopRuntimeUtils.uploadUrl(LaunchConf.UPLOAD_URL);
						YopRuntimeUtils.httpReqType(LaunchConf.HTTP_REQ_TYPE);
						YopRuntimeUtils.pushChannel(LaunchConf.PUSH_CHANNEL);
						YopRuntimeUtils.pushEvnDomain(LaunchConf.PUSH_ENV_DOMAIN);
						YopRuntimeUtils.qrLogin(LaunchConf.QR_LOGIN);
						YopRuntimeUtils.mainTab(LaunchConf.MAIN_TAB);

						// validateInit is a UI-thread method because the Handler it builds must be
						// created on a thread with a Looper.
						validateInit(userName, password);
						return;
					}
				}
				onError("网络连接错误！");

			} catch (Exception e) {
				e.printStackTrace();
				onError("网络连接错误！");
			}
		} else {
			onError("网络连接错误！");
		}
	}

	@UiThread
	void validateInit(final String userName, final String password) {

		// The Handler belongs to the UI thread, so handleMessage can show dialogs and start
		// activities directly.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				HashMap<String, Object> validateResult = Response.getInstance()
						.getResponse(msg, BaseLoginActivity.this, true);
				if (validateResult != null) {

					boolean succeed = (Boolean) validateResult.get("succeed");
					if (succeed) {

						// getTenantsList is a background method, so calling it here moves the
						// chain back off the UI thread.
						getTenantsList(userName, password);

					} else {
						// onError opens the login screen itself when this is an auto-login
						onError(validateResult.get("msg").toString());
						// For a manual login, a failure whose data carries a non-empty phoneCode
						// also opens SecurityVerifyActivity with that code, after the message
						// toast.
						if (!isAutoLogin) {
							if (validateResult.get("data") != null) {
								String phoneCode = ((HashMap<String, String>) validateResult.get("data")).get("phoneCode").toString();
								if (!TextUtils.isEmpty(phoneCode)) {
									SecurityVerifyActivity_.intent(BaseLoginActivity.this).phoneCode(phoneCode).start();
								}
							}
						}
					}
				}
			}
		};

		Request.getInstance().validateInit(userName, password, handler);
	}

	@Background
	void getTenantsList(final String userName, final String password) {
		String json = null;
		try {
			// Unlike the other steps, this URL is built from the host and app port rather than
			// getAppHost.
			String url = HostPath.getHost() + ":" + HostPath.getAppPort() + "/app/client/app/getTenantList";
			BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
			GetTenantListRequest request = new GetTenantListRequest();
			request.BaseRequest = baseRequest;
			request.UserName = userName;
			request.Password = password;

			// The body is the request object serialised to JSON, with the shared BaseRequest taken
			// from CacheUtils.
			json = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
		} catch (Exception e) {
			e.printStackTrace();
			onError("获取企业信息失败，请重试！");
			return;
		}

		if (!TextUtils.isEmpty(json)) {
			GetTenantListResponse response = Utils.readValue(json, GetTenantListResponse.class);
			// A null parsed response is reported as a failure by afterGetTenantsList.
			afterGetTenantsList(response, userName, password);
		} else {
			onError("获取企业信息失败，请重试！");
		}
	}

	@UiThread
	void afterGetTenantsList(GetTenantListResponse response, String userName, String password) {
		if (response == null) {
			onError("登陆失败，请确认网络良好并重试！");
		} else {
			if (response.BaseResponse.Ret.intValue() == 0) { // 成功

				mTenantList = response.TenantList;

				// Experience mode stores credentials under separate keys, so the user's own saved
				// login is kept; only a normal login sets remember-password and records the
				// company count.
				if (isExperience()) {
					loginPrefs.expUserName().put(userName);
					loginPrefs.expPassword().put(password);
				} else {
					loginPrefs.userName().put(userName);
					loginPrefs.password().put(password);
					loginPrefs.isRemenberPwd().put(true);

					loginPrefs.currentCompanyCount().put(mTenantList.size());
				}

				// 根据缓存切换企业
				intoCompany(userName, password);

			} else if (response.BaseResponse.Ret.intValue() == 65539) { // 验证失败
				onError("当前用户无法通过验证，请试试看重新登录！");
			} else {
				onError("服务器繁忙，请稍后再试！");
			}
		}
	}

	/**
	 * Picks the tenant to log in to: the stored company id if it is still in the list, otherwise
	 * the first tenant. Example: stored "B" with tenants [A, C] gives A; stored "C" gives C;
	 * nothing stored gives A. An empty list ends in onError.
	 */
	private void intoCompany(String username, String password) {
		if (mTenantList == null || mTenantList.isEmpty()) {
			onError("获取企业信息失败，请重试！");
			return;
		}

		String currentCompanyId = loginPrefs.currentCompanyId().get();
		if (!TextUtils.isEmpty(currentCompanyId)) {

			boolean isContains = false;
			for (Tenant tenant : mTenantList) {
				if (currentCompanyId.equals(tenant.id)) {
					isContains = true;
					break;
				}
			}
			if (!isContains) {
				currentCompanyId = mTenantList.get(0).id;
			}

		} else {
			LogUtils.showI("未发现切换企业信息，默认跳转列表首个企业");
			currentCompanyId = mTenantList.get(0).id;
		}
		// The choice is saved before login, so the next login picks the same company while it
		// stays in the list.
		loginPrefs.currentCompanyId().put(currentCompanyId);
		loginToCompany(currentCompanyId, username, password);
	}

	@Background
	void loginToCompany(String tenantId, String userName, String password) {
		String json = null;
		try {
			String url = HostPath.getAppHost() + "/login";
			BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
			LoginRequest request = new LoginRequest();
			request.BaseRequest = baseRequest;
			request.UserName = userName;
			request.Password = password;
			// Unlike the tenant-list request, this body also carries the chosen TenantId.
			request.TenantId = tenantId;
			json = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
		} catch (Exception e) {
			e.printStackTrace();
			onError("登录失败，请重试！");
			return;
		}

		if (!TextUtils.isEmpty(json)) {
			LoginResponse response = Utils.readValue(json, LoginResponse.class);
			afterLoginToCompany(response);
		} else {
			onError("登录失败，请重试！");
		}
	}

	@UiThread
	void afterLoginToCompany(LoginResponse response) {
		if (response == null) {
			onError("登陆失败，请确认网络良好并重试！");
		} else {
			if (response.BaseResponse.Ret.intValue() == 0) {
				// The response and member must be stored first: getOrgConf and offResWriter both
				// read the uid back through getLocalMember.
				MyApplication.getInstance().putLoginResponse(response);
				LogUtils.showI("response.Uid=====" + response.Uid);
				MyApplication.getInstance().putLocalMember(response.Member);
				
				if (response.Uid.equals(loginPrefs.uid().get())) {
					loginPrefs.sameAsLast().put(true);
				} else {
					loginPrefs.sameAsLast().put(false);
				}
				
				loginPrefs.uid().put(response.Uid);
				if (OffResUpdater.resUpdateComplete) {
					offResWriter.doWrite(MyApplication.getInstance().getLocalMember().Uid);
				}
				
				getOrgConf();

			} else if (response.BaseResponse.Ret.intValue() == 65539) { // 验证失败
				onError("当前用户无法通过验证，请试试看重新登录！");
			} else {
				onError("服务器繁忙，请稍后再试！");
			}
		}
	}

	@Background
	void getOrgConf() {
		String json = null;
		try {
			String url = HostPath.getAppHost() + "/getOrgConf";
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Sends the uid of the member stored in afterLoginToCompany.
			paramMap.put("uid", MyApplication.getInstance().getLocalMember().Uid);
			json = HttpPost.getInstance().getResponseString(url, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
			onError("获取企业配置失败，请重试！");
			return;
		}
		if (!TextUtils.isEmpty(json)) {
			try {
				JsonNode rootNode = Utils.readTree(json);
				boolean succeed = rootNode.get("succeed").asBoolean();
				if (succeed) {
					LogUtils.showI("获取企业配置成功");
					JsonNode dataNode = rootNode.get("data");
					if (dataNode != null) {
						LaunchConf.UPLOAD_LIMIT = dataNode.get("int_upload_limit").asText();
						LaunchConf.CHAT_TAB = dataNode.get("messages").asText();
						LaunchConf.SIGN_AFTER_LOGIN = dataNode.get("bool_client_frist_clockin").asBoolean();

						LogUtils.showI("上传文件大小限制===" + LaunchConf.UPLOAD_LIMIT);
						LogUtils.showI("企信tab排序===" + LaunchConf.CHAT_TAB);
						LogUtils.showI("进入app直接打卡===" + LaunchConf.SIGN_AFTER_LOGIN);

						YopRuntimeUtils.uploadLimit(LaunchConf.UPLOAD_LIMIT);
						YopRuntimeUtils.chatTab(LaunchConf.CHAT_TAB);
						YopRuntimeUtils.signAfterLogin(LaunchConf.SIGN_AFTER_LOGIN);
						// Reached only when every step has succeeded.
						enterMainActivity();
						return;
					}
				}
				onError("获取企业配置失败，请重试！");
			} catch (Exception e) {
				e.printStackTrace();
				onError("获取企业配置失败，请重试！");
			}
		} else {
			onError("获取企业配置失败，请重试！");
		}
	}

	@UiThread
	void enterMainActivity() {

		// Every path through this method leaves the screen, so the dialog is dismissed first.
		dismissProgressDialog();

		MyApplication.getInstance().getLocalMember();
		if (nextIntent != null) { // 有请求跳转页面

			// The target is chosen by the class name in the intent's component.
			String className = nextIntent.getComponent().getClassName();
			Class<?> nextActivityClass = null;
			try {
				nextActivityClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Matches by substring. A MainActivityV2 target starts directly. A name containing
			// ConversationEnterActivity or ChatActivity opens MainActivityV2 on the chat tab and
			// chat sub-tab and passes the intent on. Any other target opens MainActivityV2 with
			// the intent.
			if (nextActivityClass.getName().contains("MainActivityV2")) {
				startActivity(nextIntent);

			} else if (nextActivityClass.getName().contains("ConversationEnterActivity")
					|| nextActivityClass.getName().contains("ChatActivity")) {
				MainActivityV2_.intent(this).enterChannel(enterChannel).currentTabIndex(MyApplication.getInstance().getMainTabIndex("chat"))
						.currentMsgIndex(MyApplication.getInstance().getChatTabIndex("chat")).nextIntent(nextIntent).start();

			} else {
				MainActivityV2_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();

			}

		} else {
			// With no requested target, the signAfterLogin setting from org config sends the user
			// to SignInActivity (signType 1) before the main screen.
			if (YopRuntimeUtils.signAfterLogin()) {
				SignInActivity_.intent(this).signType(1).enterAfterLogin(true).start();
			} else {
				MainActivityV2_.intent(this).enterChannel(enterChannel).start();
			}

		}

		// Finishes on every branch, so this screen does not stay behind the next one.
		finish();
	}

}
