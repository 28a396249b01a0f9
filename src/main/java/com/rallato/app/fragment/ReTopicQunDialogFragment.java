/*
 * Shows a dialog for renaming a group. onCreateDialog places an EditText prefilled with the topic
 * argument inside an AlertDialog. The confirm button trims the input and reports it through
 * OnTopicChangeListener only when it is non-empty and differs from topic.
 */
package com.rallato.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.utils.Utils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 修改群名称
 */
@EFragment public class ReTopicQunDialogFragment extends DialogFragment {
	/**
	 * Set from the arguments before onCreate; when it is null, the edit box starts empty.
	 */
	@FragmentArg
	String topic;

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.jchat_topic_title);
		final EditText et = new EditText(getActivity());
		et.setSingleLine();
		et.setText(topic);
		InputFilter[] filters = {new InputFilter.LengthFilter(64)};//限制长度
		et.setFilters(filters);
		// A null topic leaves no text, so the cursor is not moved.
		if (topic != null) {
			Selection.setSelection(et.getEditableText(), et.getText().length());//设置光标在文字末尾
		}
		builder.setView(et);
		builder.setNegativeButton(R.string.jchat_cancel, null);
		builder.setPositiveButton(R.string.jchat_confirm, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// Trimmed first, so "  " counts as empty, and " Team " equals a topic of "Team"
				// and triggers no callback.
				String _topic = et.getText().toString().trim();
				if (TextUtils.isEmpty(_topic)) {
					Utils.showToastShort(getActivity(), getString(R.string.jchat_topic_empty));
				} else if (!_topic.equals(topic)) {//有输入且名称有变化，提交修改
					// With no listener set, a valid change is dropped.
					if (mOnTopicChangeListener != null) {
						mOnTopicChangeListener.onTopicChange(_topic);
					}
				}
			}
		});
		return builder.create();
	}

	private OnTopicChangeListener mOnTopicChangeListener;

	public void setOnTopicChangeListener(OnTopicChangeListener l) {
		mOnTopicChangeListener = l;
	}

	public interface OnTopicChangeListener {
		void onTopicChange(String topic);
	}
}
