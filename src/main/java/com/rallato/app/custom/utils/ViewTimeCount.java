/*
 * Counts down on a Button or TextView: each tick writes the remaining seconds into the view and
 * disables it, and on finish it puts back the text captured in the constructor and enables it
 * again. Callers build it and then call start() from CountDownTimer.
 */
package com.rallato.app.custom.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ViewTimeCount extends CountDownTimer {

	public final static long TIME_OUT = 1000 * 60;
	public final static String SEPARATOR = "#";

	private String orgTxt;
	private View view;
	private String desc;

	public ViewTimeCount(long millisInFuture, long countDownInterval, View view, String desc) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		// The text is captured once, here, so onFinish restores what the view showed before the
		// countdown started; for a view that is neither Button nor TextView it stays null.
		this.orgTxt = getText(view);
		this.desc = desc;
	}

	@Override
	public void onFinish() {
		setText(view, this.orgTxt);
		view.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left shows as 59.
		String second = getSecond(millisUntilFinished / 1000);
		if(this.desc == null || "".equals(this.desc)){
			setText(view, second + "秒");
		}else{
			// A desc with one "#" gives prefix and suffix: "Resend (#)" with 9 s left shows
			// "Resend (09秒)". "Resend #" splits to one part because trailing empties are dropped,
			// and more than one "#" leaves the text unchanged.
			String[] desc = this.desc.split(SEPARATOR);
			if(desc.length == 2){
				setText(view, desc[0] + second + "秒" + desc[1]);
			}else if(desc.length == 1){
				setText(view, desc[0] + second + "秒");
			}
		}
		view.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void setText(View view, String txt) {
		if (view instanceof Button) {
			((Button) view).setText(txt);
		} else if (view instanceof TextView) {
			((TextView) view).setText(txt);
		}
	}

	@SuppressWarnings("deprecation")
	private String getText(View view) {
		String txt = null;
		if (view instanceof Button) {
			txt = ((Button) view).getText().toString();
		} else if (view instanceof TextView) {
			txt = ((TextView) view).getText().toString();
		}
		return txt;
	}

	/**
	 * Pads to two digits: 5 becomes "05", 12 stays "12".
	 */
	private String getSecond(long millisUntilFinished) {
		return millisUntilFinished < 10 ? "0" + millisUntilFinished : String
				.valueOf(millisUntilFinished);
	}

}
