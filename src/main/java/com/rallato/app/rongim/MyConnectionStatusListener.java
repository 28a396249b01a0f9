package com.rallato.app.rongim;

import android.content.Context;

import com.rallato.app.MyApplication;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.utils.LogUtils;

import io.rong.imlib.RongIMClient;

public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
	
	private Context mContext;
	
	public MyConnectionStatusListener(Context context) {
		mContext = context;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		switch (connectionStatus) {
		case CONNECTED:// 连接成功。
			break;
		case DISCONNECTED:// 断开连接。
			LogUtils.showI("融云连接断开成功");
			break;	
		case CONNECTING:// 连接中。
			break;
		case KICKED_OFFLINE_BY_OTHER_CLIENT:// 用户账户在其他设备登录，本机会被踢掉线
			// Kick handling is skipped entirely when LAUNCH_MODE is 2.
			if (LaunchConf.LAUNCH_MODE != 2) {
				LogUtils.showI("用户账户在其他设备登录");
				// In the background only a flag is set. In the foreground message 1065 is posted
				// to the application's handler instead.
				if(MyApplication.getInstance().isApplicationBroughtToBackground(mContext)){
					MyApplication.getInstance().setOfflineInBackground(true);
				}else{
					MyApplication.getInstance().offlineInBackgroundHandler.sendEmptyMessage(1065);
				}
			}
			break;
		case NETWORK_UNAVAILABLE:// 网络不可用。
			break;
		default:
			break;
		}
	}
}
