/*
 * Cell positions are worked out from the member count and the two show flags, which isPositionAdd,
 * isPositionMinus and getCount all share. Every setter except the listener and user-name setters
 * refreshes the grid. getView resets each recycled cell before filling it as an add, minus or
 * member cell.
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
import com.rallato.app.custom.model.CommonMethod;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 群组信息的成员网格：成员后面依次是“添加”和“移除”格；移除模式下点成员即请求移除
 */
@EBean
public class ChatDetailAdapter extends BaseAdapter {

	public interface OnDelMemberListenr {
		void onDelMember(Member member);
	}

	private final Context mContext;
	private List<Member> mMembers = new ArrayList<Member>();
	private String mLocalUserName;
	private OnDelMemberListenr mOnDelMemberListenr;
	private boolean mShowAdd = false;
	private boolean mShowMinus = false;
	private boolean mDelMode = false;

	public ChatDetailAdapter(Context context) {
		mContext = context;
	}

	public void setLocalUserName(String localUserName) {
		mLocalUserName = localUserName;
	}

	public void setOnDelMemberListenr(OnDelMemberListenr listener) {
		mOnDelMemberListenr = listener;
	}

	public void changeData(List<Member> members) {
		mMembers = members;
		notifyDataSetChanged();
	}

	public List<Member> getMembers() {
		return mMembers;
	}

	public void setShowAdd(boolean showAdd) {
		mShowAdd = showAdd;
		notifyDataSetChanged();
	}

	public void setShowMinus(boolean showMinus) {
		mShowMinus = showMinus;
		if (!showMinus) {
			// Hiding the minus cell also leaves delete mode, so delete mode never outlasts the
			// minus cell.
			mDelMode = false;
		}
		notifyDataSetChanged();
	}

	public boolean isPositionAdd(int position) {
		// With 3 members and both flags on, add is position 3 and minus is position 4, for a count
		// of 5; with only minus on, minus is position 3.
		return mShowAdd && position == mMembers.size();
	}

	public boolean isPositionMinus(int position) {
		return mShowMinus && position == mMembers.size() + (mShowAdd ? 1 : 0);
	}

	public void setDelMode(boolean delMode) {
		mDelMode = delMode;
		notifyDataSetChanged();
	}

	public boolean isDelMode() {
		return mDelMode;
	}

	@Override
	public int getCount() {
		return mMembers.size() + (mShowAdd ? 1 : 0) + (mShowMinus ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The add and minus cells have no item and give null.
		return position < mMembers.size() ? mMembers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_chat_detail, parent, false);
		}
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtDel = (TextView) convertView.findViewById(R.id.txtDel);
		// Cells are recycled, so the delete mark and click handler left by a previous member cell
		// are cleared here before any branch sets them.
		txtDel.setVisibility(View.GONE);
		convertView.setOnClickListener(null);
		convertView.setClickable(false);

		if (isPositionAdd(position)) {
			imgAvatar.setImageResource(R.drawable.app_panel_add_icon);
			txtName.setText(R.string.chat_detail_add);
		} else if (isPositionMinus(position)) {
			imgAvatar.setImageResource(R.drawable.ic_chat_detail_minus);
			txtName.setText(R.string.chat_detail_minus);
		} else {
			final Member member = mMembers.get(position);
			txtName.setText(member.NickName);
			// The default avatar goes in first so a recycled cell never shows the earlier member's
			// picture; the image is requested only once ImageLoader is set up.
			imgAvatar.setImageResource(R.drawable.ic_default_avata);
			if (member.Avatar != null && ImageLoader.getInstance().isInited()) {
				CommonMethod.showBitmap(mContext, member.Avatar, imgAvatar, R.drawable.ic_default_avata);
			}
			// 移除模式：点击成员即请求移除，自己以外的成员显示移除标记
			if (mDelMode) {
				// A null local name puts the mark on every member.
				if (mLocalUserName == null || !mLocalUserName.equals(member.UserName)) {
					txtDel.setVisibility(View.VISIBLE);
				}
				// The handler is set on every member cell, the local user's included; only the
				// mark is withheld.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnDelMemberListenr != null) {
							mOnDelMemberListenr.onDelMember(member);
						}
					}
				});
			}
		}
		return convertView;
	}
}
