/*
 * Launcher entry that decides the first real screen and then closes. It reads enterChannel and
 * nextIntent from the launching intent. On API 25 and above it registers three dynamic home-screen
 * shortcuts. enterApp then picks the debug, welcome or main screen from LaunchConf and the local
 * login state, and forwards both values unchanged. dealShortcuts maps shortcut actions to the
 * create page or the sign-in/sign-out screen and falls back to enterApp.
 */
package com.rallato.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.frame.LaunchPrefs_;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.rongim.YopRongIMService;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * @des app启动的时候第一个启动的界面，
 * 这里根据启动模式和本地登录状态跳转不同的界面。
 */
public class SplashActivity extends Activity {

    /**
     * Launch preference store. Its only use here is resetting launchFromLogo.
     */
    private LaunchPrefs_ launchPrefs;
    private int enterChannel;
    private Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchPrefs = new LaunchPrefs_(this);
        Intent intent = getIntent();
        // This is -1 when the extra is absent, as on a plain launcher start.
        // NotificationEntryActivity passes ENTER_FROM_NOTIFICATION.
        enterChannel = intent.getIntExtra("enterChannel", -1);
        // This is null unless a caller such as NotificationEntryActivity attached a target.
        nextIntent = intent.getParcelableExtra("nextIntent");

        // ShortcutManager exists from API 25. setupShortcuts calls enterApp and finish itself, so
        // both branches end the same way.
        if(Build.VERSION.SDK_INT >= 25){
            setupShortcuts();
        }else{
            enterApp();
            this.finish();
        }
    }

    public SplashActivity getInstance() {
        return this;
    }

    private void dealShortcuts() {
        try {
            // Switching on a null action throws NullPointerException. The catch turns that into a
            // plain enterApp.
            switch (this.getIntent().getAction()) {
                case "QUICK_CREATE":

                    // The page lives under the app-private "res" directory and opens with a
                    // toolbar titled "新建".
                    String targetUrl = "file:///" + getDir("res", Context.MODE_PRIVATE).getAbsolutePath() + "/web/www/home/home/new-menu.html";
                    H5NewActivityV3_.intent(this).url(targetUrl).noToolbar(false)
                            .barTitle("新建")
                            .start();
                    break;
                case "QUICK_SIGNIN":
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                    // The sign-in screen is started for a result, with request code 513 for
                    // sign-in (signType 1) and 514 for sign-out (signType 2).
                    SignInActivity_.intent(this).signType(1).startForResult(513);
                    break;
                case "QUICK_SIGNOUT":
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                    SignInActivity_.intent(this).signType(2).startForResult(514);
                    break;
                default:
                    enterApp();
                    break;
            }
        } catch (Exception e) {
            enterApp();
        }
        this.finish();
    }

    private void enterApp() {
        //仅仅为检查更新
        OffResUpdater.getInstance(this).doUpdate();
        //如果是开发模式将跳转到调试界面
        if (LaunchConf.LAUNCH_MODE == 0) {
            // enterChannel and nextIntent are passed on at every step, so a notification target
            // survives whichever startup path runs.
            DebugActivity_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();
        } else {
            //正常版将跳转到应用界面,这里用逻辑判断下是跳转到welcome还是main
            if (LaunchConf.ENTER_EXIT_MODE == 1)
            {
                intoWhat();
            }
            else
            {
                WelcomeActivity_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();
            }
        }
    }

    /**
     * 判断走欢迎页还是直接进入首页：
     * 本地没有用户信息或融云服务不在时走欢迎页，否则直接进入首页
     */
    private void intoWhat() {

        Member member =  MyApplication.getInstance().getLocalMember();

        if(member == null){ //本地用户信息为空
            LogUtils.showI("用户信息为空，从logo进入");
            WelcomeActivity_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();
        }else if(YopRongIMService.getInstance() != null){
            LogUtils.showI("SplashActivity===融云苟存，不显示启动页直接进入app");
            WelcomeActivity.initImageLoader(this);
            // Welcome is skipped here, so its image loader is initialised directly.
            MainActivityV2_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();
        }else{
            LogUtils.showI("SplashActivity===融云已死，从logo进入");
            // launchFromLogo is set to false before falling back to the welcome screen when the
            // service instance is gone.
            launchPrefs.launchFromLogo().put(false);
            WelcomeActivity_.intent(this).enterChannel(enterChannel).nextIntent(nextIntent).start();
        }
    }

    @TargetApi(25)
    private void setupShortcuts() {
        // The SDK check is repeated inside the method. Shortcuts are registered only when
        // OOUtils.im() returns true.
        if (Build.VERSION.SDK_INT >= 25 && OOUtils.im()) {
            ShortcutManager mShortcutManager = this.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
            Intent quickCreat = new Intent(this, H5NewActivityV3_.class);
            quickCreat.setAction(Intent.ACTION_VIEW);
            // The extras "url", "noToolbar" and "barTitle" match what the QUICK_CREATE builder in
            // dealShortcuts sets.
            quickCreat.putExtra("url", "file:///" + getDir("res", Context.MODE_PRIVATE).getAbsolutePath() + "/web/www/home/home/new-menu.html");
            quickCreat.putExtra("noToolbar", false);
            quickCreat.putExtra("barTitle", "新建");
            ShortcutInfo creat = new ShortcutInfo.Builder(this, "quick_creat")
                    .setShortLabel("快速新建")
                    .setLongLabel("快速新建")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_create))
                    .setIntent(quickCreat)
                    .build();
            infos.add(creat);
            Intent quickSignIn = new Intent(this, SignInActivity_.class);
            quickSignIn.setAction(Intent.ACTION_VIEW);
            quickSignIn.putExtra("signType", 1);
            // "sim" records the value of OOUtils.im() at the moment the shortcuts are registered.
            quickSignIn.putExtra("sim", OOUtils.im());
            ShortcutInfo signIn = new ShortcutInfo.Builder(this, "sign_in")
                    .setShortLabel("快速签到")
                    .setLongLabel("快速签到")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_sign_in))
                    .setIntent(quickSignIn)
                    .build();
            infos.add(signIn);
            Intent quickSignOut = new Intent(this, SignInActivity_.class);
            quickSignOut.setAction(Intent.ACTION_VIEW);
            quickSignOut.putExtra("signType", 2);
            quickSignOut.putExtra("sim", OOUtils.im());
            ShortcutInfo signOut = new ShortcutInfo.Builder(this, "sign_out")
                    .setShortLabel("快速签退")
                    .setLongLabel("快速签退")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_sign_out))
                    .setIntent(quickSignOut)
                    .build();
            infos.add(signOut);

            // setDynamicShortcuts replaces the whole dynamic set, so registering again on every
            // launch leaves exactly these three ids.
            mShortcutManager.setDynamicShortcuts(infos);
        }
        // enterApp and finish run whether or not the shortcuts were registered.
        enterApp();
        this.finish();
    }

}
