/*
 * Backs a settings list with three row kinds: spacer rows with their own layout that cannot be
 * clicked, text rows, and image rows. Text and image rows share one layout and differ only in
 * whether the value text or the avatar image is visible, so getView sets both visibilities each
 * time it binds a row.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.model.Setting;

import java.util.List;

/**
 * 设置列表：文字项(名称+值)、图片项(名称+图片：图片地址或drawable编号)、分割线
 */
public class SettingsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Setting> list;

    public SettingsAdapter(Context context, List<Setting> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Setting getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must lie in 0 to 2 for the three types declared above, so Setting type
        // codes are expected to be -1, 0 or 1, and adding one maps them onto that range.
        return getItem(position).getType() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getType() != Setting.Type.EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Setting setting = getItem(position);
        if (setting.getType() == Setting.Type.EMPTY) {
            // The list recycles only a view of the same view type, so a non-null convertView here
            // is already a spacer row.
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.list_item_setting_empty, parent, false);
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_setting, parent, false);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(setting.icon);
        ((TextView) view.findViewById(R.id.txtName)).setText(setting.name);
        TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        if (setting.getType() == Setting.Type.IMAGE) {
            txtValue.setVisibility(View.GONE);
            imgAvatar.setVisibility(View.VISIBLE);
            // A value made only of digits is read as a drawable resource id, so "12" becomes
            // resource 12. Anything else, null included, goes to showBitmap as an image address,
            // with the default avatar as fallback.
            if (setting.value != null && setting.value.matches("\\d+")) {
                try {
                    imgAvatar.setImageResource(Integer.parseInt(setting.value));
                } catch (Resources.NotFoundException e) {
                    // An id with no matching drawable clears the image instead of leaving the
                    // picture from a recycled row.
                    imgAvatar.setImageDrawable(null);
                }
            } else {
                CommonMethod.showBitmap(context, setting.value, imgAvatar, R.drawable.ic_default_avata);
            }
        } else {
            imgAvatar.setVisibility(View.GONE);
            txtValue.setVisibility(View.VISIBLE);
            txtValue.setText(setting.value);
        }
        return view;
    }
}
