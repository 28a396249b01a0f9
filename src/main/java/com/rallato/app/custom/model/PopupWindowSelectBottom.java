/*
 * Full-screen popup that shows a list of PopupSelectItem rows in a bottom panel, with an optional
 * cancel button. Each constructor stores the style values and then builds the views at once, so
 * setCancelBtn and setOnItemClickListener work only on a built instance. Taps outside the panel
 * and the back key dismiss. Item clicks go to the listener the caller supplies.
 */
package com.rallato.app.custom.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;

import java.util.List;

public class PopupWindowSelectBottom extends BasePopupWindow {
	
	private Context mContext;
	
	private LinearLayout lltPopup;
	private RelativeLayout rltPopup;
	private LinearLayout lltSelect;
	private LinearLayout lltLsvSelect;
	private ListView lsvSelect;
	private View viewPlace;
	private LinearLayout lltCancel;
	private TextView txtCancel;
	
	private LayoutInflater inflater;
	
	/**
	 * No custom background; -1 for both colors makes the adapter keep the layout's colors.
	 */
	public PopupWindowSelectBottom(Context context, List<PopupSelectItem> list) {
		this.mContext = context;
		bg = null;
		itemBgColor = -1;
		itemTxtColor = -1;
		controller = (IPopupWindowController) mContext;
	
		initPopupWindow(list);
	}
	
	public PopupWindowSelectBottom(Context context, List<PopupSelectItem> list, Drawable bg, int itemBgColor, int itemTxtColor) {
		this.mContext = context;
		this.bg = bg;
		this.itemBgColor = itemBgColor;
		this.itemTxtColor = itemTxtColor;
		controller = (IPopupWindowController) mContext;
	
		initPopupWindow(list);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initPopupWindow(List<PopupSelectItem> list) {
		if (mPopupWindow == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_select_bottom, null);
			
			rltPopup = (RelativeLayout) lltPopup.findViewById(R.id.rltSelect);
			lltSelect = (LinearLayout) lltPopup.findViewById(R.id.lltSelect);
			lltLsvSelect = (LinearLayout) lltPopup.findViewById(R.id.lltLsvSelect);
			lsvSelect = (ListView) lltPopup.findViewById(R.id.lsvSelect);
			viewPlace = (View) lltPopup.findViewById(R.id.viewPlace);
			lltCancel = (LinearLayout) lltPopup.findViewById(R.id.lltCancel);
			txtCancel = (TextView) lltPopup.findViewById(R.id.txtCancel);
			
			// A custom background replaces the list's background, and item backgrounds are forced
			// transparent so it shows through, overriding any itemBgColor passed in.
			if (bg != null) {
				lltLsvSelect.setBackground(bg);
				itemBgColor = mContext.getResources().getColor(R.color.transparent);
			}
			
			// Created after that change so the adapter receives the final item color.
			PopupSelectAdapter adapter = new PopupSelectAdapter(mContext, list, itemBgColor, itemTxtColor);
			lsvSelect.setAdapter(adapter);
			
			rltPopup.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the back key dismisses, and only while the window is showing; false
					// lets the event go on.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
							dismiss();
						}
					}
					return false;
				}
			});
				
			rltPopup.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
					
			lltPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
					
			// Consumes taps inside the panel so they do not reach the outer listeners that
			// dismiss.
			lltSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			mPopupWindow = new PopupWindow(lltPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lltSelect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_down));
	}
	
	@Override
	public void show(View parent) {
		if(!mPopupWindow.isShowing()){
			mPopupWindow.setFocusable(true);
			fitPopupWindowOverStatusBar(mPopupWindow, true);
			// ADJUST_RESIZE makes the window shrink when the soft keyboard appears instead of
			// being covered.
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
	}
	
	/**
	 * Empty text keeps the layout's label and -1 keeps its color. With a drawable, the drawable
	 * goes on the container and the label turns transparent; without one, the spacer view is shown
	 * instead. Either way the button becomes visible and dismisses on tap.
	 */
	public void setCancelBtn(String txt, int txtColor, Drawable BgDrawable) {
		if (isNotNil(txt)) {
			txtCancel.setText(txt);
		}
		if (txtColor != -1) {
			txtCancel.setTextColor(txtColor);
		}
		if (BgDrawable != null) {
			lltCancel.setBackground(BgDrawable);
			txtCancel.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		} else {
			viewPlace.setVisibility(View.VISIBLE);
		}
		txtCancel.setVisibility(View.VISIBLE);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * The listener is attached directly to the list; the popup itself does not close on an item
	 * click.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		lsvSelect.setOnItemClickListener(listener);
	}
	
	public void dismiss() {
		super.dismiss(mContext, null, -1);
	}
}
