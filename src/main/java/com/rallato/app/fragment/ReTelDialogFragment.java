/*
 * Shows a one-field dialog prefilled with the current landline number and reports a changed number
 * to a registered listener. The field accepts '+', '-' and digits, up to 20 characters, with the
 * cursor placed at the end. On confirm, blank input only shows a toast and unchanged input does
 * nothing. Any other input goes to onTelChange when a listener is set.
 */
package com.rallato.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.rallato.app.utils.Utils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 修改座机
 */
@EFragment public class ReTelDialogFragment extends DialogFragment {
	/**
	 * May be null; the field then starts empty and the cursor step is skipped.
	 */
	@FragmentArg
	String tel;

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("修改座机号");
		final EditText et = new EditText(getActivity());
		et.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_NORMAL);
		et.setSingleLine();
		et.setText(tel);
		et.setKeyListener(DigitsKeyListener.getInstance("+-0123456789"));
		InputFilter[] filters = {new InputFilter.LengthFilter(20)};//限制长度
		et.setFilters(filters);
		if (tel != null) {
			Selection.setSelection(et.getEditableText(), tel.length());//设置光标在文字末尾
		}
		builder.setView(et);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				String _tel = et.getText().toString();
				// Text of only spaces counts as empty. In the next branch only the equality test
				// matters, so an unchanged "010-1234" calls nothing.
				if (TextUtils.isEmpty(_tel) || (_tel.trim().length() == 0)) {
					Utils.showToastShort(getActivity(), "座机号码不能为空！");
				} else if (!TextUtils.isEmpty(_tel) && (_tel.trim().length() != 0) && !_tel.equals(tel)) {//有输入且输入号码有变化，提交修改
					if (mOnTelChangeListener != null) {
						mOnTelChangeListener.onTelChange(_tel);
					}
				}
			}
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Optional; while it is null a changed number is dropped.
	 */
	private OnTelChangeListener mOnTelChangeListener;

	public void setOnTelChangeListener(OnTelChangeListener l) {
		mOnTelChangeListener = l;
	}

	public interface OnTelChangeListener {
		void onTelChange(String tel);
	}
}
