/*
 * Shows a full-screen popup listing invite methods and starts the Intent of whichever one is
 * tapped. The constructor casts the Context to IPopupWindowController, inflates the layout and
 * wires the listeners once; show then places the popup over the anchor. Tapping the background,
 * the cancel button or an item dismisses the popup. Pressing back while the background layer has
 * focus dismisses it too.
 */
package com.rallato.app.custom.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallato.app.R;
import com.rallato.app.custom.utils.InviteUtil;
import com.rallato.app.view.InviteSelectView;

public class PopupWindowInvite extends BasePopupWindow{
	/** 当前上下文 */
	private Context mContext;
	private LayoutInflater inflater;
	private LinearLayout lltPopup;
	private RelativeLayout rltInvite;
	private LinearLayout lltInvite = null;
	private InviteSelectView viewInviteSelect;
	private Button btnCancel;

	/**
	 * 构造函数
	 * 
	 * @param ct 上下文
	 */
	public PopupWindowInvite(Context ct) 
	{
		mContext = ct;
		// 父窗口回调接口
		controller = (IPopupWindowController)mContext;
		// 初始化邀请弹出菜单UI
		initPopupWindow();
	}

	/**
	 * 初始化邀请弹出菜单UI
	 */
	@SuppressLint("NewApi")
	private void initPopupWindow()
	{
		// The window is created only after every listener is attached; show relies on it being
		// non-null.
		if(mPopupWindow == null)
		{
			inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_invite, null);
			// 邀请弹出菜单背景层
	        rltInvite = (RelativeLayout) lltPopup.findViewById(R.id.rltInvite);
	        // 邀请弹出菜单层
	        lltInvite = (LinearLayout) lltPopup.findViewById(R.id.lltInvite);
	        // 选择邀请方式
	        viewInviteSelect = (InviteSelectView) lltPopup.findViewById(R.id.viewInviteSelect);
	        // 取消
	        btnCancel = (Button) lltPopup.findViewById(R.id.btnCancel);
			// 邀请弹出框背景层事件，设置点击空白区域取消邀请弹出框
			rltInvite.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					// 点击空白区域隐藏邀请弹出层
					mPopupWindow.dismiss();
				}
			});
			
			rltInvite.setOnKeyListener(new OnKeyListener() 
			{	
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// 点回退取消弹出层
				        if (mPopupWindow != null && mPopupWindow.isShowing())
				        {   
		                    // Focus is dropped before dismissing, because show sets it again each
		                    // time the popup appears.
		                    mPopupWindow.setFocusable(false);
					        mPopupWindow.dismiss();  
				        }
					}
					// Returns false after dismissing, so the back key event is not consumed here.
					return false;
				}
			});		
			// 取消邀请弹出层
			btnCancel.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// 点击取消隐藏邀请弹出层
					mPopupWindow.dismiss();
				}
			});
			// 选择邀请方式
			viewInviteSelect.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// 点击选择某项邀请方式后收起邀请弹出框
					mPopupWindow.setFocusable(false);
					mPopupWindow.dismiss();
					// The list of InviteSelectView must hold InviteUtil.InviteForm items, or this
					// cast throws ClassCastException; the popup is already dismissed by then.
					InviteUtil.InviteForm inviteForm = (InviteUtil.InviteForm)parent.getItemAtPosition(position);	
					// 跳转到所选邀请方式的界面
					mContext.startActivity(inviteForm.mIntent);
				}
				
			});
			// 实例化弹出框
			mPopupWindow = new PopupWindow(lltPopup, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		// Runs outside the null check, so the in_down animation starts every time this method
		// runs; the constructor is its only caller.
		lltInvite.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.in_down));
	}

	/** 
	 * 在父窗口控件上显示弹出框
	 * @param ut 父窗口控件
	 */
	@Override
	public void show(View ut)
    {
		if (!mPopupWindow.isShowing())
		{
			// popupWindow需设置具有Focuseable以具备处理KeyDown的事件
			mPopupWindow.setFocusable(true);
			// NO_GRAVITY with offsets 0, 0 places the popup at the top-left of the anchor's
			// window; with FILL_PARENT size it covers that window.
			mPopupWindow.showAtLocation(ut, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
    }

	@Override
	public void dismiss() {
		// Only delegates to BasePopupWindow.dismiss.
		super.dismiss();
	}
}
