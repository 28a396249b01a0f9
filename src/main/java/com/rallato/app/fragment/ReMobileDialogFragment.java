/*
 * Shows a one-field dialog prefilled with the current mobile number and reports a changed number
 * to a registered listener. The field accepts only '+' and digits, up to 16 characters, with the
 * cursor placed at the end. On confirm, blank input only shows a toast and unchanged input does
 * nothing. Any other input goes to onMobileChange when a listener is set.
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
 * 修改手机号
 */
@EFragment public class ReMobileDialogFragment extends DialogFragment {
	/**
	 * May be null; the field then starts empty and the cursor step is skipped.
	 */
	@FragmentArg
	String mobile;

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("修改手机号");
		final EditText et = new EditText(getActivity());
		et.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_NORMAL);
		et.setSingleLine();
		et.setText(mobile);
		et.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
		InputFilter[] filters = {new InputFilter.LengthFilter(16)};//限制长度
		et.setFilters(filters);
		if (mobile != null) {
			Selection.setSelection(et.getEditableText(), mobile.length());//设置光标在文字末尾
		}
		builder.setView(et);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				String _mobile = et.getText().toString();
				// Text of only spaces counts as empty. The repeated checks in the next branch
				// always hold there, so only the equality test decides: an unchanged "138" calls
				// nothing.
				if (TextUtils.isEmpty(_mobile) || (_mobile.trim().length() == 0)) {
					Utils.showToastShort(getActivity(), "手机号码不能为空！");
				} else if (!TextUtils.isEmpty(_mobile) && (_mobile.trim().length() != 0) && !_mobile.equals(mobile)) {//有输入且输入号码有变化，提交修改
					if (mOnMobileChangeListener != null) {
						mOnMobileChangeListener.onMobileChange(_mobile);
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
	private OnMobileChangeListener mOnMobileChangeListener;

	public void setOnMobileChangeListener(OnMobileChangeListener l) {
		mOnMobileChangeListener = l;
	}

	public interface OnMobileChangeListener {
		void onMobileChange(String mobile);//新手机号
	}
}
