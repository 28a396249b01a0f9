/*
 * Supplies list rows from two static arrays. Each row is a recycled or newly built MeItemView,
 * bound to the icon and the label at its position, with a divider and both group lines.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.app.R;
import com.rallato.app.view.MeItemView;
import com.rallato.app.view.MeItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MeAdapter extends BaseAdapter {
	
	/*
	 * 固化的资源，可以用static包围
	 */
    public static String[] ME = {
        "示例企业", 
        "关于"
    };
    
    /**
     * Parallel to ME: getView reads both arrays at the same position. ME's length sets the row
     * count, so this array must hold at least as many entries.
     */
    public static int[] ME_DRAWABLES = { 
        R.drawable.app_panel_fav_icon, 
        R.drawable.app_panel_fav_icon 
    };
    
    @RootContext
    Context context;

    @Override
    public int getCount() {
        return ME.length;
    }

    @Override
    public String getItem(int position) {
        return ME[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MeItemView itemView = (MeItemView) convertView;
        if (itemView == null) {
            itemView = MeItemView_.build(context);
        }

        itemView.bind(context.getResources().getDrawable(ME_DRAWABLES[position]), this.getItem(position));
        itemView.showDivider(1);
        itemView.setupGroupLine(MeItemView.GroupLineStyle.BOTH);
        return itemView;
    }
}
