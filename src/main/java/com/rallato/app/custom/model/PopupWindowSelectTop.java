/*
 * Full-screen popup that drops a list in from the top, placed sideways by a RelativeLayout rule,
 * with the list width sized to its widest row. Closing by the back key or a tap outside the panel
 * also tells the controller to reset the title icon to the down arrow. Item clicks go to a
 * listener set through setOnItemClickListener. All views are built in the constructor.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallato.app.R;

import java.util.List;

public class PopupWindowSelectTop extends BasePopupWindow {

	private Context mContext;
	
	private LinearLayout lltPopup;
	private RelativeLayout rltPopup;
	private LinearLayout lltSelect;
	private LinearLayout lltLsvSelect;
	private ListView lsvSelect;

	private LayoutInflater inflater;
	
	/**
	 * A RelativeLayout rule verb passed to addRule, such as ALIGN_PARENT_RIGHT, not a Gravity
	 * constant.
	 */
	private int gravity;

	public PopupWindowSelectTop(Context context, List<PopupSelectItem> list, int gravity) {
		this.mContext = context;
		this.gravity = gravity;
		bg = null;
		itemBgColor = -1;
		itemTxtColor = -1;
		controller = (IPopupWindowController) mContext;
	
		initPopupWindow(list);
	}

	public PopupWindowSelectTop(Context context, List<PopupSelectItem> list, int gravity, Drawable bg, int itemBgColor, int itemTxtColor) {
		this.mContext = context;
		this.gravity = gravity;
		this.bg = bg;
		this.itemBgColor = itemBgColor;
		this.itemTxtColor = itemTxtColor;
		controller = (IPopupWindowController) mContext;
	
		initPopupWindow(list);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initPopupWindow(List<PopupSelectItem> list) {
		if (mPopupWindow == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_select_top, null);
			
			rltPopup = (RelativeLayout) lltPopup.findViewById(R.id.rltSelect);
			lltSelect = (LinearLayout) lltPopup.findViewById(R.id.lltSelect);
			lltLsvSelect = (LinearLayout) lltPopup.findViewById(R.id.lltLsvSelect);
			lsvSelect = (ListView) lltPopup.findViewById(R.id.lsvSelect);
			
			if (bg != null) {
				lltLsvSelect.setBackground(bg);
				itemBgColor = mContext.getResources().getColor(R.color.transparent);
			}
			LinearLayout.LayoutParams rltSelectLp = (LinearLayout.LayoutParams) rltPopup.getLayoutParams();
			// The navigation bar height becomes the top margin of the outer layout.
			setOffset(getNavigationBarHeight());
			rltSelectLp.topMargin = offset;
			rltPopup.setLayoutParams(rltSelectLp);
			
			RelativeLayout.LayoutParams  lltSelectLp = (RelativeLayout.LayoutParams ) lltSelect.getLayoutParams();
			setOffset(getNavigationBarHeight());
			// Adds the caller's rule to the panel's RelativeLayout params, which places the panel
			// inside the outer layout.
			lltSelectLp.addRule(gravity);
			lltSelect.setLayoutParams(lltSelectLp);
			
			PopupSelectAdapter adapter = new PopupSelectAdapter(mContext, list, itemBgColor, itemTxtColor);
			lsvSelect.setAdapter(adapter);
			// Must follow setAdapter, because the sizing reads rows from the list's adapter.
			setListViewBasedOnChildren(lsvSelect);
			
			rltPopup.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
						// Only the back key dismisses and resets the arrow; other keys pass
						// through because false is returned.
						controller.setTitleImg(R.drawable.title_arrow_down);
					}
					return false;
				}
			});
				
			rltPopup.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					dismiss();
					controller.setTitleImg(R.drawable.title_arrow_down);
				}
			});
					
			lltPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					controller.setTitleImg(R.drawable.title_arrow_down);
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
		lltSelect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_top));
	}
	
	@Override
	public void show(View parent) {
		if(!mPopupWindow.isShowing()) {
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		lsvSelect.setOnItemClickListener(listener);
	}
	
	public void dismiss() {
		super.dismiss(mContext, null, -1);
	}
	
	//保障listview完全显示
	private void setListViewBasedOnChildren(ListView listView) {
		// Builds and measures every row, then sets the list width to the widest row plus 14 px on
		// each side; for rows 180 and 240 px wide the list gets 268 px. With no adapter the list
		// is left unchanged.
		int i;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0, itemWidth = 0, maxWidth = 0;
		for (i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            // A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            itemWidth = listItem.getMeasuredWidth();
            if (itemWidth > maxWidth) {
            	maxWidth = itemWidth;
            }
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.width = maxWidth + 14 + 14;  
        listView.setLayoutParams(params); 
	}

}
