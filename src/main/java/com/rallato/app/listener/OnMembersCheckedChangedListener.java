/*
 * Batch form of the single-member checked callback: one call carries a list of Members and one
 * checked state shared by all of them.
 */
package com.rallato.app.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

/**
 * OnMembersCheckedChangedListener
 *<p>监听
 *@see OnMemberCheckedChangedListener
 *</p>
 */
public interface OnMembersCheckedChangedListener {

	void onMembersCheckedChanged(List<Member> members, boolean isChecked);
}
