/*
 * Callback interface that receives the Member that was clicked.
 */
package com.rallato.app.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * OnMemberClickListener
 *<p>监听Member被点击</p>
 */
public interface OnMemberClickListener {
	
	public void onMemberClick(Member member);
}
