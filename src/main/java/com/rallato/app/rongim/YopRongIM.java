package com.rallato.app.rongim;

import android.content.Context;

import io.rong.imkit.RongIM;

public class YopRongIM {
	
	private static YopRongIM mInstance;
	private static Context mContext;
	
	/**
	 * The context is stored only on the first call. Contexts passed later are ignored.
	 */
	public static YopRongIM getInstace(Context context){
		if(mInstance == null){
			mInstance = new YopRongIM();
			mContext = context;
		}
		return mInstance;
	}
	
	/**
	 * Each call registers new listener instances.
	 */
	public void init(){
		// 注册消息接收监听器
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener(mContext));
		// 监听连接状态
		RongIM.setConnectionStatusListener(new MyConnectionStatusListener(mContext));
	}
}
