/*
 * Full-screen popup with a DatePicker and a TimePicker, set up from a MyPicker. The picker's type
 * chooses which pickers stay visible and which format both reads the initial value and writes the
 * result. Its min and max limit the date picker. All setup happens in the constructor, and show
 * only displays the window. The confirm button formats the chosen moment, passes it to the
 * controller's returnFront under the key "value", and dismisses; a tap outside the panel or any
 * key event also dismisses.
 */
package com.rallato.app.custom.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rallato.app.R;
import com.rallato.app.custom.domain.MyPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PopupWindowPicker extends BasePopupWindow {
	
	private Context mContext;
	
	/**
	 * Height available to the pickers; in "pdt" mode each picker gets half of it.
	 */
	private int mViewHight;
	
	private LinearLayout lltPopup;
	private RelativeLayout rltPopup;
	private LinearLayout lltPicker;
	private RelativeLayout rltTitle;
	private TextView txtHint;
	private ImageView imgEnsure;
	
	private SimpleDateFormat currentSdf = null;
	private DatePicker dpkPicker;
	private TimePicker tpkPicker;
	
	private LayoutInflater inflater;
	
	public PopupWindowPicker (Context mContext, MyPicker picker, int mViewHight) {
		this.mContext = mContext;
		this.mViewHight = mViewHight;
		controller = (IPopupWindowController) mContext;
		initPopupWindow(picker);
	}

	@SuppressLint("NewApi")
	private void initPopupWindow(final MyPicker picker) {
		// Views and listeners are built only while no window exists; the enter animation below
		// runs on every call.
		if (mPopupWindow == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(R.layout.popup_picker, null);
			
			rltPopup = (RelativeLayout) lltPopup.findViewById(R.id.rlt_popup_picker);
			lltPicker = (LinearLayout) lltPopup.findViewById(R.id.llt_popup_picker);
			dpkPicker = (DatePicker)lltPopup.findViewById(R.id.dpk_popup_picker_picker);
			tpkPicker = (TimePicker)lltPopup.findViewById(R.id.tpk_popup_picker_picker);
			rltTitle = (RelativeLayout) lltPopup.findViewById(R.id.rlt_popup_picker_title);
			txtHint = (TextView) lltPopup.findViewById(R.id.txt_popup_picket_title_hint);
			imgEnsure = (ImageView) lltPopup.findViewById(R.id.img_popup_picker_ensure);
			
			LinearLayout.LayoutParams rltPickerLp = (LinearLayout.LayoutParams) rltPopup.getLayoutParams();
			// The offset is the sum of the navigation bar and status bar heights, applied as the
			// content's top margin.
			setOffset(getNavigationBarHeight() + getStatusBarHeight());
			rltPickerLp.topMargin = offset;
			rltPopup.setLayoutParams(rltPickerLp);
			txtHint.setText(picker.getHint());
			
			if (isNotNil(picker.getMin())) {
				Calendar c = Calendar.getInstance();
				// "now" means the current moment; any other text is parsed with
				// MyPicker.YYYY_MM_DD, and a parse failure leaves the calendar at the current
				// moment.
				if ("now".equals(picker.getMin())) {
					c.setTime(new Date());
				} else {
					try {
						c.setTime(MyPicker.YYYY_MM_DD.parse(picker.getMin()));
					} catch (Exception e) {
					}
				}
				// Rebuilds the date from year, month and day only, so the time of day is dropped;
				// Date(int, int, int) takes the year minus 1900.
				dpkPicker.setMinDate(new Date(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime());
			}
			
			if (isNotNil(picker.getMax())) {
				Calendar c = Calendar.getInstance();
				try {
					c.setTime(MyPicker.YYYY_MM_DD.parse(picker.getMax()));
				} catch (Exception e) {
				}
				// Unlike min, there is no "now" keyword here; unparsable text gives the current
				// date as the maximum.
				dpkPicker.setMaxDate(new Date(c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime());
			}
			
			// "pkd" shows the date only, "pkt" the time only, and "pdt" both, at half height each.
			// For any other type currentSdf stays null and both pickers stay visible.
			if ("pkd".equals(picker.getType())) {
				currentSdf = MyPicker.YYYY_MM_DD;
				tpkPicker.setVisibility(View.GONE);
			} else if ("pkt".equals(picker.getType())) {
				currentSdf = MyPicker.HH24_MI;
				dpkPicker.setVisibility(View.GONE);
			} else if ("pdt".equals(picker.getType())) {
				currentSdf = MyPicker.YYYY_MM_DD_HH24_MI;
				ViewGroup.LayoutParams vlpDpkPicker = dpkPicker.getLayoutParams();
				vlpDpkPicker.height = mViewHight / 2;
				dpkPicker.setLayoutParams(vlpDpkPicker);
				ViewGroup.LayoutParams vlpTpkPicker = tpkPicker.getLayoutParams();
				vlpTpkPicker.height = mViewHight / 2;
				tpkPicker.setLayoutParams(vlpTpkPicker);
			}
			Calendar calendar = Calendar.getInstance();
			// The initial value is parsed with the format chosen for the type; if parsing fails,
			// both pickers start at the current moment.
			calendar.setTime(convertDate(currentSdf, picker.getValue()));
			// No change listener is passed, because the values are read only when confirm is
			// pressed.
			dpkPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

			tpkPicker.setIs24HourView(true);
			tpkPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			tpkPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			
			// Any key event, of any key or action, dismisses; returning false still lets the event
			// go on.
			rltPopup.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					dismiss();
					return false;
				}
			});
			
			//点击非窗口取消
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
				
			// Empty listeners make the panel and the title consume taps, so taps inside them do
			// not reach the outer listeners that dismiss.
			lltPicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
			
			rltTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			imgEnsure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Starts from the current moment and overwrites only the fields of visible
					// pickers, so the hidden picker's part comes from now.
					Calendar calendar = Calendar.getInstance();
					if (dpkPicker.getVisibility() == View.VISIBLE) {
						calendar.set(Calendar.YEAR, dpkPicker.getYear());
						calendar.set(Calendar.MONTH, dpkPicker.getMonth());
						calendar.set(Calendar.DAY_OF_MONTH, dpkPicker.getDayOfMonth());
					}
					if (tpkPicker.getVisibility() == View.VISIBLE) {
						calendar.set(Calendar.HOUR_OF_DAY, tpkPicker.getCurrentHour());
						calendar.set(Calendar.MINUTE, tpkPicker.getCurrentMinute());
					}
					
					returnValue = currentSdf.format(calendar.getTime());
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("value", returnValue);
					controller.returnFront(picker, hashMap);
					dismiss();
				}
			});
			mPopupWindow = new PopupWindow(lltPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		}
		lltPicker.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_down));
	}
	
	/**
	 * Returns the current moment when parsing fails for any reason, including null text or a null
	 * format.
	 */
	private Date convertDate(SimpleDateFormat sdf, String text) {
		Date date = new Date();
		try {
			date = sdf.parse(text);
		} catch (Exception e) {
			
		}
		return date;
	}
	
	@Override
	public void show(View parent){
		// Does nothing if the window is already showing; focusable lets key events reach the
		// content.
		if(!mPopupWindow.isShowing()){
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
	}
	
	public void dismiss() {
		super.dismiss(mContext, null, -1);
	}
}
