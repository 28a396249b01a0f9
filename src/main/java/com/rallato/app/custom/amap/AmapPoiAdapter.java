/*
 * Binds each AmapPoi to a list_item_amap_poi row showing its name, address and check state. Row 0
 * is treated as the current location and drawn with a blue name and a location icon. Every getView
 * call inflates a fresh row. The address width is capped at the screen width minus 56dp.
 */
package com.rallato.app.custom.amap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import java.util.List;

public class AmapPoiAdapter extends ArrayAdapter<AmapPoi> {

	private List<AmapPoi> list;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Keeps a reference to the caller's list, so checked flags set on its items show up after
	 * notifyDataSetChanged.
	 */
	public AmapPoiAdapter(Context act, List<AmapPoi> listItem) {
		super(act, R.layout.list_item_amap_poi, listItem);
		mContext = act;
		list = listItem;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;
		if (itemview == null) {
			itemview = inflater.inflate(R.layout.list_item_amap_poi, parent, false);
		}
		TextView txtPoiName = (TextView) itemview.findViewById(R.id.txtPoiName);
		TextView txtPoiAddr = (TextView) itemview.findViewById(R.id.txtPoiAddr);
		ImageView imgLocal = (ImageView) itemview.findViewById(R.id.imgLocal);
		CheckBox ckbCheck = (CheckBox) itemview.findViewById(R.id.ckbCheck);
		
		AmapPoi poi = list.get(position);
		txtPoiName.setText(poi.getName());
		txtPoiAddr.setText(poi.getAddr());
		ckbCheck.setChecked(poi.isChecked());
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The cap is the screen width minus 56dp. Example: a 1080 px wide screen at density 3
		// gives 1080 − 168 = 912 px.
		txtPoiAddr.setMaxWidth(width - getPixels(TypedValue.COMPLEX_UNIT_DIP,56));
		
		//特殊数据处理：第一项为当前位置
		if (position == 0) {
			txtPoiName.setTextColor(mContext.getResources().getColor(R.color.common_blue_normal));
			imgLocal.setVisibility(View.VISIBLE);
		}
		
		return itemview;
	}
	
	/**
	 * 根据手机的分辨率进行单位转换
	 * 
	 * @param unit 尺寸单位; 例如:TypedValue.COMPLEX_UNIT_DIP
	 * @param size 尺寸值
	 */
	public static int getPixels(int unit, float size){
		// Converts with the system resources' display metrics, not the activity's.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int)TypedValue.applyDimension(unit, size, metrics);
    }


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AmapPoi getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

}
