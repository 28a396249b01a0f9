package com.rallato.app.listener;

/**
 *
 * OnAdapterLifeCycleListener
 * <p>adapter生命周期监听</p>
 *
 */
public interface OnAdapterLifeCycleListener {

	/**
	 * activity的生命周期中执行
	 * onResume
	 */
	public void onResume();
	
	/**
	 * activity生命周期中执行
	 * onPause
	 */
	public void onPause();
}
