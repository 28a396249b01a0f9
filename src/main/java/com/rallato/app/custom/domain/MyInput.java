/*
 * Bean for a page input box. It extends MyControl, so it also carries a CallBack, and it holds the
 * display and check settings: hint, initial value, size, regex, text and keypad. Nothing in the
 * class checks values itself.
 */
package com.rallato.app.custom.domain;


/**
 * 输入框：type为ipt(单行)或txa(多行)
 */
public class MyInput extends MyControl {

	private String type;
	private String hint;
	private String value;
	private int size;
	/**
	 * A pattern kept as text. CommonMethod.regexMatches can test a value against it and gives
	 * false when either string is null.
	 */
	private String regex;
	private String text;
	private String keypad;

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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getKeypad() {
		return keypad;
	}

	public void setKeypad(String keypad) {
		this.keypad = keypad;
	}
}
