/*
 * Grid view that measures itself tall enough for every row instead of scrolling within its given
 * height.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容展开的GridView（放在ScrollView中时显示全部行）
 */
public class WrapContentHeightGridView extends GridView {

	public WrapContentHeightGridView(Context context) {
		super(context);
	}

	public WrapContentHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller's height spec is ignored. AT_MOST with a huge size lets the grid report its
		// full content height, and the shift by 2 keeps the size inside MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
