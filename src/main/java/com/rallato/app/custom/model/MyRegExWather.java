/*
 * TextWatcher that strips every match of the given regex from an EditText after each edit, then
 * moves the cursor to the end.
 */
package com.rallato.app.custom.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入监听：删除匹配正则的字符（如 "[^0-9]" 只允许数字）
 */
public class MyRegExWather implements TextWatcher {

	private EditText editText;
	private String regex;

	public MyRegExWather(EditText editText, String regex) {
		this.editText = editText;
		this.regex = regex;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = text.replaceAll(regex, "");
		if (!filtered.equals(text)) {
			// setText re-enters afterTextChanged, but the second pass finds nothing to strip, so
			// the recursion stops. With "[^0-9]", for example, "a1b2" becomes "12".
			editText.setText(filtered);
			editText.setSelection(filtered.length());
		}
	}
}
