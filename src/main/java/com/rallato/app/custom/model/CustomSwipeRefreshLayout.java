/*
 * A SwipeRefreshLayout that hands the question of whether its child can still scroll up to a
 * callback. While the callback answers true, pulling down scrolls the child instead of starting a
 * refresh.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局：由回调决定子控件能否上滑（例如WebView未到顶部时不触发刷新）
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface CanChildScrollUpCallback {
		boolean canSwipeRefreshChildScrollUp();
	}

	private CanChildScrollUpCallback mCanChildScrollUpCallback;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
		mCanChildScrollUpCallback = canChildScrollUpCallback;
	}

	@Override
	public boolean canChildScrollUp() {
		// With no callback set, SwipeRefreshLayout's own check is used.
		if (mCanChildScrollUpCallback != null) {
			return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
		}
		return super.canChildScrollUp();
	}
}
