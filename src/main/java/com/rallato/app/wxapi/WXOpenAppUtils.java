/*
 * Routes the app after WeChat launches it. openYopApp reads pageIdx and params from the JSON
 * message text and looks up a URL for pageIdx. It then builds a main-screen intent, adding the
 * tab, the message sub-tab, an optional H5 page and the params. If the main screen already exists,
 * that intent is started directly; otherwise the splash screen is started with it attached.
 */
package com.rallato.app.wxapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.MyApplication;
import com.rallato.app.activity.H5NewActivityV3NoTitle_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.activity.MainActivityV2_;
import com.rallato.app.activity.SplashActivity;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.NotificationUtils;
import com.rallato.app.utils.Utils;

public class WXOpenAppUtils {
    private static WXOpenAppUtils mInstance=null;
    private static Context mContext=null;
    /**
     * 获得单例
     * @return 控制类
     */
    public static WXOpenAppUtils getInstance(Context context){
        // The context is kept only from the first call; later calls return the same instance and
        // ignore their argument.
        if(mInstance==null){
            mContext=context;
            mInstance=new WXOpenAppUtils();
        }
        return mInstance;
    }
    public void openYopApp(String extInfo){
        LogUtils.showI("WXOpenAppUtils===openYopApp()" );
        String pageIdx = null;
        String params = null;
        try {
            // A missing key makes get return null and asText throw, which is swallowed; for
            // example, JSON with only pageIdx leaves pageIdx set and params null.
            JsonNode rootNode = Utils.readTree(extInfo);
            pageIdx = rootNode.get("pageIdx").asText();
            params = rootNode.get("params").asText();
        } catch (Exception e) {
        }
        LogUtils.showI("pageIdx===" + pageIdx);
        LogUtils.showI("params===" + params);
        String url = null;
		// The lookup is skipped for an empty pageIdx, and a lookup that throws also leaves url
		// null; both lead to the plain home intent.
		if(!TextUtils.isEmpty(pageIdx)){
			try {
				url = NotificationUtils.getInstance(mContext).getUrlByType(pageIdx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtils.showI("url===" + url);
        Intent intent = null, h5Intent = null;
        if (TextUtils.isEmpty(url)) {
            LogUtils.showI("无效的pageIdx，跳到首页");
            intent = MainActivityV2_.intent(mContext).get();
        } else {
        	String fmIdx = "home", msgIdx = "";
			// "dynamic" or "remind" opens the chat tab on that sub-tab; any other pageIdx with a
			// URL opens the home tab and queues an H5 screen built from the pageIdx text itself.
			if("dynamic".equals(pageIdx)){
				LogUtils.showI("微信跳转动态消息");
				fmIdx = "chat";
				msgIdx = "dynamic";
			}else if("remind".equals(pageIdx)){
				LogUtils.showI("微信跳转提醒消息");
				fmIdx = "chat";
				msgIdx = "remind";
			}else{
				LogUtils.showI("微信跳转…呃…各种列表（非动态、提醒）");
				fmIdx = "home";
				msgIdx = "";
				h5Intent = H5NewActivityV3NoTitle_.intent(mContext).url(pageIdx).get();
			}
        	// 37: 从微信进入的渠道
        	intent = MainActivityV2_.intent(mContext)
                    .nextIntent(h5Intent).enterChannel(MainActivityV2.ENTER_FROM_WECHAT)
                    .currentTabIndex(MyApplication.getInstance().getMainTabIndex(fmIdx))
                    .currentMsgIndex(MyApplication.getInstance().getChatTabIndex(msgIdx))
                    .wxParams(params).get();
        }
        // In the splash case, the built intent travels as the extra "nextIntent" together with the
        // WeChat entry channel.
        if(MyApplication.getInstance().isExistActivity(MainActivityV2_.getInstance())){
            LogUtils.showI("当前程序正在运行，直接跳转");
            mContext.startActivity(intent);
        } else {
            LogUtils.showI("当前应用未运行，从welcome开始加载");
            Intent splashIntent = new Intent(mContext, SplashActivity.class);
            splashIntent.putExtra("enterChannel", MainActivityV2.ENTER_FROM_WECHAT);
            splashIntent.putExtra("nextIntent", intent);
            mContext.startActivity(splashIntent);
        }
    }

}
