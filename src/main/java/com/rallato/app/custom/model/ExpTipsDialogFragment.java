/*
 * Builds a non-cancelable alert dialog with a fixed title, message and one dismiss button; the
 * button has no listener, so tapping it only closes the dialog.
 */
package com.rallato.app.custom.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 体验模式提示框：进入主页时提示当前为体验账号
 */
public class ExpTipsDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle("体验提示")
				.setMessage("您当前使用的是体验账号，体验数据仅供演示，会定期清除。\n如需开通正式账号，请点击首页左上角的客服电话联系我们。")
				.setPositiveButton("我知道了", null)
				.create();
	}
}
