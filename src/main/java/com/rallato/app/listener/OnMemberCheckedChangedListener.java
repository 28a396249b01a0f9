/*
 * Callback interface that receives a Member together with its new checked state.
 */
package com.rallato.app.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * OnMemberCheckedChangedListener
 *<p>监听Member的选择发生改变</p>
 */
public interface OnMemberCheckedChangedListener {

	void onMemberCheckedChanged(Member member, boolean isChecked);
}
