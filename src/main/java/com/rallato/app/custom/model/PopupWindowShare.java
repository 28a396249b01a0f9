/*
 * Shows a full-screen share sheet for content that is fixed when the popup is constructed. Each
 * target entry first disables itself and dismisses the popup, then hands the stored url, title,
 * desc and imgUrl to one channel. The two WeChat entries start WXEntryActivity with a bundle,
 * Weibo starts WBShareRespActivity, QQ and QZone go through TTUtils, and the link entry copies
 * currentUrl to the clipboard. The context is cast both to IPopupWindowController and to
 * BaseActivity, so it must be a BaseActivity that implements the controller interface.
 */
package com.rallato.app.custom.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.ttopen.TTUtils;
import com.rallato.app.wbsdk.WBShareRespActivity;
import com.rallato.app.wxapi.WXEntryActivity;

public class PopupWindowShare extends BasePopupWindow {
	private Context mContext;
	private LayoutInflater inflater;
	private LinearLayout lltPopup;
	private RelativeLayout rltPopup;
	private LinearLayout lltWeChatQuan;
	private LinearLayout lltWeChat;
    private LinearLayout lltWeiBo;
    private LinearLayout lltQQ;
    private LinearLayout lltQZone;
	private LinearLayout lltLink;
	private ImageView imgClose;
	/**
	 * Only the link entry uses currentUrl. Every other target shares url instead.
	 */
	private String currentUrl;
    private String url;
    private String title;
    private String desc;
    private String imgUrl;
    
	public PopupWindowShare(Context context, String currentUrl, String url, String title, String desc, String imgUrl) {
		this.mContext = context;
		this.currentUrl = currentUrl;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
		controller = (IPopupWindowController) mContext;
		initPopupWindow();
	}

	@SuppressLint("NewApi")
	private void initPopupWindow() {
		if (mPopupWindow == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_share, null);
			rltPopup = (RelativeLayout) lltPopup.findViewById(R.id.rltShare);
			lltWeChatQuan = (LinearLayout) lltPopup.findViewById(R.id.lltWeChatQuan);
			lltWeChat = (LinearLayout) lltPopup.findViewById(R.id.lltWeChat);
			lltWeiBo = (LinearLayout) lltPopup.findViewById(R.id.lltWeiBo);
			lltQQ = (LinearLayout) lltPopup.findViewById(R.id.lltQQ);
	        lltQZone = (LinearLayout) lltPopup.findViewById(R.id.lltQZone);
			lltLink = (LinearLayout) lltPopup.findViewById(R.id.lltLink);
			imgClose = (ImageView) lltPopup.findViewById(R.id.imgClose);
			
			lltWeChatQuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the entry before dismissing keeps a quick second tap from
					// launching the share a second time.
					lltWeChatQuan.setClickable(false);
					dismiss();

					// This bundle differs from the lltWeChat one only in its type value: 1 here, 0
					// there. The yoptag value marks the bundle for WXEntryActivity.
					Bundle b = new Bundle();
					b.putString("yoptag", "yop2wechat");
					b.putInt("type", 1);
					b.putString("url", url);
	                b.putString("title", title);
	                b.putString("desc", desc);
	                b.putString("imgUrl", imgUrl);
					((BaseActivity) mContext).callActivity((BaseActivity) mContext, WXEntryActivity.class, b);
				}
			});
			
			lltWeChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lltWeChat.setClickable(false);
					dismiss();
					
					Bundle b = new Bundle();
					b.putString("yoptag", "yop2wechat");
					b.putInt("type", 0);
					b.putString("url", url);
					b.putString("title", title);
					b.putString("desc", desc);
					b.putString("imgUrl", imgUrl);
					((BaseActivity) mContext).callActivity((BaseActivity) mContext, WXEntryActivity.class, b);
				}
			});

			lltWeiBo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lltWeiBo.setClickable(false);
					dismiss();

		            // Unlike the WeChat bundles, this one carries no yoptag or type, only the four
		            // content strings.
		            Bundle b = new Bundle();
		            b.putString("url", url);
		            b.putString("title", title);
		            b.putString("desc", desc);
		            b.putString("imgUrl", imgUrl);
					((BaseActivity) mContext).callActivity((BaseActivity) mContext, WBShareRespActivity.class, b);
				}
			});
			
			lltQQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lltQQ.setClickable(false);
					dismiss();
					// A new TTUtils is created for each tap, bound to the current context.
					TTUtils utils = new TTUtils(mContext);
					utils.sendToQQ(url, title, desc, imgUrl);
				}
			});
			
			lltQZone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lltQZone.setClickable(false);
					dismiss();

					TTUtils utils = new TTUtils(mContext);
					utils.sendToQzone(url, title, desc, imgUrl);
				}
			});
			
			lltLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lltLink.setClickable(false);
					dismiss();
					
					// The toast reports success right after the copy call, with no check of its
					// outcome.
					CommonMethod.copy(mContext, currentUrl);
					((BaseActivity) mContext).showToast("复制成功");
				}
			});
			
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgClose.setClickable(false);
					dismiss();
				}
			});
			
			rltPopup.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Unlike the upload popup, this handler checks neither the key action nor
					// whether the popup is showing. It dismisses on both down and up events of the
					// back key.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dismiss();
					}
					return false;
				}
			});
			
			mPopupWindow = new PopupWindow(lltPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// The slide-in animation runs on rltPopup on every init call, outside the null guard.
		rltPopup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_down));
	}

	@Override
	public void show(View parent) {
		// This show sets only focus, with no status-bar fitting or soft input mode.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
	}

	public void dismiss() {
		super.dismiss(mContext, null, -1);
	}
}
