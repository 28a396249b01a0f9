/*
 * Routes a tapped notification to its target screen, then closes itself. In onResume it drops any
 * target intent whose component is outside this package and strips URI-grant flags from it. It
 * then branches on whether MyApplication still tracks the main screen. If the main screen is
 * tracked, it refreshes, switches tabs or starts the target, depending on which activity is on
 * top. If not, it hands the target to SplashActivity so normal startup runs first and forwards it
 * later. Every path ends in finish() except the one where the target class cannot be loaded.
 */
package com.rallato.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.NotificationUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * @des 此Activity用于处理通知点击后的跳转
 */
@EActivity(R.layout.activity_blank)
public class NotificationEntryActivity extends AppCompatActivity{

    /** 消息体 */
    @Extra
    String messageContent;

    /**
     * Target screen to open. It may be null, in which case an H5 page intent is built from
     * messageContent.
     */
    @Extra
    Intent nextIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because window features must be requested before the
        // content view is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtils.showI("NotificationEntryActivity===onCreate()");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.showI("NotificationEntryActivity===onResume()");
        //只跳转到本应用内的界面
        if(nextIntent != null){
            // Intents with no component, or with a component from another package, end here
            // without any navigation.
            if(!isOwnComponent(nextIntent)){
                finish();
                return;
            }
            // Clears only the four URI-grant flags and keeps all other flags, so the forwarded
            // intent carries no URI permission grants.
            nextIntent.setFlags(nextIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        }
        //判断当前应用是否在运行
        if(MyApplication.getInstance().isExistActivity(MainActivityV2_.getInstance())){  //在运行
            if(nextIntent == null){
                // While the app is running, the URL comes from
                // NotificationUtils.getH5Url(messageContent), not from messageContent itself.
                nextIntent = H5NewActivityV3NoTitle_.intent(this).url(NotificationUtils.getInstance(this).getH5Url(messageContent)).get();
            }
            // The class name is resolved with Class.forName so that it can be compared with the
            // activities MyApplication tracks.
            String className = nextIntent.getComponent().getClassName();
            Class<?> nextActivityClass = null;
            try {
                nextActivityClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // If the class cannot be loaded, this returns without finish(), so this blank activity
            // stays open.
            if(nextActivityClass == null){
                return;
            }
            // Classes are matched by substring of their names. A class on top that matches none of
            // the three cases gets no navigation and only finishes.
            if(MyApplication.getInstance().isActivityTop(nextActivityClass)) {  //要跳转的界面在栈顶

                //跳转界面就是h5界面
                if(nextActivityClass.getName().contains("H5NewActivityV3NoTitle")){
                    H5NewActivityV3NoTitle h5NewActivityV3NoTitle = (H5NewActivityV3NoTitle) MyApplication.getInstance().getTopActivity();
                    String currentUrl = h5NewActivityV3NoTitle.getCurrentUrl().replace(":80","");
                    String urlExtra = nextIntent.getExtras().getString("url").replace(":80","");
                    LogUtils.showI("当前url："+currentUrl);
                    LogUtils.showI("跳转url："+urlExtra);
                    if(urlExtra.equals(currentUrl)){ //前后当前url和跳转url相同,刷新webview
                        LogUtils.showI("当前url==跳转url，刷新webview");
                        h5NewActivityV3NoTitle.refresh();
                    }else{ //前后当前url和跳转url不同,跳转新的h5界面
                        LogUtils.showI("当前url!=跳转url，跳转新的h5界面");
                        startActivity(nextIntent);
                    }
                }else if(nextActivityClass.getName().contains("MainActivityV2")){//跳转界面是主页
                    LogUtils.showI("当前界面是首页，跳转首页，直接切tab");
                    Bundle b=nextIntent.getExtras();//得到传过来的bundle
                    // Bundle.getInt returns 0 for a missing key, so absent tab extras select tab
                    // 0.
                    int mainTab=b.getInt("currentTabIndex");
                    int msgTab=b.getInt("currentMsgIndex");
                    MainActivityV2.getInstance().changeTabAndMsgTab(mainTab,msgTab);
                }else if(nextActivityClass.getName().contains("ChatActivity")){//跳转界面是聊天
                    LogUtils.showI("当前界面是聊天，跳转聊天");
                    // The chat on top is finished before the new chat starts, so chat screens do
                    // not stack.
                    MyApplication.getInstance().finishActivity(MyApplication.getInstance().getTopActivity());
                    startActivity(nextIntent);
                }
            }else{ //要跳转的界面不在栈顶
                if(nextActivityClass.getName().contains("MainActivityV2")){ //要跳转的界面是主页
                    LogUtils.showI("当前应用在运行，要跳转的界面是首页，跳到首页，然后切tab");
                    Bundle b=nextIntent.getExtras();//得到传过来的bundle
                    int mainTab=b.getInt("currentTabIndex");
                    int msgTab=b.getInt("currentMsgIndex");
                    MainActivityV2_.intent(this).start();//跳到主页面
                    // The tab switch runs on the existing main instance right after start() is
                    // requested, without waiting for the main screen to resume.
                    MainActivityV2.getInstance().changeTabAndMsgTab(mainTab,msgTab);//切tab
                }else{ //要跳转的界面不是主页
                    //设置tab
                    int mainTab = 0;
                    int msgTab = 0;
                    // The tab switch is best-effort. Missing extras or a missing main instance are
                    // caught, and the target still starts.
                    try {
                        Bundle b=nextIntent.getExtras();//得到传过来的bundle
                        mainTab = b.getInt("currentTabIndex");
                        msgTab = b.getInt("currentMsgIndex");
                        MainActivityV2.getInstance().changeTabAndMsgTab(mainTab, msgTab);//切tab
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //打开要打开的界面
                    startActivity(nextIntent);
                }
            }
        }else{ //应用未运行
            //重新加载从welcome
            LogUtils.showI("当前应用未运行，从welcome开始加载");
            //如果nextIntent为空，就从当前messageContent生成
            if(nextIntent == null){
                // When the app is not running, messageContent is used as the URL as it stands.
                nextIntent = H5NewActivityV3NoTitle_.intent(this).url(messageContent).get();
            }
            // SplashActivity reads the "enterChannel" and "nextIntent" extras and passes them on
            // through startup.
            Intent intent = new Intent(this,SplashActivity.class);
            intent.putExtra("enterChannel", MainActivityV2.ENTER_FROM_NOTIFICATION);
            intent.putExtra("nextIntent", nextIntent);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Returns true only when the intent names an explicit component in this app's own package.
     */
    private boolean isOwnComponent(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && getPackageName().equals(component.getPackageName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.showI("NotificationEntryActivity===onNewIntent()");
    }
}
