/*
 * Shared base for popup menus built on an Android PopupWindow. Subclasses create mPopupWindow and
 * implement show. Closing always goes through closeWindow, either at once or when an exit
 * animation on a given view ends. The fields hold the controller that calls back into the hosting
 * screen, the value to return, list colors and an offset. The helpers read system bar heights and
 * the screen width from system resources.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.rallato.app.custom.domain.MyControl;

import java.util.HashMap;

/**
 * 弹出菜单基类
 */
public abstract class BasePopupWindow {

	/**
	 * 父窗口回调接口
	 */
	public interface IPopupWindowController {
		/**
		 * Hands the chosen control and its parameters back to the hosting screen.
		 */
		void returnFront(MyControl control, HashMap<String, Object> param);

		void setTitleImg(int imgResId);

		void showToast(String msg);
	}

	protected PopupWindow mPopupWindow;
	protected IPopupWindowController controller;
	/** 返回值 */
	protected String returnValue;
	/** 列表背景 */
	protected Drawable bg;
	protected int itemBgColor = -1;
	protected int itemTxtColor = -1;
	/** 偏移量 */
	protected int offset = 0;

	public abstract void show(View parent);

	public void dismiss() {
		closeWindow();
	}

	// 子类的dismiss()会调用dismiss(Context,View,int)，这里直接关闭窗口
	private void closeWindow() {
		// Does nothing if the window was never created or is already closed, so repeated calls add
		// nothing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 关闭弹出菜单；animView与animId(!=-1)都给出时先播放退出动画
	 */
	public void dismiss(Context context, View animView, int animId) {
		// Either a null view or an animId of -1 closes at once, with no animation.
		if (animView == null || animId == -1) {
			closeWindow();
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(context, animId);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The window closes only when the animation ends, so the view stays visible while
				// it plays.
				closeWindow();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		animView.startAnimation(animation);
	}

	protected boolean isNotNil(String str) {
		// The text "null" counts as empty too, as well as null and "".
		return (str != null) && (!"".equals(str)) && (!"null".equals(str));
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	protected int getNavigationBarHeight() {
		return getSystemDimen("navigation_bar_height");
	}

	protected int getStatusBarHeight() {
		return getSystemDimen("status_bar_height");
	}

	protected int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int getSystemDimen(String name) {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 when the dimen does not exist, so a missing bar gives a height
		// of 0 rather than an exception.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * 让弹出层覆盖状态栏
	 */
	protected void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
		// Turning clipping off lets the popup extend under the status bar. The layout-in-screen
		// flag exists only from API 23 (M), so older devices rely on clipping alone.
		popupWindow.setClippingEnabled(!needFullScreen);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			popupWindow.setLayoutInScreenEnabled(needFullScreen);
		}
	}
}
