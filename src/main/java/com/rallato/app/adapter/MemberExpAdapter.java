/*
 * Feeds a list of MemberExp rows. Each row shows the avatar loaded from the item's icon, the name,
 * and the department and role joined by a space. A checked item is drawn on its own background
 * color.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.model.MemberExp;

import java.util.List;

/**
 * 体验角色列表：头像、姓名、部门与角色；选中项以底色区分
 */
public class MemberExpAdapter extends BaseAdapter {
    private final Context context;
    private final List<MemberExp> list;

    public MemberExpAdapter(Context context, List<MemberExp> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public MemberExp getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_member_exp, parent, false);
        MemberExp memberExp = getItem(position);
        CommonMethod.showBitmap(context, memberExp.icon, (ImageView) view.findViewById(R.id.imgIcon), R.drawable.ic_default_avata);
        ((TextView) view.findViewById(R.id.txtName)).setText(memberExp.name);
        ((TextView) view.findViewById(R.id.txtDepart)).setText(memberExp.departName + " " + memberExp.roleType);
        // Both branches set a background, so a recycled row that was checked before is reset when
        // it shows an unchecked item.
        view.setBackgroundResource(memberExp.checked ? R.color.exp_member_checked : R.color.white);
        return view;
    }
}
