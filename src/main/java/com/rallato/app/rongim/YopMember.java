package com.rallato.app.rongim;

import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. The setters copy elements into the held lists, so the getters return
 * the same live lists that later set or clear calls change.
 */
public class YopMember {
	private static YopMember mInstance;
	private List<Member> members = new ArrayList<Member>();
	private List<Member> starMembers = new ArrayList<Member>();
	
	public static YopMember getInstance(){
		if(mInstance == null){
			mInstance = new YopMember();
		}
		return mInstance;
	}
	
	public List<Member> getMembers(){
		return members;
	}
	
	public void setMembers(List<Member> members) {
		this.members.clear();
		this.members.addAll(members);
	}

	public void clearMembers() {
		this.members.clear();
	}
	
	public void setStarMembers(List<Member> members){
		this.starMembers.clear();
		this.starMembers.addAll(members);
	}
	
	public List<Member> getStarMembers() {
		return starMembers;
	}
	
	public void clearStarMembers() {
		this.starMembers.clear();
	}

}
