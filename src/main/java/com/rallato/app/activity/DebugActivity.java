/*
 * Decides which screen follows launch. In debug launch mode (LaunchConf.LAUNCH_MODE == 0) it shows
 * the saved debug server address and posts a delayed message to mHander. When that message
 * arrives, the handler hides the debug text, shows a random joke and routes to the welcome screen,
 * or through intoWhat by login state. Tapping a debug view first sets chagneDebugIp, so the
 * delayed message only closes this screen. In any other mode, dealShortcuts routes at once by the
 * launcher shortcut action. Two back presses inside the TimeCount window exit the process.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.custom.utils.TimeCount;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.preference.DebugPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_debug)
public class DebugActivity extends BaseActivityNoTitle{

	@ViewById
	TextView txtDebugTitle;
	@ViewById
	TextView txtDebugTips;
	@ViewById
	TextView txtDebugTips2;
	@ViewById
	TextView txtDebugDetail;
	
	/**
	 * Set by onDebugClicked. Once true, the delayed message skips all routing and only finishes,
	 * leaving the IP change screen on top.
	 */
	private boolean chagneDebugIp = false;
	
	/**
	 * Pause in milliseconds between showing the debug address and leaving this screen.
	 */
	private static long DELAYMILLIS = 2000;
	
	@Pref
	DebugPrefs_ debugPrefs;
	
	@Pref
	LaunchPrefs_ launchPrefs;
	
	@Extra
	int enterChannel;
	
	@Extra
	Intent nextIntent;
    
    /**
     * Receives the single delayed message posted by dealDebugPro; its what value is not checked.
     */
    private Handler mHander = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if(!chagneDebugIp){
            	txtDebugTitle.setVisibility(View.GONE);
            	txtDebugTips.setVisibility(View.GONE);
            	txtDebugDetail.setVisibility(View.GONE);
            	
            	txtDebugTips2.setVisibility(View.VISIBLE);
            	txtDebugTips2.setText(getJokeRandom());
            	
            	// A value of 1 routes by login state in intoWhat; any other value goes to the
            	// welcome screen with enterChannel and nextIntent passed on.
            	if(LaunchConf.ENTER_EXIT_MODE == 1){
            		intoWhat();
            	}else{
            		WelcomeActivity_
        			.intent(DebugActivity.this)
        			.enterChannel(enterChannel)
        			.nextIntent(nextIntent)
        			.start();
            	}
            }
            
            // Runs in both branches, so this screen is removed once the delay ends.
            finish();
        }  
	};
	
	/**
	 * No local member opens the welcome page with no extras. A member with the launchFromLogo flag
	 * goes through the welcome page with the extras, and the flag is then cleared. Otherwise
	 * WelcomeActivity is skipped, so its ImageLoader is rebuilt here before MainActivityV2 opens.
	 */
	private void intoWhat(){
		Member member = MyApplication.getInstance().getLocalMember();
    	if (member == null){
    		//未登录，进入欢迎页
    		WelcomeActivity_.intent(this).start();
    	}else{
    		//正常进入 判断是否从logo启动
    		if(launchPrefs.launchFromLogo().get()){
    			LogUtils.showI("DebugActivity===融云已死，从logo进入");
        		//从logo启动 ，融云已死 走初始化流程
        		WelcomeActivity_
    			.intent(this)
    			.enterChannel(enterChannel)
    			.nextIntent(nextIntent)
    			.start();
        		
        		launchPrefs.launchFromLogo().put(false);
    		}else{
    			LogUtils.showI("DebugActivity===融云苟存，不显示启动页直接进入app");
        		//从任务栈进入 ，融云苟存
    			//重新初始化 WelcomeActivity 中初始化的ImageLoader
    			WelcomeActivity.initImageLoader(this);
        		
        		MainActivityV2_
    			.intent(this)
    			.enterChannel(enterChannel)
    			.nextIntent(nextIntent)
    			.start();
    		}
        }
	}
	
	/**
	 * Picks a uniform index into the jokes array; with 5 entries, nextInt(5) gives 0 to 4. An
	 * empty array makes nextInt throw IllegalArgumentException.
	 */
	private String getJokeRandom(){
		List<String> jokeList = Arrays.asList(getResources().getStringArray(R.array.jokes));
		Random random = new Random();
		int i = random.nextInt(jokeList.size());
		return jokeList.get(i);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		         WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}
	
	@AfterViews
	void afterViews(){
		dealDebugPro();
	}
	
	
	/**
	 * Debug mode shows the three debug views and schedules mHander; any other mode goes straight
	 * to shortcut handling.
	 */
	private void dealDebugPro(){
		if(LaunchConf.LAUNCH_MODE == 0){
			txtDebugTitle.setVisibility(View.VISIBLE);
			txtDebugTips.setVisibility(View.VISIBLE);
			txtDebugDetail.setVisibility(View.VISIBLE);
			
			String debugDetail = "调试地址：";
			if(debugPrefs.currentIp().get() == null || ("").equals(debugPrefs.currentIp().get()) && 
	        		(debugPrefs.currentPort().get() == null || ("").equals(debugPrefs.currentPort().get()))){
				debugDetail += "仿真环境";
	        }else{
	        	debugDetail += debugPrefs.currentIp().get() + ":" + debugPrefs.currentPort().get();
	        }
			
			txtDebugDetail.setText(debugDetail);
			
			mHander.sendEmptyMessageDelayed(0, DELAYMILLIS);
		}else{
			dealShortcuts();
		}
	}
	
	/**
	 * Any of the four debug views opens the IP change screen, but only in debug mode. The flag is
	 * set first so the pending delayed message will not route elsewhere.
	 */
	@Click({R.id.txtDebugStartChangeIp, R.id.txtDebugTips, R.id.txtDebugDetail, R.id.txtDebugStartChangeIp2})
	void onDebugClicked(View v){
		if(LaunchConf.LAUNCH_MODE == 0){
			chagneDebugIp = true;
			if(LaunchConf.LAUNCH_MODE == 0 && chagneDebugIp){
				ChangeDebugIpActivity_.intent(this).start();
			}
		}
	}

	private void dealShortcuts() {
		// App shortcuts need API 25 (N_MR1); older devices go straight to the welcome page.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
			WelcomeActivity_
					.intent(this)
					.start();
			finish();
		} else {
			try {
				// getAction() can return null. A switch on a null String throws
				// NullPointerException, and the catch below turns that into the welcome route.
				String action = getIntent().getAction();
				switch (action) {
					case "QUICK_CREATE":
						// Opens a local HTML page under the app-private "res" directory in the web
						// activity, with its toolbar shown.
						String url = "file:///" +
								getDir("res", MODE_PRIVATE).getAbsolutePath() +
								"/web/www/home/home/new-menu.html";
						H5NewActivityV3_
								.intent(this)
								.url(url)
								.noToolbar(false)
								.barTitle("新建")
								.start();
						break;
					case "QUICK_SIGNIN":
						// Sign-in and sign-out differ only in signType (1 or 2) and request code
						// (513 or 514). Each calls OOUtils.zlt() first when OOUtils.im() is true.
						if (OOUtils.im()) {
							OOUtils.zlt();
						}
						SignInActivity_
								.intent(this)
								.signType(1)
								.startForResult(513);
						break;
					case "QUICK_SIGNOUT":
						if (OOUtils.im()) {
							OOUtils.zlt();
						}
						SignInActivity_
								.intent(this)
								.signType(2)
								.startForResult(514);
						break;
					default:
						WelcomeActivity_
								.intent(this)
								.start();
						break;
				}
			} catch (Exception e) {
				WelcomeActivity_.intent(this)
						.start();

			}

			// Reached after every shortcut route, including the fallback, so this screen closes
			// once the next one has started.
			finish();
		}
	}

	/**
	 * Written only by exitAppPro's timer handler; true means the next back press exits.
	 */
	boolean isExitAppPro = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isExitAppPro){
				// Second press: clears the resource web path, asks the application to exit, then
				// ends the process.
				YopRuntimeUtils.offResWebPath("");
				
				MyApplication.getInstance().exitApp(false);
				System.exit(0);				
			}else{				
				exitAppPro();				
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	
	/**
	 * Shows the press-again toast and starts a TimeCount with 2000 and 1000 ms. Its handler sets
	 * the flag true on message 512 and false on 256.
	 */
	private void exitAppPro(){
		showToast("再按一次返回键退出有谱Work");
		
		Handler exitTimerHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 256:
					isExitAppPro = false;
					break;
				case 512:
					isExitAppPro = true;
					break;
				}
			};
		};
		TimeCount exitTimer = new TimeCount(2000, 1000, exitTimerHandler);
		exitTimer.start();
	}
	
}
