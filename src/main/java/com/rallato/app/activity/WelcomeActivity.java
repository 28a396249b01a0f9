/*
 * Splash screen that asks for a fixed set of permission groups, then fills the screen with a
 * bundled background image and, after a delay, routes the user to the guide, to login or to
 * auto-login. Control starts in afterViews, goes through firstGetPerms and (directly or after the
 * permission dialog and afterGetPermsHandler) reaches afterGetPerms, which posts MSG_INTO_APP or
 * MSG_INTO_GUIDE to mHander. The handler may first block on an offline resource update using the
 * static OffResUpdater flags, then re-send without delay. A hidden two-zone tap count can divert
 * to SignInActivity instead, and the back key needs two presses to exit.
 */
package com.rallato.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.PermissionGroup;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.PermDialog;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.custom.utils.TimeCount;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.GuideImageUtils;
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.File;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseLoginActivity implements PermDialog.IController{
	private static final String TAG = "WelcomeActivity";

	@ViewById
	ImageView iv;
	@ViewById
	View viewUp;
	@ViewById
	View viewDown;
	private int contentHeight;
	private int contentWidth;
	private int statusBarHeight;
	@ViewById
	LinearLayout lltResProTips;
	@Pref
	LaunchPrefs_ launchPrefs;

	private int enterType = 0;
	private int count = 0;
	private Bitmap resizeBmp;
	
	private static long DELAYMILLIS = 1000;
	private static final int MSG_INTO_APP = 0;
	private static final int MSG_INTO_GUIDE = 1;
	public static boolean isResWaitTimeOut = false; // www包下载等待是否超时
	
	/**
	 * The same four groups are used for the first permission check and for the request made from
	 * the dialog's confirm callback.
	 */
	private static final String[][] YOP_PERM_GROUPS = new String[][]{
		PermissionGroup.PHONE, PermissionGroup.STORAGE, PermissionGroup.CAMERA, PermissionGroup.LOCATION};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
	};
	
	@AfterViews
	void afterViews() {
		firstGetPerms();
	}

	private void afterGetPerms() {
		initImageLoader(getApplicationContext());
		// 测量图片大小	
		iv.post(new Runnable() {
			@Override
			public void run() {
				viewInited();
				Bitmap bmpOrigin=Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_welcome));
				// Picks one uniform scale that covers the screen: width-fit first, height-fit if
				// that leaves it too short. Example: a 1080x1080 image on a 1080x1920 screen gives
				// 1.0, but 1080 < 1920, so the scale becomes 1920/1080 ≈ 1.78 and the result is
				// about 1920x1920.
				float scaleWidth=(contentWidth*1.0f)/(bmpOrigin.getWidth());
				if(bmpOrigin.getHeight()*scaleWidth<contentHeight){
					scaleWidth=(contentHeight*1.0f)/bmpOrigin.getHeight();
				}
				Bitmap bmp = CommonMethod.zoom(bmpOrigin, scaleWidth, scaleWidth);
				// Crops the centre horizontally, and vertically drops the status-bar height split
				// evenly. Continuing the example with statusBarHeight 60: x = (1920-1080)/2 = 420,
				// y = (1920-1920+60)/2 = 30, size 1080x1860.
				resizeBmp=Bitmap.createBitmap(bmp,
						(bmp.getWidth() - contentWidth) / 2,
						(bmp.getHeight() - contentHeight + statusBarHeight) / 2,
						contentWidth, contentHeight -  statusBarHeight);
				iv.setImageBitmap(resizeBmp);
				// Both intermediates are recycled once the crop exists; only resizeBmp stays
				// alive, and onDestroy frees it.
				bmpOrigin.recycle();
				bmp.recycle();
			}
		});
		isAutoLogin = true;
		// 获取欢迎页图片url
		Log.d(TAG, "afterViews()");
		// The cached URL is only used to look up and log a disk-cache file; initImageLoader above
		// must run first so getDiskCache has a configured loader. Any exception just leaves file
		// null.
		String fileUrl = ACache.get(WelcomeActivity.this).getAsString(
				"getWelcomeImg");
		Log.d(TAG, "uri:" + fileUrl);
		File file = null;
		try {
			DiskCache diskCache = ImageLoader.getInstance()
					.getDiskCache();
			file = diskCache.get(fileUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "file:" + file);
		if (file != null && !file.exists()) {
		}
		
		// 隐藏按钮区域 
		if (LaunchConf.LAUNCH_MODE == 1 && OOUtils.im()) {
			viewUp.setVisibility(View.VISIBLE);
			viewDown.setVisibility(View.VISIBLE);
			if(OOUtils.im()){
				// setOnClickListener replaces any listener already on the view, including the one
				// bound to onMClicked, so from here on these listeners do the counting.
				viewUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						count++;
						enterType = 1;
					}
				});
				viewDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						count++;
						enterType = 2;
					}
				});
			}
		}
		// DELAYMILLIS is static, so it is set again on every launch in the same process.
		DELAYMILLIS = enterChannel != -1 ? 0 : 1000; // 从外部渠道进来的不显示欢迎页
		intoWhatDelay();
	}

	/**
	 * 获取屏幕宽高和状态栏高度
	 */
	private void viewInited() {

		// Raw display size, read again each time the image runs; statusBarHeight is the top offset
		// of the window's visible frame.
		contentHeight = getWindowManager().getDefaultDisplay().getHeight();
		contentWidth = getWindowManager().getDefaultDisplay().getWidth();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending delayed routing message so it cannot start another screen after this
		// one is gone.
		mHander.removeCallbacksAndMessages(null);
		if (resizeBmp != null) {
			resizeBmp.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * 延迟进入
	 */
	private void intoWhatDelay() {
		// The showGuide preference alone chooses the message; intoGuide turns it off once the
		// guide has been shown, so later launches go to MSG_INTO_APP.
		if (launchPrefs.showGuide().get()) {
			LogUtils.showI(TAG + "===延迟" + DELAYMILLIS + "毫秒后显示向导界面");
			mHander.sendEmptyMessageDelayed(MSG_INTO_GUIDE, DELAYMILLIS);
		} else {
			LogUtils.showI(TAG + "===延迟" + DELAYMILLIS + "毫秒后进入首页");
			mHander.sendEmptyMessageDelayed(MSG_INTO_APP, DELAYMILLIS);
		}
	}
	
	/**
	 * 立即进入
	 */
	private void intoWhatNoDelay() {
		// 判断是否进入向导界面
		if (launchPrefs.showGuide().get()) {
			LogUtils.showI(TAG + "===显示向导界面");
			mHander.sendEmptyMessage(MSG_INTO_GUIDE);
		} else {
			LogUtils.showI(TAG + "===进入首页");
			mHander.sendEmptyMessage(MSG_INTO_APP);
		}
	}
	
	/**
	 * 等待www包更新完成后再进入app，超过5s，强制进入app
	 */
	private void waitForResUpdate() {
		// Shown here and hidden in the handler before routing.
		lltResProTips.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				// Reset at the start and set true when the wait ends, whether the update finished
				// or five seconds passed.
				isResWaitTimeOut = false;
				long waitTime = 5000;
				long timeOutTime = System.currentTimeMillis() + waitTime;
				while (System.currentTimeMillis() < timeOutTime) {

					// The loop leaves early only when resUpdateComplete is true; otherwise it runs
					// until the deadline.
					if (!OffResUpdater.resDownloadComplete) continue;
					if (OffResUpdater.resUpdateComplete) break;
				}
				if (OffResUpdater.resUpdateComplete) {
					LogUtils.showI("www包更新完成，进入应用");
				} else {
					LogUtils.showI("等待超时，后台继续下载，进入应用");
				}
				// Cleared so the re-sent MSG_INTO_APP goes straight to routing instead of starting
				// another wait. intoWhatNoDelay re-reads showGuide, so the re-sent message may be
				// MSG_INTO_GUIDE.
				OffResUpdater.resNeedUpdate = false;
				isResWaitTimeOut = true;
				intoWhatNoDelay();
			}
		}).start();
	}
	
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the app route is held back for the resource update; MSG_INTO_GUIDE proceeds at
			// once.
			if (OffResUpdater.resNeedUpdate && msg.what == MSG_INTO_APP) {
				LogUtils.showI("乔豆麻爹，www包需要更新");
				waitForResUpdate();
			} else {
				// At least two taps must land before the delay ends. Example: up then down gives
				// count 2 and enterType 2, so enter() opens SignInActivity with signType 2 and
				// request code 514.
				if(LaunchConf.LAUNCH_MODE==1 && count>1){
					enter();
					return;
				}
				lltResProTips.setVisibility(View.GONE);
				switch (msg.what) { 
				case MSG_INTO_APP:
					intoApp();
					break;
				case MSG_INTO_GUIDE:
					intoGuide();
					break;
				default:
					break;
				}
			}
		};
	};

	private void intoApp() {
		// 自动登录
		Member member = MyApplication.getInstance().getLocalMember();
		// Experience mode is switched off before showing login, so the next launch with a stored
		// member tries auto-login.
		if (member == null || expPrefs.isExperience().get()) { // 未登录或处于体验模式
			expPrefs.isExperience().put(false);
			LoginActivityV2_.intent(WelcomeActivity.this).enterChannel(enterChannel)
					.nextIntent(nextIntent).start();
			finish();
			return;
		}

		String userName = loginPrefs.userName().get();
		String password = loginPrefs.password().get();
		// Auto-login runs only when both a stored name and password exist. Otherwise login is
		// shown.
		if (!TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(password)) {
			doLogin(userName, password);
		} else {
			LoginActivityV2_.intent(WelcomeActivity.this).enterChannel(enterChannel)
					.nextIntent(nextIntent).start();
			finish();
		}
	}
	
	private void enter() {
		OOUtils.zlt();
		// If enterType is neither 1 nor 2, no screen is started, but the activity still finishes.
		if (enterType == 1) {
			SignInActivity_.intent(WelcomeActivity.this).signType(1).startForResult(513);
		} else if (enterType == 2) {
			SignInActivity_.intent(WelcomeActivity.this).signType(2).startForResult(514);
		}
		finish();
	}

	private void intoGuide() {
		// 判断是否版本更新
		if (launchPrefs.isNewVersion().get()) {
			LogUtils.showI(TAG + "===是版本更新");
			if (GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() > 0 && GuideImageUtils.loadComplete) {
				LogUtils.showI(TAG + "===服务端向导图片加载完成");
				// 版本更新后设为false
				launchPrefs.isNewVersion().put(false);
				LogUtils.showI(TAG + "===设置为非版本更新（下次启动时读取）");
				// 设为不显示向导
				launchPrefs.showGuide().put(false);
				LogUtils.showI(TAG + "===设置为不需要显示向导（下次启动时读取）");
				// 更新当前版本号
				launchPrefs.versionCode().put(Utils.getVersionCode(WelcomeActivity.this));
				LogUtils.showI(TAG + "===设置新的当前版本号（下次启动时读取）");
				GuideActivity_.intent(WelcomeActivity.this).nextIntent(nextIntent).start();
				finish();

			} else { // 需要更新的向导图片加载失败，直接进入app
				LogUtils.showI(TAG + "===服务端向导图片加载未完成，进入app");
				intoApp();
			}
		} else {
			LogUtils.showI(TAG + "===非版本更新");
			if (GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() > 0) {
				// 版本更新后设为false
				launchPrefs.isNewVersion().put(false);
				LogUtils.showI(TAG + "===设置为非版本更新（下次启动时读取）");
				// 设为不显示向导
				launchPrefs.showGuide().put(false);
				LogUtils.showI(TAG + "===设置为不需要显示向导（下次启动时读取）");
				GuideActivity_.intent(WelcomeActivity.this).nextIntent(nextIntent).start();
				finish();

			} else { // 需要更新的向导图片加载失败，直接进入app
				LogUtils.showI(TAG + "===本地向导图片加载未完成，进入app");
				intoApp();
			}
		}
	}
	
	@Click({R.id.viewUp, R.id.viewDown})
	void onMClicked(View view){
		// Same rule as the listeners set in afterGetPerms; view id picks 1 for viewUp and 2
		// otherwise.
		if(LaunchConf.LAUNCH_MODE==1 && OOUtils.im()){
			count++;
			enterType = view.getId()==R.id.viewUp?1:2;
		}
	}

	ImageSize getMaxImageSize() {
		Resources r = this.getResources();
		// Both start at 0, so the returned size is always the display's full pixel size.
		int width = 0;
		int height = 0;
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		if (width <= 0)
			width = displayMetrics.widthPixels;
		if (height <= 0)
			height = displayMetrics.heightPixels;
		return new ImageSize(width, height);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rec = false;
		// The back key is always consumed here, so it never reaches the default handling that
		// would close the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExitAppPro) {
				YopRuntimeUtils.offResWebPath("");
				MyApplication.getInstance().exitApp(false);
				System.exit(0);
			} else {
				exitAppPro();
			}
			rec = true;
		} else {
			rec = super.onKeyDown(keyCode, event);
		}
		return rec;
	}

	boolean isExitAppPro = false;

	/**
	 * 退出程序的处理过程
	 */
	private void exitAppPro() {
		// 第一次按下回退键
		showToast("再按一次返回键退出有谱Work");

		// A fresh handler and timer are made on each first press. The flag follows the codes
		// TimeCount posts: 512 sets it and 256 clears it.
		Handler exitTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 256:
					isExitAppPro = false;
					break;
				case 512:
					isExitAppPro = true;
					break;
				}
			}
		};
		// Total 2000 ms with 1000 ms ticks, as passed to TimeCount.
		TimeCount exitTimer = new TimeCount(2000, 1000, exitTimerHandler);
		exitTimer.start();
	}

	// 也可初始化具有更多选项的加载器，参考 ImageLoaderConfiguration 的文档
	public static void initImageLoader(Context context) {
		// Lower thread priority, one cached size per image in memory, MD5 disk file names, a 50 MB
		// disk cache and LIFO loading. This is called from afterGetPerms on every run.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	// 使用限时缓存初始化加载器
	public static void initImageLoaderWithCustomCache(Context context) {
		// A default init is done first only to get the default memory and disk caches, which are
		// then wrapped with the same age limit, ageHour.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context));

		MemoryCache mc = ImageLoader.getInstance().getMemoryCache();
		DiskCache dc = ImageLoader.getInstance().getDiskCache();
		long ageHour = 60 * 60 * 1000;
		MemoryCache mem = new LimitedAgeMemoryCache(mc, ageHour);
		DiskCache disc = new LimitedAgeDiscCache(dc.getDirectory(), ageHour);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.memoryCache(mem).diskCache(disc).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Given to getPerms by doGetPerms; any message it receives runs afterGetPerms. Returning false
	 * lets the Handler's own handleMessage run too.
	 */
	private Handler afterGetPermsHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			afterGetPerms();
			return false;
		}
	});


	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is cleared before calling getPerms, so a single return from the permission
		// screen triggers one re-check.
		if(backFromRequestPerms){
			backFromRequestPerms = false;
			getPerms();
		}
	}

	/**
	 * 程序开始运行，首次检测获取权限
	 */
	private void firstGetPerms(){
		initPermList(YOP_PERM_GROUPS);
		// With nothing left to request, it goes straight on; otherwise the dialog's callbacks,
		// doGetPerms and permDialogDismiss, decide whether to continue or close.
		if(permList.isEmpty()){
			afterGetPerms();
		}else{
			PermDialog permDialog = new PermDialog(this, permList);
			permDialog.show(getFragmentManager(), "PermDialog");
		}
	}
	/**
	 * 用户确定授权
	 */
	@Override
	public void doGetPerms(){
		getPerms(YOP_PERM_GROUPS, afterGetPermsHandler, true);
	}
	/**
	 * 用户拒绝授权，程序退出
	 */
	@Override
	public void permDialogDismiss(){
		finish();
	}
}
