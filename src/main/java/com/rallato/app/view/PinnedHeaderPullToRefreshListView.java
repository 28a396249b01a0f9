/*
 * Pull-to-refresh list whose inner ListView draws a copy of the current section's header row over
 * the top while scrolling. Its click listener turns raw list positions into header-view,
 * footer-view, section or item callbacks. Both rely on a SectionedAdapter, found even when the
 * ListView wraps it for header and footer views. Without one, nothing is pinned, and every click
 * past the header views counts as a footer click.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新的分组列表：列表滚动时当前组的组名行固定在顶部（setPinHeaders(false)关闭）；
 * 点击监听把列表行号换成组号和组内序号
 */
public class PinnedHeaderPullToRefreshListView extends PullToRefreshListView {

	/** 分组适配器：列表行分为组名行和组内成员行 */
	public interface SectionedAdapter extends ListAdapter {
		/**
		 * Positions passed to these methods are in the wrapped adapter, without the list's header
		 * views.
		 */
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		int getPositionInSectionForPosition(int position);
	}

	private boolean pinHeaders = true;

	public PinnedHeaderPullToRefreshListView(Context context) {
		super(context);
	}

	public PinnedHeaderPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinHeaders(boolean pinHeaders) {
		this.pinHeaders = pinHeaders;
		// Redraws at once, so the change shows without waiting for a scroll.
		getRefreshableView().invalidate();
	}

	public void addFooterView(View v) {
		// Adding a footer makes the ListView wrap its adapter in a HeaderViewListAdapter, which
		// sectioned() unwraps again.
		getRefreshableView().addFooterView(v);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Makes the pinning ListView the view that the pull-to-refresh wrapper manages.
		return new PinnedListView(context, attrs);
	}

	/**
	 * Returns null when the adapter, once unwrapped from the header and footer wrapper, is not
	 * sectioned.
	 */
	private static SectionedAdapter sectioned(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedAdapter ? (SectionedAdapter) adapter : null;
	}

	private class PinnedListView extends ListView {
		private View pinned;
		private int pinnedPosition = -1;

		PinnedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The pinned header is drawn after the children, so it covers the top rows.
			super.dispatchDraw(canvas);
			SectionedAdapter adapter = sectioned(getAdapter());
			// The first visible row as an adapter position; it is negative while a list header
			// view is on top, and then nothing is pinned.
			int first = getFirstVisiblePosition() - getHeaderViewsCount();
			if (!pinHeaders || adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0) {
				return;
			}
			// 当前组的组名行
			int header = first;
			// Walks back to the nearest header row, and position 0 counts as one even when
			// unmarked. Example: headers at 0 and 5 with row 3 first visible give header 0.
			while (header > 0 && !adapter.isSectionHeader(header)) {
				header--;
			}
			// The previous pinned view is passed as convertView only for the same header, so the
			// adapter can reuse it on each draw.
			View view = adapter.getView(header, header == pinnedPosition ? pinned : null, this);
			pinned = view;
			pinnedPosition = header;
			// This view is not a child of the list, so nothing else measures or lays it out: it
			// gets the list's width, any height, and sits at the top.
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, getWidth(), view.getMeasuredHeight());
			// 下一组的组名行到顶时把固定行推上去
			int offset = 0;
			// Child i shows adapter position first+i; the first later header row found decides the
			// push.
			for (int i = 1; i < getChildCount(); i++) {
				int position = first + i;
				if (position < adapter.getCount() && adapter.isSectionHeader(position)) {
					// Example: a pinned height of 40 and a next header top at 25 give offset -15,
					// which moves the pinned row up 15 pixels; a top at 60 gives 0.
					offset = Math.min(0, getChildAt(i).getTop() - view.getMeasuredHeight());
					break;
				}
			}
			// Saving and restoring keeps the translation from reaching later drawing.
			canvas.save();
			canvas.translate(0, offset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 点击列表行：头部行、尾部行、组名行、成员行分别回调
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
			// The header count is 0 for a plain adapter; it is read only from a
			// HeaderViewListAdapter.
			int headers = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getHeadersCount() : 0;
			SectionedAdapter sectionedAdapter = sectioned(adapter);
			// Example: with 1 header view, raw 0 is that header, raw 1 to 10 become sectioned
			// positions 0 to 9 for a 10-row adapter, and raw 11 is footer 0.
			if (rawPosition < headers) {
				onHeaderViewClick(adapterView, view, rawPosition);
				return;
			}
			int position = rawPosition - headers;
			if (sectionedAdapter == null || position >= sectionedAdapter.getCount()) {
				onFooterViewClick(adapterView, view, position - (sectionedAdapter == null ? 0 : sectionedAdapter.getCount()));
				return;
			}
			// The section is looked up for header rows too, so onSectionClick gets the section
			// that the name row starts.
			int section = sectionedAdapter.getSectionForPosition(position);
			if (sectionedAdapter.isSectionHeader(position)) {
				onSectionClick(adapterView, view, section, id);
			} else {
				// Member rows get their section and their index within it from the adapter.
				onItemClick(adapterView, view, section, sectionedAdapter.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);

		public abstract void onHeaderViewClick(AdapterView<?> adapterView, View view, int position);

		public abstract void onFooterViewClick(AdapterView<?> adapterView, View view, int position);
	}
}
