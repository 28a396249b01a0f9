/*
 * Starts WeChat login authorization: a lazily created singleton registers the app with WeChat and
 * sends an auth request for the user-info scope.
 */
package com.rallato.app.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallato.app.custom.utils.LogUtils;

public class WXUtils {
	
		private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信分享使用的应用id
	    private static WXUtils mInsetance;
	    private IWXAPI api;
	    
	    private static Context mContext;
	    
		/**
		 * The context comes from the first call only; later arguments are ignored.
		 */
		public static WXUtils getInstsnce(Context context){
			if (mInsetance == null) {
				mInsetance = new WXUtils();
				mContext = context;
			}
			return mInsetance;
		}

	    /**
	     * 注册应用到微信
	     */
	    private void regToWx() {
			try {
				api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
				api.registerApp(APP_ID);
				LogUtils.showI("注册应用到微信");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
	    /**
	     * 跳转微信登录授权
	     */
	    public void startWeChatLogin() {
	    	// Registration runs on every login call, so api is set before sendReq.
	    	regToWx();
	    	LogUtils.showI("跳转微信登陆授权页面");
	    	SendAuth.Req req = new SendAuth.Req();  
			 req.scope = "snsapi_userinfo";  
			 // WeChat returns this state string unchanged in its auth response.
			 req.state = "wechat_sdk_demo_test";  
			 api.sendReq(req);  
		}

}
