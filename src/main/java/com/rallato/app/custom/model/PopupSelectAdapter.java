/*
 * ArrayAdapter that draws each PopupSelectItem as a row holding an optional icon and a name, for
 * the select popups. A background color and a text color can be passed, and -1 for either keeps
 * that part of the layout as it is.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.app.R;

import java.util.List;

public class PopupSelectAdapter extends ArrayAdapter<PopupSelectItem> {

	private List<PopupSelectItem> list;
	private LayoutInflater inflater;
	
	private Context mContext;
	private int itemBgColor;
	private int itemTxtColor;
	
	public PopupSelectAdapter(Context context, List<PopupSelectItem> list, int itemBgColor, int itemTxtColor) {
		super(context, R.layout.popup_select_item, list);
		this.mContext = context;
		this.list = list;
		this.itemBgColor = itemBgColor;
		this.itemTxtColor = itemTxtColor;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PopupSelectItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// always inflate a fresh item view
		View itemview = inflater.inflate(R.layout.popup_select_item, parent, false);
		ImageView imgSelectItem = (ImageView) itemview.findViewById(R.id.imgSelectItem);
		TextView txtSelectItem = (TextView) itemview.findViewById(R.id.txtSelectItem);
		// With a background color set, the text turns white first; a text color given as well is
		// applied afterwards and overrides the white.
		if (itemBgColor != -1) {
			itemview.setBackgroundColor(itemBgColor);
			txtSelectItem.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		if (itemTxtColor != -1) {
			txtSelectItem.setTextColor(itemTxtColor);
		}
		
		PopupSelectItem item = list.get(position);
		// Without an icon the image is hidden and the text is centered; with an icon the text is
		// left-aligned beside it.
		if (item.getIcon() == null) {
			imgSelectItem.setVisibility(View.GONE);
			txtSelectItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
			imgSelectItem.setImageDrawable(item.getIcon());
			txtSelectItem.setGravity(Gravity.LEFT);
		}
		txtSelectItem.setText(item.getName());
		return itemview;
	}
}
