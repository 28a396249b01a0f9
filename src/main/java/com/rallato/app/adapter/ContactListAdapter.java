/*
 * Lays grouped members out as one flat list in which each group takes one header row plus one row
 * per member, in map order. Every position lookup walks the groups from the start and subtracts
 * each group's row count as it goes. Selection and lock state come from lists the caller owns,
 * matched by Uid. The adapter reads them at draw and click time and reports changes through the
 * two listeners rather than editing them.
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
import com.rallato.app.listener.OnMemberCheckedChangedListener;
import com.rallato.app.listener.OnMembersCheckedChangedListener;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * 分组联系人列表：每组一行组名，其后是组内成员；选择模式下成员行和组名行带勾选标记，
 * 点组名行整组勾选或取消（锁定成员除外）
 */
@EBean
public class ContactListAdapter extends BaseAdapter implements PinnedHeaderPullToRefreshListView.SectionedAdapter {

	private static final int TYPE_SECTION = 0, TYPE_MEMBER = 1;

	private final Context mContext;
	private LinkedHashMap<String, List<Member>> mData = new LinkedHashMap<String, List<Member>>();
	/**
	 * Holds the group names in mData's key order; changeData rebuilds both together so they stay
	 * in step.
	 */
	private List<String> mSections = new ArrayList<String>();
	/**
	 * Kept as given, not copied, so selection changes the caller makes show on the next redraw.
	 */
	private List<Member> mSelectMembers;
	private List<Member> mLockMembers;
	private boolean isSelectMode = false;
	private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;
	private OnMembersCheckedChangedListener mOnMembersCheckedChangedListener;

	public ContactListAdapter(Context context) {
		mContext = context;
	}

	public void setSelectMembers(List<Member> selectMembers) {
		mSelectMembers = selectMembers;
	}

	public void setLockMembers(List<Member> lockMembers) {
		mLockMembers = lockMembers;
	}

	public void setOnMemberCheckedChangedListener(OnMemberCheckedChangedListener l) {
		mOnMemberCheckedChangedListener = l;
	}

	public void setOnMembersCheckedChangedListener(OnMembersCheckedChangedListener l) {
		mOnMembersCheckedChangedListener = l;
	}

	public void setIsSelectMode(boolean isSelectMode) {
		this.isSelectMode = isSelectMode;
	}

	/**
	 * 显示新的分组；组的顺序即map的顺序。保存一份副本：调用方之后在后台重建它的map时，
	 * 列表内容和行数不变，直到再次调用changeData
	 */
	public void changeData(LinkedHashMap<String, List<Member>> data) {
		mData = new LinkedHashMap<String, List<Member>>();
		for (Map.Entry<String, List<Member>> entry : data.entrySet()) {
			mData.put(entry.getKey(), new ArrayList<Member>(entry.getValue()));
		}
		mSections = new ArrayList<String>(mData.keySet());
		notifyDataSetChanged();
	}

	public Map<String, List<Member>> getData() {
		return mData;
	}

	public boolean isSelected(Member member) {
		return mSelectMembers != null && Utils.listContains(mSelectMembers, member.Uid);
	}

	private boolean isLocked(Member member) {
		return mLockMembers != null && Utils.listContains(mLockMembers, member.Uid);
	}

	/**
	 * 组名以该字符开头的组的第一位成员所在行，找不到返回-1；组名行在它前面一行
	 */
	public int getPositionForSection(char c) {
		// Example: group A with 2 members and group B with 1 give rows 0 for the A header, 1–2 for
		// A's members, 3 for the B header and 4 for B's member. Asking for B skips 1+2 rows and
		// returns 4. Groups with empty names are passed over.
		int position = 0;
		for (String section : mSections) {
			if (section.length() > 0 && section.charAt(0) == c) {
				return position + 1;
			}
			position += 1 + members(section).size();
		}
		return -1;
	}

	private List<Member> members(String section) {
		List<Member> list = mData.get(section);
		// A missing group counts as empty, so it still takes its header row.
		return list == null ? new ArrayList<Member>() : list;
	}

	public Member getItem(int section, int position) {
		return members(mSections.get(section)).get(position);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (String section : mSections) {
			count += 1 + members(section).size();
		}
		return count;
	}

	/** 行号对应的组号，列表外返回-1 */
	@Override
	public int getSectionForPosition(int position) {
		// In the example above, position 4 fails group A (size 3), drops to 1 and lands in group
		// B, so the result is 1.
		for (int i = 0; i < mSections.size(); i++) {
			int size = 1 + members(mSections.get(i)).size();
			if (position < size) {
				return i;
			}
			position -= size;
		}
		return -1;
	}

	/** 行在组内的序号：组名行为-1，成员从0起 */
	@Override
	public int getPositionInSectionForPosition(int position) {
		for (String section : mSections) {
			int size = 1 + members(section).size();
			if (position < size) {
				// Position 4 ends as 1 in group B and returns 0; position 3 ends as 0 and returns
				// -1 for the header.
				return position - 1;
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// Header rows give the group name string; member rows give the Member.
		return inSection < 0 ? mSections.get(section) : getItem(section, inSection);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers and members use separate layouts, so the two view types keep recycled views from
		// crossing between them.
		return isSectionHeader(position) ? TYPE_SECTION : TYPE_MEMBER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		if (inSection < 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact_section, parent, false);
			}
			((TextView) convertView.findViewById(R.id.txtSection)).setText(mSections.get(section));
			ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			if (isSelectMode) {
				// free holds the group's unlocked members, and all stays true only while each of
				// them is selected.
				final List<Member> free = new ArrayList<Member>();
				boolean all = true;
				for (Member member : members(mSections.get(section))) {
					if (!isLocked(member)) {
						free.add(member);
						all &= isSelected(member);
					}
				}
				// A group with no unlocked members, or with no members at all, shows unchecked.
				// Example: 3 members, 1 locked and the other 2 selected, shows checked.
				final boolean checked = all && free.size() > 0;
				imgCheck.setVisibility(View.VISIBLE);
				imgCheck.setImageResource(checked ? R.drawable.contact_check_on : R.drawable.contact_check_off);
				// free and checked are captured when the row is drawn, but isSelected is asked
				// again on click.
				imgCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMembersCheckedChangedListener != null && free.size() > 0) {
							List<Member> changed = new ArrayList<Member>();
							for (Member member : free) {
								// Collects only the members whose state will flip: when checked,
								// the selected free members are sent with false; otherwise only
								// the unselected ones are sent with true.
								if (isSelected(member) == checked) {
									changed.add(member);
								}
							}
							mOnMembersCheckedChangedListener.onMembersCheckedChanged(changed, !checked);
						}
					}
				});
			} else {
				imgCheck.setVisibility(View.GONE);
			}
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact, parent, false);
		}
		Member member = getItem(section, inSection);
		((TextView) convertView.findViewById(R.id.txtName)).setText(member.NickName);
		ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
		imgAvatar.setImageResource(R.drawable.ic_default_avata);
		if (member.Avatar != null && ImageLoader.getInstance().isInited()) {
			CommonMethod.showBitmap(mContext, member.Avatar, imgAvatar, R.drawable.ic_default_avata);
		}
		ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
		if (isSelectMode) {
			imgCheck.setVisibility(View.VISIBLE);
			// A locked member shows the lock whether or not it is selected.
			imgCheck.setImageResource(isLocked(member) ? R.drawable.contact_check_lock
					: isSelected(member) ? R.drawable.contact_check_on : R.drawable.contact_check_off);
		} else {
			imgCheck.setVisibility(View.GONE);
		}
		return convertView;
	}
}
