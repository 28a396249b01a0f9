/*
 * Vertical index bar that draws each entry of chars in an equal-height slot and turns touches into
 * entry selections. onTouchEvent maps the touch Y to a slot, records it in selectIndex, reports it
 * to the listener and redraws. onDraw highlights the slot at selectIndex. Lifting or cancelling
 * the touch clears selectIndex and calls onTouchAssortUP.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧字母索引条
 */
public class MySideBar extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String firstAlphabet);

		void onTouchAssortUP();
	}

	private String[] chars = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchAssortListener onTouchAssortListener;
	/**
	 * -1 means no entry is highlighted.
	 */
	private int selectIndex = -1;
	private final Paint paint = new Paint();

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChars(String[] chars) {
		this.chars = chars;
		invalidate();
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		this.onTouchAssortListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chars.length == 0) {
			return;
		}
		int width = getWidth();
		float itemHeight = (float) getHeight() / chars.length;
		paint.setAntiAlias(true);
		// The text is 80% of a slot's height, capped at 12 scaled pixels, so letters shrink only
		// when the bar is short.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < chars.length; i++) {
			paint.setColor(i == selectIndex ? Color.parseColor("#3099db") : Color.parseColor("#666666"));
			float x = (width - paint.measureText(chars[i])) / 2;
			// Adding a third of the text size to the slot's middle roughly centers the
			// baseline-drawn text.
			float y = itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3;
			canvas.drawText(chars[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chars.length == 0) {
			return super.onTouchEvent(event);
		}
		// For example, with 27 entries and a 540-pixel height, a touch at y=100 gives 100/540*27 =
		// 5, so "F" is reported. A y past the height gives an index out of range, which is skipped
		// below.
		int index = (int) (event.getY() / getHeight() * chars.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index >= 0 && index < chars.length && index != selectIndex) {
				selectIndex = index;
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortListener(chars[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouchAssortListener != null) {
				onTouchAssortListener.onTouchAssortUP();
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
