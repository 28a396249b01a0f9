package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its items, for use inside a list row or a scroll view.
 */
public class WrapContentHeightListView extends ListView {

    public WrapContentHeightListView(Context context) {
        super(context);
    }

    public WrapContentHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
