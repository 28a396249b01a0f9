/*
 * Base activity that the app's screens extend: it registers itself with MyApplication for its
 * lifetime, builds a custom action-bar title from a layout, and keeps fragmentStack as a back
 * stack so Back pops fragments before finishing the activity. It also provides toasts throttled by
 * a shared flag, alert and progress dialogs, status-bar tinting, a right-fling from the left edge
 * that leads to back(), a blocking drawable loader with three fallbacks, IM login-state handling,
 * and a runtime-permission flow that ends in a handler message. initTitle(boolean) must run before
 * any title setter or fragment method that touches txtTitle, because it binds the title widgets
 * and, when gestureValid is true, creates the gesture detector.
 */
package com.rallato.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.domain.Action;
import com.rallato.app.custom.domain.MyAction;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.IDHelper;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.StatusBarUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.BaseFragment;

import io.jchat.android.chatting.utils.FileHelper;
import io.jchat.android.chatting.utils.SharePreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 项目中的所有ui:activity需要继承该基类
 */
public class BaseActivity extends AppCompatActivity implements BaseFragment.BaseFragmentListener
														   ,GestureDetector.OnGestureListener
														   {
	/**
	 * 头部
	 */
	protected RelativeLayout titleView;						// titleView 

	/**
	 * These title-bar widgets stay null until initTitle(boolean) inflates actionbar_title and
	 * binds them, so setActionTitle, addFragment and adjustTitle need initTitle to have run first.
	 */
	public LinearLayout btnLeft;							// 左按钮 
	public View leftPlaceView;								// 左占位符:用于调整标题栏,使得标题居中! 
	public LinearLayout btnBack; 							// 后退按钮:用于后退 
	public LinearLayout btnClose; 							// 关闭按钮:用于关闭 
	public LinearLayout btnRight;							// 右按钮  
	public LinearLayout btnMore;							// 补充按钮
	public LinearLayout lltTitle; 							// lltTitle:包裹标题和导航点
	public TextView txtTitle; 								// Title 
	public ImageView imgTitle; 								// ImgTitle 
	public TextView txtLeft;								// txtLeft 
	public TextView txtBack; 								// txtBack 
	public TextView txtRight; 								// txtRight 
	public TextView txtMore;								// txtMore
	public ImageView imgLeft; 								// imgLeft   
	public ImageView imgBack; 								// imgBack 
	public ImageView imgRight; 								// imgRight
	public ImageView imgMore;								// imgMore

	/**
	 * Filled lazily by initBar from getSupportActionBar and reused afterwards.
	 */
	protected android.support.v7.app.ActionBar bar;			// 标题栏 
	
	/** 全局变量:用于记录当前的toast是否展示.避免重复展示. */
	protected volatile boolean isShowToast = false; 
	
	/** 通知的id*/
	protected final int Notification_ID_BASE = 29;
	
	/** 进度条*/
	protected ProgressDialog progDialog = null;
	
	/**
	 * fragment列表
	 */
	public List<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();
	
	/**
	 * Top of fragmentStack and the fragment that back() removes; addFragment, removeFragment and
	 * backToFragment keep it in step with the list.
	 */
	protected BaseFragment currentFragment;
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	protected Handler mHandler = null;
	
	/**
	 * toastStyle
	 */
	protected static final int TOAST_SHORT = 0;
	/**
	 * Both values equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, which lets showToast pass the
	 * type straight to setDuration and also use it to choose how long the throttle flag stays set.
	 */
	protected static final int TOAST_LONG = 1;
	
	/**
     * 手势模块
     * 该模块用来实现从左侧边缘向右滑动,关闭该页面
     * PS:自定义的手势处理Handler
     */
    protected boolean gestureValid = true;
    
    /**
     * Created by setGesture with this activity as listener; of the listener callbacks below, only
     * onFling does anything.
     */
    protected GestureDetector detector = null;
    protected View decorView;
    
    /**
     * Default handler for setGesture(); it reacts only to what 537, the code onFling sends, and
     * calls back() only when LaunchConf.GESTURE_VALID is true. Created with no Looper argument, so
     * it binds to the thread that builds the activity.
     */
    protected Handler rightSlideBackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 537) {
				if(LaunchConf.GESTURE_VALID) {
					back();
				}
			}
		}
	};
	
    /**
     * Feeds every touch on the decor view to the detector and stores rightSlideBackHandler as the
     * target for edge flings.
     */
    protected void setGesture() {
    	// 创建手势控制(PS:为了使用户忽略方向,手势覆盖全部屏幕)
		detector = new GestureDetector(this, this);
        // 设置触摸事件： 
        decorView = getWindow().getDecorView();
        setSlide(decorView, rightSlideBackHandler);
    }
    
    /**
     * Same as setGesture(), but the caller's handler receives the 537 message, so a screen can
     * replace the default back() behaviour.
     */
    protected void setGesture(Handler slideRightHandler) {
    	detector = new GestureDetector(this, this);
        decorView = getWindow().getDecorView();
        setSlide(decorView, slideRightHandler);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调用应用程序自定义类：用以添加Activity
		MyApplication.getInstance().addActivity(this);
		LogUtils.showI("add activity - " + this.getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// YopRoute IM 聊天模块
		if(YopRuntimeUtils.pushChannel() == 2) {
			JMessageClient.registerEventReceiver(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// YopRoute IM 聊天模块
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
	
	/**
	 * 获取EditText的输入
	 * @param editText
	 * @return 去除前后空格的String型
	 */
	protected String getText(EditText editText) {
		// Trims leading and trailing whitespace, so input made only of spaces becomes an empty
		// string.
		return editText.getText().toString().trim();
	}
	
	/**
	 * 获取TextView的输入
	 * @param textView
	 * @return 去除前后空格的String型
	 */
	protected String getText(TextView textView) {
		return textView.getText().toString().trim();
	}
	  
	/**
	 * 获取通知栏高度
	 * @return 状态栏高度
	 */
	public int getStatusBarHeight() { 
		int result = 0;
		// getIdentifier looks up the framework dimension by name and returns 0 when it is absent,
		// in which case the method returns 0 rather than failing.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * 获取虚拟导航键高度
	 * @return 导航栏高度
	 */
	protected int getNavigationBarHeight() {  
		int result = 0;  
		// Same lookup as getStatusBarHeight; 0 comes back when the framework defines no such
		// dimension.
		int mResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");  
		if (mResourceId > 0) {  
			result = getResources().getDimensionPixelSize(mResourceId);  
		}  
		return result;  
	} 
	
	/**
	 * 获取屏幕高度
	 * @return 屏幕高度
	 */
	protected int getScreenHeight() {
		// Height from the resource display metrics; getFullScreenHeight reads the real display
		// metrics instead.
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 获取屏幕宽度
	 * @return 屏幕宽度
	 */
	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 获取含导航栏的屏幕高度
	 * @return 含导航栏的屏幕高度
	 */
	protected int getFullScreenHeight() {
    	 WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         Display display = windowManager.getDefaultDisplay();
         DisplayMetrics displayMetrics = new DisplayMetrics();
         int dpi = 0;
         try {
             // Display.getRealMetrics is invoked through reflection; if the lookup or the call
             // throws, the stack trace is printed and the method returns 0.
             Class<?> c = Class.forName("android.view.Display");
             Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
             method.invoke(display, displayMetrics);
             dpi=displayMetrics.heightPixels;
         } catch (Exception e) {
             e.printStackTrace();
         }
         return dpi;
    }
	
	/** 
     * 设置title 
     */ 
    public void setActionTitle(String title) { 
        // Writes the custom title TextView, not the window title.
        txtTitle.setText(title);
    } 

    /**
     * 初始化title
     */
    protected void initTitle(String title, boolean isTint) {
    	// initTitle(isTint) leaves txtTitle GONE, so it is made visible again after the text is
    	// set.
    	initTitle(isTint);
		setActionTitle(title);
		txtTitle.setVisibility(View.VISIBLE);
    }
    
    /**
     * 初始化title
     */
    protected void initTitle(String title) {
		// Uses tinting, through initTitle() → initTitle(true), then shows the title the same way.
		initTitle();
		setActionTitle(title);
		txtTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化title
     */
    protected void initTitle() {
		initTitle(true);
    }
    
	/**
	 * Only sets the support action bar's elevation to 0 on API 21 and above, removing its shadow;
	 * no padding changes here.
	 */
	protected void setPaddingTop() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null) {
				actionBar.setElevation(0);
			}
		}
	}
    
    /**
     * 初始化导航栏
     */
    protected void initBar() {
    	// The null check makes the display options apply once; the activity theme must provide a
    	// support action bar for getSupportActionBar to return one.
    	if(bar == null) {
    		bar = getSupportActionBar();
    		bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
    	}
    }

    /**
     * 初始化title 
     */ 
    protected void initTitle(boolean isTint) {
    	// 初始化手势
    	if(gestureValid) {
    		// Every screen that calls initTitle gets the swipe-back gesture unless it sets
    		// gestureValid to false beforehand.
    		setGesture();
    	}
    	// 初始化导航栏
    	initBar();
    	
        // Inflated with no parent, so the root's own layout attributes are dropped; setCustomView
        // below gives the view its action-bar layout params.
        View view = inflateView(R.layout.actionbar_title); 

        // 标题栏
        titleView = (RelativeLayout) view.findViewById(R.id.title_view);
        
        // 左控件
        btnLeft = (LinearLayout) view.findViewById(R.id.llt_btn_lt); 
        imgLeft = (ImageView) view.findViewById(R.id.img_btn_lt); 
        txtLeft = (TextView) view.findViewById(R.id.txt_btn_lt); 
        
        // 后退按钮 
        btnBack = (LinearLayout) view.findViewById(R.id.llt_btn_back); 
        imgBack = (ImageView) view.findViewById(R.id.img_btn_back); 
        txtBack = (TextView) view.findViewById(R.id.txt_btn_back); 
        
        // 关闭按钮
        btnClose = (LinearLayout) view.findViewById(R.id.llt_btn_close);
        
        // 标题控件 
        lltTitle = (LinearLayout) view.findViewById(R.id.llt_title); 
        txtTitle = (TextView) view.findViewById(R.id.txt_title); 
        imgTitle = (ImageView) view.findViewById(R.id.img_title);
        leftPlaceView = (View) view.findViewById(R.id.view_left_place); 
        
        // 右控件
        btnRight = (LinearLayout) view.findViewById(R.id.llt_btn_rt); 
        imgRight = (ImageView) view.findViewById(R.id.img_btn_rt); 
        txtRight = (TextView) view.findViewById(R.id.txt_btn_rt);
        
        // The extra button group next to the right button; it is bound here like the others.
        btnMore = (LinearLayout) view.findViewById(R.id.llt_btn_mo);
        imgMore = (ImageView) view.findViewById(R.id.img_btn_mo);
        txtMore = (TextView) view.findViewById(R.id.txt_btn_mo);

        // title处理
        txtTitle.setVisibility(View.GONE); 
        
        // 后退按钮
        imgBack.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_back)));
        
        // The custom view replaces the standard title area, which was turned off in initBar.
        bar.setCustomView(view); 
       
        // Routes through back(), so the arrow pops the top fragment while more than one is
        // stacked, like the hardware Back key.
        btnBack.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
                back(); 
            } 
        });
        
        // Finishes the activity at once, whatever the fragment stack holds.
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // Status-bar tint is applied first, then the action bar's elevation is removed.
        setTint(isTint);
        setPaddingTop();
    } 
	
	@SuppressLint("ResourceAsColor")
	protected void setTint(boolean isTint) {
		// With isTint false the status bar keeps whatever the theme set.
		if(isTint) {
			int tintResult = StatusBarUtils.StatusBarLightMode(this);
			if(tintResult > 0) { // 支持修改状态栏颜色
				StatusBarUtils.setStatusBarColor(this, R.color.white_ff9);
			} else { // 不支持修改状态栏颜色
				StatusBarUtils.setStatusBarColor(this, R.color.white_ff9);
			}
		}
	}
    
    /**
     * 调整标题的位置
     */
    protected void adjustTitle() {
		// Centres the title once the bar is laid out: offset = screen width − title view width,
		// and leftPlaceView takes that width. With a 1080 px screen and a 960 px title view (120
		// px taken by the menu icon), leftPlaceView becomes 120 px wide, balancing the right side.
		// Any exception, such as bar still being null, is swallowed and nothing changes.
		try {
			if(bar.isShowing()) {
				titleView.post(new Runnable() {
					
					@Override
					public void run() {
						// A width of 0 means no layout pass yet, so the runnable re-posts itself
						// until the view has been measured.
						if(titleView.getWidth() == 0) {
							titleView.post(this);
							return;
						}
						int titleWidth = titleView.getWidth();
						int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
						int offset = screenWidth - titleWidth;
						
						LogUtils.showI("adjustTitle()");
						LogUtils.showI("titleWidth=" + titleWidth);
						LogUtils.showI("screenWidth=" + screenWidth);
						LogUtils.showI("offset=" + offset);
						
						showPlaceView(leftPlaceView, offset);
						txtTitle.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e) {
		}
	}
    
    /**
     * Back is always consumed and sent through back(); every other key gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean back = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
    	return back;
    }
    
    protected void back() {
    	// A fragment is popped only while more than one is stacked, so the last fragment is never
    	// removed and currentFragment stays valid; with one or none, the activity finishes.
    	if(fragmentStack != null && fragmentStack.size() > 1) {
    		removeFragment(currentFragment);
    	} else {
    		finish();
    	}
    }
	
	/**
	 * 初始化占位符
	 * @param view
	 */
	private void showPlaceView(View view, int width) {
		// The params type assumes the placeholder sits in a LinearLayout; its height fills the
		// parent.
		view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		view.setVisibility(View.VISIBLE);
	}
    
    /**
     * 展开布局
     * @param R_layout_id
     * @return
     */
    public View inflateView(int R_layout_id) {
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// No root is passed, so the inflated view is detached and its top-level layout_ attributes
    	// are ignored.
    	return inflater.inflate(R_layout_id, null);
    }
    
    /**
	 * toast 
	 * @param msg
	 * @param type 显示时长类型
	 */
	public void showToast(final String msg, final int type) {
		// isShowToast drops new toasts while one is counted as visible; a background thread clears
		// it after 2 s for TOAST_SHORT or 4 s for TOAST_LONG. A second call 1 s after a short
		// toast is ignored, and any other type value clears the flag almost at once. The Toast is
		// built here, so the caller must be on a Looper thread; showToast(String) posts to the
		// main thread for that.
		try {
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
							if(type == TOAST_SHORT) {
								Thread.sleep(1000 * 2);
							} else if(type == TOAST_LONG) {
								Thread.sleep(1000 * 4);
							}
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
    
	/**
	 * 与当前界面不相关的activity跳转
	 * @param uiActivity 当前的活动
	 * @param startClass 要跳转的活动
	 * @param b
	 */
    public void callActivity(Activity uiActivity, Class<?> startClass, Bundle b) {
    	// uiActivity only serves as the Intent's context; the start happens from this activity. A
    	// null bundle becomes an empty one, so the target always receives an extras bundle.
    	Intent intent  = new Intent(uiActivity, startClass);
    	Bundle bundle = b;
    	if(bundle==null) bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivity(intent);
    }
    
    /**
     * 与当前界面不相关的activity跳转，回调
     * @param uiActivity
     * @param startClass
     * @param b
     */
    public void callActivityForResult(Activity uiActivity, Class<?> startClass, Bundle b, int requestCode) {
    	// Same as callActivity, but the result comes back to this activity's onActivityResult with
    	// requestCode.
    	Intent intent  = new Intent(uiActivity, startClass);
    	Bundle bundle = b;
    	if(bundle==null) bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, requestCode);
    }
    
    /**
     * 显示提示框
     * @param title
     * @param msgStr
     */
    public void showAlert(String title, String msgStr) {
    	// Uses the default button text and leaves the activity open.
    	showAlert(title, msgStr, null);
    }
    
    /**
     * 显示提示框
     * @param title
     * @param msgStr
     */
    public void showAlert(String title, String msgStr, String btnText) {
    	showAlert(title, msgStr, btnText, false);
    }
    
    /**
     * 显示提示框
     */
    public void showAlert(String title, String msgStr, String btnText, final boolean needFinish) 
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
	    builder.setMessage(msgStr); 
	    // Not cancelable, so only the button can close the dialog.
	    builder.setCancelable(false);
	    // btnText falls back to the default label when isNotNil rejects it (null, empty or the
	    // text "null"); with needFinish the activity finishes after the dialog is dismissed.
	    builder.setPositiveButton(!isNotNil(btnText) ? "确定" : btnText, new DialogInterface.OnClickListener() { 
	           public void onClick(DialogInterface dialog, int id) { 
	                dialog.dismiss(); 
	                if(needFinish) {
	                	finish();
	                }
	           } 
	    }); 
	    
	    AlertDialog alertDialog = builder.create(); 
	    alertDialog.show();
	}
    
    /**
     * 关闭普通提示框
     */
    protected void dismissAlertDialog(final AlertDialog alertDialog) {
		// Posted to the main looper so it can be called from any thread; a null or hidden dialog
		// is ignored.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 经常使用的判断
	 * @param str
	 */
    protected boolean isNotNil(String str) {
    	// The literal text "null" counts as empty too, so isNotNil("null") is false while
    	// isNotNil(" ") is true.
    	return (str != null) && (!"".equals(str)) && (!"null".equals(str));
    }
    
    /**
     * 批量经常使用的判断
     * @param strs
     * @return
     */
    protected boolean isNotNil(String[] strs) {
    	// Unlike the single-string check, this treats only null and "" as empty; it returns false
    	// at the first such entry, and an empty array gives true.
    	boolean rlt = false;
    	for(String str : strs) {
    		if((str == null) || ("".equals(str))) {
    			rlt = false;
    			return rlt;
    		}
    	}
    	rlt = true;
    	return rlt;
    }
    
    /**
     * 显示进度提示框
     * @param title 标题
     * @param message message
     */
    protected void showProgressDialog(final String title, final String message) {
    	// Posted to the main thread so any thread may call it. One progDialog is reused, and the
    	// title is set only when non-empty, so an earlier title remains when a later call passes
    	// none.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(progDialog == null) {
					progDialog = new ProgressDialog(BaseActivity.this);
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
    
    /**
     * 关闭进度提示框
     */
    @SuppressLint("NewApi")
	protected void dismissProgressDialog() {
		// Also posted to the main looper, so a show followed by a dismiss from the same thread
		// runs in that order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(progDialog != null) {
					progDialog.dismiss();
				}
			}
		});
	}
    
    /**
     * 输入addFragment
     * @param fragment
     */
    @Override
	public void addFragment(BaseFragment fragment) {
    	// The fragment is added on top of R.id.layout_content, which the subclass layout must
    	// contain, and becomes currentFragment and the top of fragmentStack. The title changes
    	// only when the fragment has a non-empty title; otherwise the previous one stays.
    	currentFragment = fragment;
    	FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Tagged with getFragmentTag so the fragment can be found again through the
		// FragmentManager.
		ft.add(R.id.layout_content, fragment, fragment.getFragmentTag());
		ft.commit();

		fragmentStack.add(fragment);
		
		if(isNotNil(fragment.getFragmentTitle())) {
			setActionTitle(fragment.getFragmentTitle());
			txtTitle.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 输入removeFragment
     * @param fragment
     */
    @Override
	public void removeFragment(BaseFragment fragment) {
    	// Removes the given fragment from the manager but pops the last list entry whatever was
    	// passed, so callers must pass the top fragment; at least two entries must exist, which
    	// back() ensures. The new top becomes current and supplies the title when it has one.
    	FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(fragment);
		ft.commit();

		fragmentStack.remove(fragmentStack.size()-1);
		currentFragment = fragmentStack.get(fragmentStack.size()-1);
		
		if(isNotNil(currentFragment.getFragmentTitle())) {
			setActionTitle(currentFragment.getFragmentTitle());
		}
	}
    
    /**
     * 输入replaceFragment
     * @param fragment
     */
    public void replaceFragment(BaseFragment fragment) {
		// The list's top entry is swapped for the new fragment; the list must not be empty. The
		// title changes only when the new fragment has one.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.layout_content, fragment);
		ft.commit();
		fragmentStack.remove(fragmentStack.size() - 1);
		fragmentStack.add(fragment);
		if(isNotNil(fragment.getFragmentTitle())) {
			setActionTitle(fragment.getFragmentTitle());
		}
	}
    
    /**
     * backToFragment
     * @param index
     */
    public void backToFragment(int index) {
    	// Removes every fragment above index, from the top down, one transaction each. With size 4
    	// and index 1, entries 3 and 2 go, entry 1 becomes current and its title is shown. An
    	// index at or above size − 1 removes nothing; index must be a valid position.
    	LogUtils.showI("fragmentStack.size() = " + (fragmentStack.size()));
    	int size = fragmentStack.size();
    	for(int i=size-1; i>index; i--) {
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
    		ft.remove(fragmentStack.get(i));
    		ft.commit();
    		fragmentStack.remove(i);
    	}
    	
    	currentFragment = fragmentStack.get(fragmentStack.size()-1);
		
		if(isNotNil(currentFragment.getFragmentTitle())) {
			setActionTitle(currentFragment.getFragmentTitle());
		}
	}

	/**
	 * Listener method that fragments call; it writes txtTitle rather than the activity's window
	 * title.
	 */
	@Override
	public void setTitle(String title) {
		setActionTitle(title);
	}
	
	/**
	 * Splits one image between status bar and header: after layout, the drawable is decoded and
	 * scaled to screen width, then cut at the status bar height. With a scaled 1080×600 image and
	 * a 72 px status bar, the top 1080×72 strip becomes the status-bar background and the 1080×528
	 * rest goes into imgBg, so the picture runs on behind the bar. The scaled height must exceed
	 * the status bar height.
	 */
	public void initTintImageBg(final ImageView imgBg, final int drawableId) {
		imgBg.post(new Runnable() {
			@Override
			public void run() {
				// Waits for a layout pass before building the bitmaps.
				if(imgBg.getHeight() == 0) {
					imgBg.post(this);
					return;
				}
				Bitmap btmOrg = BitmapFactory.decodeResource(getResources(), drawableId);
				float f = CommonMethod.getRatioByFullWidth(btmOrg, getScreenWidth());
				btmOrg = CommonMethod.zoom(btmOrg, f, f);
				Bitmap bmpNative = Bitmap.createBitmap(btmOrg, 
					0, 
					0, 
					btmOrg.getWidth(), 
					getStatusBarHeight()
				);
				Bitmap bmpHeader = Bitmap.createBitmap(btmOrg, 
					0, 
					getStatusBarHeight(),
					btmOrg.getWidth(), btmOrg.getHeight() - getStatusBarHeight()
				);
				// The strip is handed to the tint manager as the status-bar drawable.
				initTranslucentStatus(new BitmapDrawable(getResources(), bmpNative));
				imgBg.setImageBitmap(bmpHeader);
			}
		});
	}
	
	/**
	 * 实现layout去状态栏的方法(实现类似微信的沉浸式效果)
	 * @param drawable(需包含状态栏高度)
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void initTranslucentStatus(Drawable drawable) {
		// Does nothing below KitKat. On KitKat the status bar is made translucent and
		// SystemBarTintManager draws the drawable behind it. transparencyBar then runs; on API 21
		// and above it clears the translucent flags set here and uses transparent bar colors
		// instead.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if(currentapiVersion >= Build.VERSION_CODES.KITKAT) {
			// 设置状态栏透明 
			setTranslucentStatus(true);
			
			// 创建状态栏的管理实例
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			mTintManager.setStatusBarTintEnabled(true);
			//激活导航栏设置
			mTintManager.setNavigationBarTintEnabled(true);
			// 设置一个颜色给系统栏
			mTintManager.setStatusBarTintDrawable(drawable);
			
			transparencyBar(this);
		}
	}
	
	@TargetApi(21)
	public static void transparencyBar(Activity ctx) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = ctx.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        // Content is laid out behind both the status and navigation bars, so layouts must
	        // leave room for them themselves.
	        window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			// Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the colors set
			// just below.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 把statusbar设置为透明
			window.setStatusBarColor(Color.TRANSPARENT);
			// 设置navigation bar透明
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				Window window = ctx.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		// Read-modify-write of the window attributes, so only the translucent-status bit changes
		// and every other flag is kept.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	// 透明导航栏
	@TargetApi(19)
	protected void setTranslucentNavigation(boolean on) {
		// Same read-modify-write as setTranslucentStatus, for the translucent-navigation bit.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	} 
	
	/**
     * 拨打电话
     * @Description: 如需拨打请输入电话号码
     */
    public void ifCallAlert(final String phoneNumber) {
    	
        // Asks before dialing. ACTION_CALL dials directly and needs the CALL_PHONE permission; any
        // exception from starting it, a permission failure included, ends in the same toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("呼叫号码【"+ phoneNumber +"】？");
        builder.setCancelable(true);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try { 
                	// 意图类型对象
                	Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phoneNumber));
                	BaseActivity.this.startActivity(callIntent);
                } catch (Exception e) {
                	showToast("电话号码格式有误，无法拨打");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * 对网络进行连接判断
     * @return true为可用的
     */
    protected boolean isOnline() {  
        // Only Wi-Fi and mobile networks count; if neither is connected or connecting, the user
        // gets a toast and false comes back.
        boolean flag = false;  

        // 创建连接管理对象
        ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); // wifi 是否连接
        boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting(); // 是否连接了移动网络
        if(wifi | internet) {
            flag = true;
        } else {
		    showToast("未连接到网络，请检查网络连接");
        }
        return flag;
    } 
    
    /**
     * 获取点中的图片
     * @param drawableNormal 正常的图片
     * @return 修改后的点中的图片
     */
    private Drawable getDrawablePressed(Drawable drawableNormal) {
		// Builds the pressed image by shifting each colour channel by the difference between
		// common_blue_normal and common_blue_press, clamped to 0..255, so the normal blue turns
		// into the pressed blue. With a normal colour of (0,120,255) and a pressed one of
		// (0,100,220), the difference is (0,20,35) and a pixel (0,120,255) becomes (0,100,220).
		// Channels at 0 and alpha are left alone. The drawable needs a positive intrinsic size.
		int w = drawableNormal.getIntrinsicWidth();
		int h = drawableNormal.getIntrinsicHeight();
		// 建立配置
		Bitmap.Config config = drawableNormal.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		
		Canvas canvas = new Canvas(bitmap);
		drawableNormal.setBounds(0, 0, w, h);
		drawableNormal.draw(canvas);

		int colorOrg = getResources().getColor(R.color.common_blue_normal);
		int colorDest = getResources().getColor(R.color.common_blue_press);

		int diffR = Color.red(colorOrg) - Color.red(colorDest);
		int diffG = Color.green(colorOrg) - Color.green(colorDest);
		int diffB = Color.blue(colorOrg) - Color.blue(colorDest);
		
		// Filled row by row, so n = i*w + j, the order Bitmap.createBitmap(int[], w, h, …)
		// expects.
		int[] array = new int[w * h];
		int n = 0;
		for(int i=0; i < h; i++) {
			for(int j = 0; j < w; j++) {
				int color = bitmap.getPixel(j, i);
				int r = Color.red(color);
				int g = Color.green(color);
				int b = Color.blue(color);
				int a = Color.alpha(color);

				if(r > 0) {
					r = Math.min(255, Math.max(0, r - diffR));
				}
				if(g > 0) {
					g = Math.min(255, Math.max(0, g - diffG));
				}
				if(b > 0) {
					b = Math.min(255, Math.max(0, b - diffB));
				}
				
				color = Color.argb(a, r, g, b);
				array[n] = color;
				n++;
			}
		}

		bitmap = Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(getResources(), bitmap);
	}
    
    /**
     * 获取点中的图片
     * @param drawableNormal 正常的图片
     * @return 点中的图片背景
     */
    protected StateListDrawable getStateBg(Drawable drawableNormal) {
    	// StateListDrawable uses the first matching state, so pressed must come before enabled,
    	// and the empty state set is the fallback for all others.
    	StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, getDrawablePressed(drawableNormal));
		bg.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
		bg.addState(new int[]{}, drawableNormal);
		return bg;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare. menuR 0 gives an empty menu; -1 gives a single
		// always-shown submenu whose icon comes from myAction (or the default add icon) and whose
		// items come from actionList; any other value is inflated as a menu resource. myAction
		// must be set when menuR is -1.
		menu.clear();
		if(menuR != 0) {
			if(menuR == -1) {
				actionMap.clear();
				// 填充自定义增加action(只有一个按钮)
				SubMenu addSubMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, "")
						.setIcon(isNotNil(myAction.getIcon()) ? getStateBg(getResources().getDrawable(IDHelper.getDrawable(getApplicationContext(), myAction.getIcon()))) : getStateBg(getResources().getDrawable(R.drawable.app_panel_add_icon)));
				if(actionList.size() > 0) {
					for(Action action : actionList) {
						// Each item uses its sort value as both id and order, and actionMap stores
						// it under MENU_KEY_PREFIX + sort, so an item with sort 3 is found under
						// "MENU_ID_3".
						addSubMenu.add(Menu.NONE, action.getSort(), action.getSort(), action.getText())
						.setIcon(isNotNil(action.getIcon()) ? IDHelper.getDrawable(getApplicationContext(), action.getIcon()) : R.drawable.transparent_background);
						actionMap.put(MENU_KEY_PREFIX + action.getSort(), action);
					}
				}
				// SHOW_AS_ACTION_ALWAYS keeps the submenu icon in the bar instead of the overflow.
				addSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				// 填充一般自定义布局文件(该部分布局文件可手动生成)
				getMenuInflater().inflate(menuR, menu);
			}
		}
		
		// Runs after the menu is built, so the width taken by the action items is in place when
		// the title is centred.
		adjustTitle();
		return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * Blocks the caller until a worker thread has tried three sources in turn: a file under
     * offResImagePath(), a drawable resource of that name through IDHelper, then resource as a
     * URL. The network attempt runs on the worker, but the caller still waits for every attempt.
     * If all fail, the pictures_no drawable comes back.
     */
    protected Drawable getDrawable(final String resource) {
    	LogUtils.showI("开始获取资源-" + resource);
    	// loadMap serves as both lock and flag: "load" is 1 while the worker runs and 0 once it is
    	// done.
    	final HashMap<String, Integer> loadMap = new HashMap<String, Integer>();
		loadMap.put("load", 1);
		// Written only by the worker before it signals under loadMap's lock; the caller reads it
		// after waiting on the same lock, so the result is visible.
		final List<Drawable> drawables = new ArrayList<Drawable>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.showI("尝试从www目录获取");
					String imgPath = YopRuntimeUtils.offResImagePath() + resource;
					// "icon" becomes offResImagePath() + "icon.png"; a name that already ends in
					// ".png" is used as it is.
					if(!imgPath.endsWith(".png")) {
						imgPath += ".png";
					}
					InputStream is = new FileInputStream(imgPath);
					drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
					is.close();
					LogUtils.showI("从www目录获取成功");
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						LogUtils.showI("尝试从apk资源包获取");
						drawables.add(getResources().getDrawable(IDHelper.getDrawable(BaseActivity.this, resource)));
						LogUtils.showI("从apk资源包获取成功");
					} catch (Exception e2) {
						e2.printStackTrace();
						try {
							LogUtils.showI("尝试从服务器获取");
							// This attempt only works when resource is a full URL; a plain name
							// throws MalformedURLException, which is caught.
							java.net.URL url = new URL(resource);
							InputStream is = url.openStream();
							drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
							is.close();
							LogUtils.showI("从服务器获取成功");
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				}
				// The flag is cleared and the waiter woken under the same lock the caller waits
				// on.
				synchronized (loadMap) {
					loadMap.put("load", 0);
					loadMap.notifyAll();
				}
			}
		}).start();
		
		synchronized (loadMap) {
			// The loop also covers the worker finishing before the caller starts waiting, and
			// spurious wakeups; interrupts are ignored, so only completion ends the wait.
			while(loadMap.get("load") == 1) {
				try {
					loadMap.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		Drawable drawable;
		if(drawables.size() > 0) {
			drawable = drawables.get(0);
		} else {
			LogUtils.showI("获取资源" + resource + "失败");
			drawable = getResources().getDrawable(R.drawable.pictures_no);
		}
		return drawable;
    }
    
    /**
     * 显示或隐藏输入法
     * @param edtText
     * @param isShow
     */
	protected void showSoftInput(EditText edtText, boolean isShow) {
		// SHOW_FORCED shows the keyboard even without an explicit request from the view; hiding
		// uses the field's window token, so the field must be attached to a window.
		if(isShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtText, InputMethodManager.SHOW_FORCED);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
		}
	}
	
	// -----------------------间接调控逻辑开始-----------------------
	/**
	 * 是否体验模式
	 * @return
	 */
	protected boolean isExperience() {
		// Compares LaunchConf.LAUNCH_MODE with 2; onEventMainThread skips all IM handling when
		// this is true.
		return LaunchConf.LAUNCH_MODE == 2;
	}
	
	/**
	 * The width is written into the LayoutParams type that matches the parent; a parent other than
	 * FrameLayout, RelativeLayout or LinearLayout leaves the view unchanged.
	 */
	protected void setLayoutWidth(View v, int targetWidth) {
		if(v.getParent() instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			lp.width = targetWidth;
			v.setLayoutParams(lp);
			v.requestLayout();
		} else if(v.getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.width = targetWidth;
			v.setLayoutParams(lp);
			v.requestLayout();
		} else if(v.getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp.width = targetWidth;
			v.setLayoutParams(lp);
			v.requestLayout();
		}
	}
	// -----------------------间接调控逻辑结束-----------------------
	
	private Handler rightSlideHandler = null;
	
	/**
	 * The listener always returns true, so the decor view consumes the touches it receives, after
	 * passing them to the detector. The handler stored here is the one onFling sends to.
	 */
	protected void setSlide(View view, Handler slideRightHandler) {
		rightSlideHandler = slideRightHandler;
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// detector must exist already, which setGesture ensures by creating it before it
				// calls this method.
				detector.onTouchEvent(event);
				return true;
			}
			
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Both callers ignore the detector's return value, so returning false here does not stop
		// fling detection.
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a fling that is mainly horizontal, rightward and starting less than 90 px from the
		// left edge sends message 537. From (40,300) to (400,350): dx 360 beats dy 50 and is
		// positive, so the code is 114, and 40 < 90 sends the message.
		float beginX = e1.getX();
		float endX = e2.getX();
		float beginY = e1.getY();
		float endY = e2.getY();
		int orientation = getOrientation(endX - beginX, endY - beginY);
		switch(orientation) {
		case 114: // 右滑
			if(beginX < 90) { // 添加限定,滑动起点必须为最左侧
				rightSlideHandler.sendEmptyMessage(537);
			}
			break;
		default:
			break;
		}
		// Returning false does not consume the event, because both callers ignore the detector's
		// return value.
		return false;
	}
	
	// 方向码: 114 右, 108 左, 98 下, 116 上
	private int getOrientation(float x, float y) {
		// When |x| equals |y| the vertical codes win, so an exact diagonal never counts as a right
		// swipe.
		if(Math.abs(x) > Math.abs(y)) {
			return x > 0 ? 114 : 108;
		} else {
			return y > 0 ? 98 : 116;
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	try {
			// Every touch reaches the detector here, before child views, so edge flings over views
			// that consume touches are still seen. Exceptions, such as detector and decorView
			// being null before setGesture runs, are swallowed, and the normal dispatch below
			// always happens.
			detector.onTouchEvent(ev);	
			decorView.onTouchEvent(ev);
		} catch (Exception e) {
		}   	
        return super.dispatchTouchEvent(ev);
	} 
	
	/**
	 * IM login-state callback, delivered only while this activity is registered (see onResume). It
	 * acts only outside the LAUNCH_MODE 2 case and when pushChannel() is 2. When the event carries
	 * user info, the username and avatar path are cached and the IM session is logged out. For
	 * user_logout, MyApplication either records it for later when the app is in the background, or
	 * gets message 1065 at once.
	 */
	public void onEventMainThread(LoginStateChangeEvent event) {
		if(!isExperience() && YopRuntimeUtils.pushChannel() == 2) {
			LoginStateChangeEvent.Reason reason = event.getReason();
	        final UserInfo myInfo = event.getMyInfo();
	        if (myInfo != null) {
	            // 退出后缓存下用户名和头像信息
	            File avatar = myInfo.getAvatarFile();
	            // The avatar file's path is used when it exists; otherwise FileHelper builds a
	            // path from the username.
	            String path = (avatar != null && avatar.exists()) ? avatar.getAbsolutePath() : FileHelper.getUserAvatarPath(myInfo.getUserName());
	            // These cached values are written before the logout call below.
	            SharePreferenceManager.setCachedUsername(myInfo.getUserName());
	            SharePreferenceManager.setCachedAvatarPath(path);
	            // 防止重复调用退出
	            JMessageClient.logout();
	        }
	        switch (reason) {
	            case user_logout:
	                LogUtils.showI("用户账户在其他设备登录");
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
		// The dialog cannot be cancelled, so one of the two buttons must be chosen: the positive
		// one calls MainActivityV2's initPushAndIM, the negative one calls
		// MyApplication.onReLogin.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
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
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}
	
	// toast展示信息的方法
	public void showToast(final String msg) {
		// Posts to the main looper so any thread can call it; Toast.LENGTH_SHORT equals
		// TOAST_SHORT, so the throttle flag clears after 2 s. This local handler hides the
		// mHandler field.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showToast(msg, Toast.LENGTH_SHORT);
			}
		});
	}
	
	// 自定义actionMenu
	protected int menuR = 0; 
	/**
	 * Used by onPrepareOptionsMenu when menuR is -1: myAction supplies the submenu icon and
	 * actionList the items.
	 */
	protected MyAction myAction = null; 								// 自定义的action附加信息
	protected List<Action> actionList = new ArrayList<Action>(); 		// 自定义的action
	/**
	 * Rebuilt on each onPrepareOptionsMenu with MENU_KEY_PREFIX + sort as key, so a selected
	 * item's id leads back to its Action.
	 */
	protected HashMap<String, Action> actionMap = new HashMap<String, Action>();
	protected final String MENU_KEY_PREFIX = "MENU_ID_";
	
	// -------------------------- android 6.0 动态权限处理 begin --------------------------
	protected List<String> permList = new ArrayList<String>();
	/**
	 * Built once on first need and then reused, so the tips text and the mustPerms choice of the
	 * first call stay for later ones.
	 */
	private AlertDialog permDialog = null; 
	private String[][] permGroups = null; 
	/**
	 * Receives what 2341 once every requested permission is granted, or at once when none were
	 * missing.
	 */
	private Handler afterGetPermsHandler = null;  
	/**
	 * Set just before the app settings screen opens, so subclasses can tell they are returning
	 * from it; nothing in this class clears it.
	 */
	protected boolean backFromRequestPerms = false; 
	private boolean mustPerms = false;
	public String noPermsTips = "应用正常运行所需的权限已被您禁止，请在应用权限设置中授予！";
	
	/**
	 * Stores the request settings in fields because onRequestPermissionsResult reuses them when it
	 * asks again.
	 */
	public void getPerms(String[][] permGroups, Handler afterGetPermsHandler, boolean mustPerms) {
		this.permGroups = permGroups;
		this.afterGetPermsHandler = afterGetPermsHandler;
		this.mustPerms = mustPerms;
		getPerms();
	}
	
	protected void getPerms() {
		// Only permissions not yet granted are requested; if none are missing, or permGroups is
		// null, success is signalled without a system dialog. Request code 41 ties the answer to
		// onRequestPermissionsResult.
		initPermList(permGroups);
		if(permList.isEmpty()) {
			afterGetPerms();
		} else {
			String[] reqPerms = permList.toArray(new String[permList.size()]);
			ActivityCompat.requestPermissions(this, reqPerms, 41);
		}
	}
	
	/**
	 * Flattens every group into permList, keeping only permissions not yet granted.
	 */
	protected void initPermList(String[][] permGroups) {
		permList.clear();
		if(permGroups != null) {
			for(String[] permGroup : permGroups) {
				for(String perm : permGroup) {
					if(ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
						permList.add(perm);
					}
				}
			}
		}
	}
	
	/**
	 * Any message opens the app settings page; the dialog button sends it after a 500 ms delay.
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
		// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task. API 9 and above use
		// APPLICATION_DETAILS_SETTINGS with a package: URI; older releases use the settings app's
		// InstalledAppDetails component with the package name as an extra.
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		backFromRequestPerms = true;
		startActivity(localIntent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 41: {
			// An empty result, as when the request is interrupted, counts as a denial with no
			// dialog. For each denied permission: when the system would still show a rationale,
			// the request is repeated if mustPerms is set; when it would not (the user chose not
			// to be asked again), the settings dialog appears. Success is signalled only when
			// every result is granted.
			boolean allClear = true;
			if (grantResults.length == 0) {
				allClear = false;
			} else {
				for(int i = 0; i < grantResults.length; i++) {
					// Returns false after the user has chosen not to be asked again, which selects
					// the settings dialog.
					boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allClear = false; 
						if(isTip) {
							if(mustPerms) {
								getPerms();
							}
						} else {
							showNoPremsAlert(noPermsTips, mustPerms);
						}
					}
				}
			}
			if(allClear) {
				afterGetPerms();
			}
		} break;
		}
	}
	
	/**
	 * A dialog that is already showing is not shown a second time; the positive button leads to
	 * the app settings page.
	 */
	protected void showNoPremsAlert(String tips, final boolean mustPerms) {
		if(permDialog == null) {
			permDialog = new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage(tips)
							.setCancelable(false)
							.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The delay lets the dialog's click finish before settings
									// opens.
									jumpSettingHandler.sendEmptyMessageDelayed(0, 500);
								}
							})
							.setNegativeButton((mustPerms) ? "关闭应用" : "我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// With mustPerms set, this button closes the activity;
									// otherwise it only closes the dialog.
									if(mustPerms) {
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
	
	/**
	 * Without a handler, success is not reported anywhere.
	 */
	private void afterGetPerms() {
		if(afterGetPermsHandler != null) {
			afterGetPermsHandler.sendEmptyMessage(2341);
		}
	}
	
	protected String getClassName(Intent intent) {
		String className = intent.getComponent().getClassName(); // 获取类名 
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null; 
	}
	// -------------------------- android 6.0 动态权限处理 end --------------------------
}
