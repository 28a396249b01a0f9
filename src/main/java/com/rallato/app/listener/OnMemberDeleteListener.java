/*
 * Callback interface that receives the Member being deleted.
 */
package com.rallato.app.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * OnMemberDeleteListener
 *<p>监听Member被删除</p>
 */
public interface OnMemberDeleteListener {

	void onMemberDelete(Member member);
}
