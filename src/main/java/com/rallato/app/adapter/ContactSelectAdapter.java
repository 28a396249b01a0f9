/*
 * Holds the chosen members in the adapter's own list, which rejects a second entry with the same
 * Uid and removes by Uid; every add or remove refreshes the strip. A tapped member goes to the
 * delete listener unless the host activity reports it locked, and the adapter itself removes
 * nothing on a tap.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.R;
import com.rallato.app.activity.ContactSelectActivityV2;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.listener.OnMemberDeleteListener;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 发起聊天已选成员横条：点成员即取消选择（宿主的锁定成员除外）
 */
@EBean
public class ContactSelectAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Member> mMembers = new ArrayList<Member>();
	private OnMemberDeleteListener mOnMemberDeleteListener;

	public ContactSelectAdapter(Context context) {
		mContext = context;
	}

	public void setOnMemberDeleteListener(OnMemberDeleteListener l) {
		mOnMemberDeleteListener = l;
	}

	/**
	 * Returns the live list, so a caller that changes it bypasses the Uid check and the refresh.
	 */
	public List<Member> getMembers() {
		return mMembers;
	}

	/** 同一Uid只加一次 */
	public void addMember(Member member) {
		if (!Utils.listContains(mMembers, member.Uid)) {
			mMembers.add(member);
		}
		// Refreshes even when the member was already present.
		notifyDataSetChanged();
	}

	public void addMembers(List<Member> members) {
		for (Member member : members) {
			if (!Utils.listContains(mMembers, member.Uid)) {
				mMembers.add(member);
			}
		}
		notifyDataSetChanged();
	}

	public void removeMember(Member member) {
		// Walking backwards keeps the indexes valid while removing, and drops every entry with
		// that Uid, not just the first.
		for (int i = mMembers.size() - 1; i >= 0; i--) {
			if (mMembers.get(i).Uid.equals(member.Uid)) {
				mMembers.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public void removeMembers(List<Member> members) {
		// Each removeMember call refreshes, so removing n members refreshes n times.
		for (Member member : members) {
			removeMember(member);
		}
	}

	private boolean isLocked(Member member) {
		// Lock state is known only inside ContactSelectActivityV2; under any other context nothing
		// is locked and every tap is forwarded.
		if (mContext instanceof ContactSelectActivityV2) {
			List<Member> lockMembers = ((ContactSelectActivityV2) mContext).getLockMembers();
			return lockMembers != null && Utils.listContains(lockMembers, member.Uid);
		}
		return false;
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	@Override
	public Member getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact_select, parent, false);
		}
		final Member member = mMembers.get(position);
		((TextView) convertView.findViewById(R.id.txtName)).setText(member.NickName);
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
		imgAvatar.setImageResource(R.drawable.ic_default_avata);
		if (member.Avatar != null && ImageLoader.getInstance().isInited()) {
			CommonMethod.showBitmap(mContext, member.Avatar, imgAvatar, R.drawable.ic_default_avata);
		}
		// A new handler is set on every bind to capture the row's current member, and the lock is
		// checked at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLocked(member) && mOnMemberDeleteListener != null) {
					mOnMemberDeleteListener.onMemberDelete(member);
				}
			}
		});
		return convertView;
	}
}
