package com.rallato.app.listener;

/**
 *
 * OnMainFragmentAvataRefreshListener
 * <p> 我的页面头像刷新的监听</p>
 *
 */
public interface OnMainFragmentAvataRefreshListener{
	
	/**
	 * MainFragment头像发生变化, 刷新
	 */
	public void onMainFragmentAvataRefresh();

}
