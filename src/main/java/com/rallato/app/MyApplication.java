/*
 * Android application object that acts as a process-wide singleton. It keeps the logged-in session
 * (Member and LoginResponse) cached in memory and stored as JSON in private SharedPreferences. It
 * also holds the list of live activities, which BaseActivityNoTitle fills from onCreate to
 * onDestroy, and counts started activities through lifecycle callbacks. A forced-offline event
 * (message 1065) is handled at once through offlineInBackgroundHandler, or deferred with
 * setOfflineInBackground until the next activity resumes. The handler then either shows
 * MainActivityV2's alert or calls onReLogin, which clears the session, logs out of IM, finishes
 * every listed activity and opens the login screen.
 */
package com.rallato.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.app.activity.LoginActivityV2_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.activity.SplashActivity;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.preference.CachePrefs_;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import cn.jpush.im.android.api.JMessageClient;
import io.jchat.android.activity.NotificationClickEventReceiver;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用程序类：保存登录会话、Activity栈和主页tab配置
 */
public class MyApplication extends Application {

	/**
	 * Assigned in both attachBaseContext and onCreate, so getInstance is non-null from
	 * attachBaseContext onward and null before it.
	 */
	private static MyApplication mInstance;

	private static final String PREFS_NAME = "MyApplication";
	private static final String KEY_LOCAL_MEMBER = "localMember";
	private static final String KEY_LOGIN_RESPONSE = "loginResponse";

	/**
	 * Unknown JSON properties are ignored, so stored JSON with extra fields still reads into
	 * Member or LoginResponse instead of failing.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** Activity栈，末尾为栈顶 */
	private final List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * Lazy caches: while null, the getters try to load them from preferences on every call, so a
	 * missing key or a parse failure is retried on the next call.
	 */
	private Member localMember;
	private LoginResponse loginResponse;

	/** 后台时被踢下线，回到前台时提示 */
	private boolean offlineInBackground = false;
	/**
	 * Number of activities between onStart and onStop; isApplicationBroughtToBackground treats
	 * zero as "in background".
	 */
	private int startedCount = 0;

	/**
	 * Created at most once by setJPushNotificationClickEvent.
	 */
	private NotificationClickEventReceiver notificationClickEventReceiver;

	/** 1065: 账号在其他设备登录 */
	public Handler offlineInBackgroundHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper and ignores every message other than 1065. If the MainActivityV2
		// instance is still in the activity list, it shows that activity's alert; otherwise the
		// whole session is reset through onReLogin.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1065) {
				MainActivityV2 main = MainActivityV2.getInstance();
				if (isExistActivity(main)) {
					main.showLogoutAlertNormal();
				} else {
					onReLogin();
				}
			}
		}
	};

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so the instance is already available to code
		// that runs between the two.
		mInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// The flag is cleared before sending, so a deferred logout produces one 1065
				// message, sent by the first activity that resumes.
				if (offlineInBackground) {
					offlineInBackground = false;
					offlineInBackgroundHandler.sendEmptyMessage(1065);
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// The guard keeps the counter from going below zero if stops ever outnumber
				// starts.
				if (startedCount > 0) {
					startedCount--;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Both session keys share this one private file, which is why clearSession can wipe the whole
	 * file.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// -------------------------- 登录会话 --------------------------
	public Member getLocalMember() {
		// On the first call after a process restart, this reads the stored JSON. A parse error is
		// only printed, so the method returns null.
		if (localMember == null) {
			String json = prefs().getString(KEY_LOCAL_MEMBER, null);
			if (json != null) {
				try {
					localMember = mapper.readValue(json, Member.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return localMember;
	}

	public void putLocalMember(Member member) {
		localMember = member;
		try {
			// Passing null to putString removes the key, so putLocalMember(null) deletes the
			// stored member; commit writes synchronously.
			prefs().edit().putString(KEY_LOCAL_MEMBER, member == null ? null : mapper.writeValueAsString(member)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null member leaves the userName already in CachePrefs as it was.
		if (member != null) {
			new CachePrefs_(this).userName().put(member.UserName);
		}
	}

	public String getLocalUserName() {
		Member member = getLocalMember();
		// Never returns null: no member, or a member without UserName, both give "".
		return (member == null || member.UserName == null) ? "" : member.UserName;
	}

	public LoginResponse getLoginResponse() {
		if (loginResponse == null) {
			String json = prefs().getString(KEY_LOGIN_RESPONSE, null);
			if (json != null) {
				try {
					loginResponse = mapper.readValue(json, LoginResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return loginResponse;
	}

	/**
	 * 保存登录结果，Uid/Token/isAdmin/isExternalContactManager 写入CachePrefs供CacheUtils.getBaseRequest使用
	 */
	public void putLoginResponse(LoginResponse response) {
		// The memory field is set before serializing, so it holds the new value even if writing to
		// preferences fails.
		loginResponse = response;
		try {
			// The tree is built once and used for both the stored JSON and the four CachePrefs
			// fields. The field names are case-sensitive.
			JsonNode node = mapper.valueToTree(response);
			prefs().edit().putString(KEY_LOGIN_RESPONSE, mapper.writeValueAsString(node)).commit();
			CachePrefs_ cachePrefs = new CachePrefs_(this);
			// Unlike the commit above, apply writes these values asynchronously.
			cachePrefs.edit()
					.uid().put(text(node, "Uid"))
					.token().put(text(node, "Token"))
					.isAdmin().put(text(node, "isAdmin"))
					.isExternalContactManager().put(text(node, "isExternalContactManager"))
					.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String text(JsonNode node, String field) {
		JsonNode value = node.get(field);
		// For example, {"Uid":123} gives "123", {"isAdmin":true} gives "true", and a missing or
		// null field gives "".
		return (value == null || value.isNull()) ? "" : value.asText();
	}

	private void clearSession() {
		localMember = null;
		loginResponse = null;
		// clear() drops every key in the MyApplication file, not only the two session keys;
		// CachePrefs is cleared next.
		prefs().edit().clear().commit();
		new CachePrefs_(this).clear();
	}

	/**
	 * 重新登录：清除会话与IM，关闭所有界面，进入登录页
	 */
	public void onReLogin() {
		LogUtils.showI("onReLogin()");
		// Order: forget the session, leave IM, close the screens, then start login. NEW_TASK is
		// required because the start comes from the application context, and CLEAR_TASK removes
		// anything left in the task.
		clearSession();
		logoutIM();
		finishAllActivity();
		Intent intent = new Intent(this, LoginActivityV2_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void logoutIM() {
		try {
			// Channel 1 logs out of RongIM, channel 2 logs out of JMessage, and any other value
			// does nothing. Exceptions are swallowed so onReLogin continues.
			switch (YopRuntimeUtils.pushChannel()) {
			case 1:
				RongIMClient.getInstance().logout();
				break;
			case 2:
				JMessageClient.logout();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出应用
	 * @param restart true时重新从启动页进入
	 */
	public void exitApp(boolean restart) {
		// With restart false this only finishes the listed activities. With true, SplashActivity
		// opens as the root of a fresh task.
		finishAllActivity();
		if (restart) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	// -------------------------- Activity栈 --------------------------
	public void addActivity(Activity activity) {
		// Null and duplicate activities are ignored, so the list keeps first-add order and its
		// last element is the newest activity.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Activity getTopActivity() {
		// Returns the last added activity that is still listed, or null when the list is empty.
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed before finish, so its later onDestroy call to removeActivity
			// finds nothing to remove.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	private void finishAllActivity() {
		// Loops over a snapshot, so a removal from activityStack while finishing cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied at once rather than waiting for each onDestroy.
		activityStack.clear();
	}

	public boolean isExistActivity(Activity activity) {
		return activity != null && activityStack.contains(activity);
	}

	public boolean isActivityTop(Class<?> cls) {
		Activity top = getTopActivity();
		// isInstance also matches subclasses, so asking for a base class is true when a subclass
		// of it is on top.
		return top != null && cls != null && cls.isInstance(top);
	}

	public boolean isMainActivity() {
		// False when the list is empty, because null is never an instance.
		return getTopActivity() instanceof MainActivityV2;
	}

	/**
	 * 应用是否已切到后台
	 */
	public boolean isApplicationBroughtToBackground(Context context) {
		// Decided only from startedCount; the context argument does not affect the result.
		return startedCount <= 0;
	}

	public void setOfflineInBackground(boolean offline) {
		offlineInBackground = offline;
	}

	// -------------------------- 主页/消息tab --------------------------
	public int getMainTabIndex(String tabName) {
		// The regex "[,]" splits on single commas without trimming. For mainTab "home,chat,me",
		// "chat" gives 1 and an absent name gives -1.
		return Arrays.asList(YopRuntimeUtils.mainTab().split("[,]")).indexOf(tabName);
	}

	public String getMainTabName(int tabIndex) {
		String[] tabs = YopRuntimeUtils.mainTab().split("[,]");
		// Indexes outside the tab list give "", for example -1 or 3 with three tabs.
		return (tabIndex >= 0 && tabIndex < tabs.length) ? tabs[tabIndex] : "";
	}

	public int getChatTabIndex(String tabName) {
		return Arrays.asList(YopRuntimeUtils.chatTab().split("[,]")).indexOf(tabName);
	}

	public boolean chatTabHasChat() {
		return getChatTabIndex("chat") != -1;
	}

	/**
	 * 注册JMessage通知点击事件（只注册一次）
	 */
	public void setJPushNotificationClickEvent(Context context) {
		// Later calls keep the receiver built with the first context.
		if (notificationClickEventReceiver == null) {
			notificationClickEventReceiver = new NotificationClickEventReceiver(context);
		}
	}
}
