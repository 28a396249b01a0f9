/*
 * Screen that edits one value described by a MyInput extra and hands it back to the caller.
 * afterViews configures the title, the confirm button and the EditText from the MyInput fields.
 * Tapping the confirm button runs ensure, which checks the trimmed text and finishes with
 * RESULT_OK. finish is overridden so the soft keyboard is hidden on every exit path.
 */
package com.rallato.app.custom.model;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.custom.domain.MyInput;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 输入页面：按MyInput显示输入框，确定后以"control"(MyInput)和"param"(输入值)返回
 */
@EActivity(R.layout.activity_input)
public class InputActivity extends BaseActivity {

	@Extra
	MyInput input;

	@ViewById
	EditText edtInput;

	@AfterViews
	void afterViews() {
		initTitle(input.getHint());
		// 确定按钮
		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText(isNotNil(input.getText()) ? input.getText() : "确定");
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensure();
			}
		});

		edtInput.setHint(input.getHint());
		edtInput.setText(input.getValue());
		// 限定输入字符个数
		if (input.getSize() > 0) {
			// setFilters replaces any existing filters, so the length cap is the only filter; a
			// size of 0 or less leaves the length unlimited.
			edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(input.getSize()) });
		}
		// 多行文本输入框
		if ("txa".equals(input.getType())) {
			edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edtInput.setGravity(Gravity.TOP);
			edtInput.setMinLines(5);
		} else {
			edtInput.setSingleLine(true);
		}
		// 数字
		if ("num".equals(input.getKeypad())) {
			// setInputType replaces the whole type, so a "txa" field with keypad "num" loses its
			// multi-line flag and gets the phone keypad.
			edtInput.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// 光标位于输入框的最后
		Editable etext = edtInput.getText();
		Selection.setSelection(etext, etext.length());
		showSoftInput(edtInput, true);
	}

	void ensure() {
		String value = edtInput.getText().toString().trim();
		// 校验正则表达式
		if (isNotNil(input.getRegex()) && !CommonMethod.regexMatches(value, input.getRegex())) {
			showToast("输入的内容格式有误");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("control", input);
		// 若输入了回车，转换为<br>标签
		intent.putExtra("param", value.replace("\n", "<br>"));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		showSoftInput(edtInput, false);
		super.finish();
	}
}
