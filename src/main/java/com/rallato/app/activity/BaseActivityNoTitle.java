/*
 * Base for activities without a title bar. It hides the window title, lists each instance in
 * MyApplication from onCreate to onDestroy, and, on push channel 2, subscribes to JMessage events
 * only while resumed. It offers shared toast, progress-dialog and alert helpers. A JMessage
 * user_logout login-state event becomes MyApplication's 1065 forced-offline flow, deferred when
 * the app is in the background. Runtime permissions run getPerms, then requestPermissions with
 * code 41, then onRequestPermissionsResult, which retries, shows a settings alert, or sends 2341
 * to the caller's handler.
 */
package com.rallato.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.StatusBarUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;

import io.jchat.android.chatting.utils.FileHelper;
import io.jchat.android.chatting.utils.SharePreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 无标题栏的ui:activity基类（与BaseActivity相同，但没有标题栏）
 */
public class BaseActivityNoTitle extends AppCompatActivity {

	/** 全局变量:用于记录当前的toast是否展示.避免重复展示. */
	protected volatile boolean isShowToast = false;

	/** 进度条*/
	protected ProgressDialog progDialog = null;

	/**
	 * These values equal Toast.LENGTH_SHORT and LENGTH_LONG (0 and 1), so they are passed straight
	 * to setDuration.
	 */
	protected static final int TOAST_SHORT = 0;
	protected static final int TOAST_LONG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 调用应用程序自定义类：用以添加Activity
		MyApplication.getInstance().addActivity(this);
		LogUtils.showI("add activity - " + this.getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so only the resumed activity receives
		// onEventMainThread.
		if(YopRuntimeUtils.pushChannel() == 2) {
			JMessageClient.registerEventReceiver(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(YopRuntimeUtils.pushChannel() == 2) {
			JMessageClient.unRegisterEventReceiver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 调用应用程序自定义类：用以移除Activity
		MyApplication.getInstance().removeActivity(this);
		LogUtils.showI("remove activity - " + this.getClass().getName());
	}

	protected String getText(EditText editText) {
		// Trims surrounding whitespace: "  abc " gives "abc".
		return editText.getText().toString().trim();
	}

	protected String getText(TextView textView) {
		return textView.getText().toString().trim();
	}

	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@SuppressLint("ResourceAsColor")
	protected void setTint(boolean isTint) {
		if(isTint) {
			StatusBarUtils.StatusBarLightMode(this);
			StatusBarUtils.setStatusBarColor(this, R.color.white_ff9);
		}
	}

	protected boolean isExperience() {
		return LaunchConf.LAUNCH_MODE == 2;
	}

	protected boolean isNotNil(String str) {
		// Besides null and "", the literal text "null" also counts as empty.
		return (str != null) && (!"".equals(str)) && (!"null".equals(str));
	}

	/** 头部背景图按屏宽缩放后显示(与BaseActivity同名方法) */
	public void initTintImageBg(final ImageView imgBg, final int drawableId) {
		// Posting defers the work until the view's message queue runs it, on the UI thread.
		imgBg.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
				if (bmp != null) {
					int width = getScreenWidth();
					// The height is scaled to keep the aspect ratio: a 540x200 image on a
					// 1080-px-wide screen becomes 1080x400.
					imgBg.setImageBitmap(Bitmap.createScaledBitmap(bmp, width, bmp.getHeight() * width / bmp.getWidth(), true));
				}
			}
		});
	}

	public View inflateView(int R_layout_id) {
		return getLayoutInflater().inflate(R_layout_id, null);
	}

	public void showToast(final String msg, final int type) {
		try {
			// While the flag is set, further toasts are dropped, not queued.
			if(isShowToast == false) {
				View viewName = inflateView(R.layout.toast);
				TextView tv = (TextView) viewName.findViewById(R.id.toast_text);
				tv.setText(msg);

				Toast toast = new Toast(this);
				toast.setView(viewName);
				toast.setDuration(type);
				toast.show();
				isShowToast = true;

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A background thread clears the flag after about 4 s for long toasts
							// and 2 s otherwise.
							Thread.sleep(type == TOAST_LONG ? 1000 * 4 : 1000 * 2);
						} catch (Exception e) {
						}
						isShowToast = false;
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(final String msg) {
		// Posts to the main looper, so this can be called from background threads; the toast is
		// always short.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(msg, Toast.LENGTH_SHORT);
			}
		});
	}

	public void callActivityForResult(Activity uiActivity, Class<?> startClass, Bundle b, int requestCode) {
		Intent intent = new Intent(uiActivity, startClass);
		// A null bundle is replaced with an empty one. uiActivity only serves as the intent's
		// context; the result comes back to this activity.
		intent.putExtras(b == null ? new Bundle() : b);
		startActivityForResult(intent, requestCode);
	}

	public void showAlert(String title, String msgStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msgStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void showProgressDialog(final String title, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// One dialog per activity is reused. When a later call has no title, the previous
				// title stays.
				if(progDialog == null) {
					progDialog = new ProgressDialog(BaseActivityNoTitle.this);
				}
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setIndeterminate(false);
				progDialog.setCancelable(false);
				if(isNotNil(title)) {
					progDialog.setTitle(title);
				}
				progDialog.setMessage(message);
				progDialog.show();
			}
		});
	}

	protected void dismissProgressDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(progDialog != null) {
					progDialog.dismiss();
				}
			}
		});
	}

	public void onEventMainThread(LoginStateChangeEvent event) {
		// Ignored in experience mode (LAUNCH_MODE 2) and on any channel other than 2.
		if(!isExperience() && YopRuntimeUtils.pushChannel() == 2) {
			LoginStateChangeEvent.Reason reason = event.getReason();
			final UserInfo myInfo = event.getMyInfo();
			if (myInfo != null) {
				File avatar = myInfo.getAvatarFile();
				// If the avatar file is missing, the path falls back to FileHelper's path for the
				// user name. Name and path are cached before the JMessage logout.
				String path = (avatar != null && avatar.exists()) ? avatar.getAbsolutePath() : FileHelper.getUserAvatarPath(myInfo.getUserName());
				SharePreferenceManager.setCachedUsername(myInfo.getUserName());
				SharePreferenceManager.setCachedAvatarPath(path);
				JMessageClient.logout();
			}
			switch (reason) {
				case user_logout:
					// In the background only the flag is set, and MyApplication sends 1065 on the
					// next resume; in the foreground 1065 is sent now.
					if(MyApplication.getInstance().isApplicationBroughtToBackground(this)) {
						MyApplication.getInstance().setOfflineInBackground(true);
					} else {
						MyApplication.getInstance().offlineInBackgroundHandler.sendEmptyMessage(1065);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 提示被踢下线
	 */
	public void showLogoutAlert() {
		// The positive button calls MainActivityV2.getInstance().initPushAndIM(); the negative
		// button runs the full onReLogin reset.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityNoTitle.this);
		builder.setTitle("有谱Work下线提示");
		builder.setMessage("您的账号在其他设备上登录！\n您已被迫下线！\n如非本人操作，请及时更改密码！");
		builder.setCancelable(false);
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				MainActivityV2.getInstance().initPushAndIM();
			}
		});
		builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				MyApplication.getInstance().onReLogin();
			}
		});
		builder.create().show();
	}

	// -------------------------- android 6.0 动态权限处理 begin --------------------------
	protected List<String> permList = new ArrayList<String>();
	private AlertDialog permDialog = null; 
	/**
	 * Kept so that a retry through getPerms() checks the same groups again.
	 */
	private String[][] permGroups = null; 
	private Handler afterGetPermsHandler = null;  
	/**
	 * Set just before the settings page opens; subclasses can read it when they resume.
	 */
	protected boolean backFromRequestPerms = false; 
	/**
	 * Controls both the automatic retry and whether the alert's negative button closes the
	 * activity.
	 */
	private boolean mustPerms = false;
	public String noPermsTips = "应用正常运行所需的权限已被您禁止，请在应用权限设置中授予！";
	
	public void getPerms(String[][] permGroups, Handler afterGetPermsHandler, boolean mustPerms) {
		this.permGroups = permGroups;
		this.afterGetPermsHandler = afterGetPermsHandler;
		this.mustPerms = mustPerms;
		getPerms();
	}
	
	protected void getPerms() {
		initPermList(permGroups);
		// When nothing is missing, the callback fires at once without a system dialog.
		if(permList.isEmpty()) {
			afterGetPerms();
		} else {
			String[] reqPerms = permList.toArray(new String[permList.size()]);
			// Request code 41 is the one onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(this, reqPerms, 41);
		}
	}
	
	protected void initPermList(String[][] permGroups) {
		// Rebuilt on every call, so it lists only permissions not yet granted, flattened across
		// groups.
		permList.clear();
		if(permGroups != null) {
			for(String[] permGroup : permGroups) {
				for(String perm : permGroup) {
					// For groups {{CAMERA},{READ,WRITE}} with only WRITE granted, permList becomes
					// [CAMERA, READ].
					if(ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
						permList.add(perm);
					}
				}
			}
		}
	}
	
	/**
	 * Built without a looper argument, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	private Handler jumpSettingHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			getAppDetailSettingIntent();
		}
	};
	
	/**
	 * 获取应用详情页面intent
	 */
	private void getAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and above use the public details action. The other branch covers API 8 and below
		// by naming the settings class directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		// Set before leaving, so the flag is already true when the activity resumes from settings.
		backFromRequestPerms = true;
		startActivity(localIntent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 41: {
			// Several permissions can be denied in different ways in one result, so a retry and
			// the settings alert can both happen in a single callback.
			boolean allClear = true;
			boolean retry = false;
			// An empty result, such as an interrupted request, counts as denied but triggers
			// neither a retry nor the alert.
			if (grantResults.length == 0) {
				allClear = false;
			} else {
				for(int i = 0; i < grantResults.length; i++) {
					// True means the user denied without choosing not to be asked again, and the
					// request repeats only when mustPerms is set. False with a denial is treated
					// as permanent and leads to the settings alert.
					boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allClear = false; 
						if(isTip) {
							if(mustPerms) {
								retry = true;
							}
						} else {
							showNoPremsAlert(noPermsTips, mustPerms);
						}
					}
				}
			}
			// The retry requests only permissions that are still missing, because initPermList
			// rebuilds the list; afterGetPerms is not called, since allClear is false.
			if(retry) {
				getPerms();
			}
			if(allClear) {
				afterGetPerms();
			}
		} break;
		}
	}
	
	protected void showNoPremsAlert(String tips, final boolean mustPerms) {
		// Built only once, so the tips and mustPerms from the first call stay in effect for later
		// calls.
		if(permDialog == null) {
			permDialog = new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage(tips)
							.setCancelable(false)
							.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Waits 500 ms before opening the app settings page.
									jumpSettingHandler.sendEmptyMessageDelayed(0, 500);
								}
							})
							.setNegativeButton((mustPerms) ? "关闭应用" : "我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(mustPerms) {
										// Only this activity finishes.
										finish();
									} else {
										dialog.dismiss();
									}
								}
							})
							.create();
		}
		if(!permDialog.isShowing()) {
			permDialog.show();
		}
	}
	
	private void afterGetPerms() {
		// Without a handler, success has no effect.
		if(afterGetPermsHandler != null) {
			// 2341 is sent only when every requested permission was granted.
			afterGetPermsHandler.sendEmptyMessage(2341);
		}
	}
	
	// -------------------------- android 6.0 动态权限处理 end --------------------------
}
