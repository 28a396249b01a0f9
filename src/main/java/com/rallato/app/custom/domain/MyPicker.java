/*
 * Bean for a date or time picker. It extends MyControl for its CallBack. value, min and max are
 * kept as plain strings, and the three shared formats give the text shapes for date, time and date
 * with time.
 */
package com.rallato.app.custom.domain;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 选择器：type为pkd(日期)、pkt(时间)或pdt(日期时间)
 */
public class MyPicker extends MyControl {

	/**
	 * Static instances built once with the default locale and shared by every caller. HH is the 24
	 * hour clock, so an afternoon time is written as 14:05, not 2:05.
	 */
	public static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat HH24_MI = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static final SimpleDateFormat YYYY_MM_DD_HH24_MI = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private String type;
	private String hint;
	private String value;
	private String min;
	private String max;
	private String text;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
