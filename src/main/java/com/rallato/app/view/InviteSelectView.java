/*
 * Shows invite targets as swipeable pages of four-column grids, with a circle indicator under the
 * pager. afterViews creates TestFragmentAdapter, which loads the targets from InviteUtil once and
 * splits them into pages of eight. Each page is a GridView backed by a MyGridAdapter over a slice
 * of that list. Clicks in any grid go to mInnerOnItemClickListener, which forwards them to the
 * listener set through setOnItemClickListener.
 */
package com.rallato.app.view;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.rallato.app.R;
import com.rallato.app.custom.utils.InviteUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.simple_circles)
public class InviteSelectView extends RelativeLayout {
    private static final String TAG = "InviteSelectView";
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;

    @ViewById(R.id.pager)
    ViewPager mPager;

    TestFragmentAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public InviteSelectView(Context context) {
        super(context);
    }

    public InviteSelectView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public InviteSelectView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @AfterViews
    void afterViews() {
        // The target list is read here, so the pages reflect the apps found when the views were
        // first bound.
        mAdapter = new TestFragmentAdapter(getContext());
        // The inner listener is given to every grid instead of the caller's, so a listener set
        // later still takes effect without rebuilding the pages.
        mAdapter.setOnItemClickListener(mInnerOnItemClickListener);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The position passed on is relative to the clicked page's slice: the second cell on the
     * second page arrives as position 1, not 9.
     */
    private AdapterView.OnItemClickListener mInnerOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick()" + " mOnItemClickListener:" + mOnItemClickListener);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    /**
     * Each page is the GridView itself, returned as the key object, which is why isViewFromObject
     * can compare with ==.
     */
    private static class TestFragmentAdapter extends PagerAdapter {
        public static final int PAGE_SIZE = 8;
        private Context mContext;
        private List<InviteUtil.InviteForm> inviteForms;
        private List<ResolveInfo> resInfos;
        private AdapterView.OnItemClickListener listener;

        public TestFragmentAdapter(Context context) {
            this.mContext = context;
            this.resInfos = InviteUtil.getInviteTargets(context);
            this.inviteForms = InviteUtil.getInviteList(context, resInfos);
        }


        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }


        @Override
        public int getCount() {
            // Ceiling division: 17 forms give (17 + 7) / 8 = 3 pages, 16 give 2, and an empty list
            // gives 0.
            return (inviteForms.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = new GridView(mContext);
            gridView.setNumColumns(4);
            // With 17 forms, page 2 has startIndex 16 and endIndex min(24, 17) = 17, a single
            // cell.
            int startIndex = position * PAGE_SIZE;
            int endIndex = Math.min(startIndex + PAGE_SIZE, inviteForms.size());
            // A transparent cache hint and selector, so no highlight is drawn behind pressed
            // cells.
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            // subList gives a view backed by inviteForms rather than a separate list.
            gridView.setAdapter(new MyGridAdapter(inviteForms.subList(startIndex, endIndex)));
            Log.d(TAG, "instantiateItem()" + " listener:" + listener);
            gridView.setOnItemClickListener(listener);
            container.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the GridView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }


    private static class MyGridAdapter extends BaseAdapter {

        private List<InviteUtil.InviteForm> inviteForms;

        public MyGridAdapter(List<InviteUtil.InviteForm> inviteForms) {
            this.inviteForms = inviteForms;
        }

        @Override
        public int getCount() {
            return inviteForms.size();
        }

        @Override
        public Object getItem(int position) {
            return inviteForms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within this page's slice, not the position in the full list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InviteSelectItemView view = null;
            // Reuses the recycled cell when one is given; the cast assumes the grid only hands
            // back cells this adapter created.
            if (convertView == null) {
                view = InviteSelectItemView_.build(parent.getContext());
            } else {
                view = (InviteSelectItemView) convertView;
            }
            view.bind((InviteUtil.InviteForm) getItem(position));
            return view;
        }
    }
}
