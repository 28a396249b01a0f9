/*
 * Keeps a TabHost and a ViewPager in step, with each tab paired to a fragment page. Tapping a tab
 * moves the pager, and swiping the pager selects the tab, so both routes end in onTabChanged.
 * Fragments built by the pager are cached by position. On each tab change the page being left is
 * told it is hidden, the new page is told it was selected, and the main activity is asked to
 * switch its menu.
 */
package com.rallato.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.custom.model.MyViewPager;
import com.rallato.app.fragment.IMainFragment;
import com.rallato.app.listener.OnMainFragmentHideListener;

import java.util.ArrayList;

/**
 * 主页Tab适配器：TabHost与ViewPager联动，每个Tab对应一个Fragment；切换Tab时更新主页标题栏
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final FragmentActivity mContext;
    private final TabHost mTabHost;
    private final MyViewPager mViewPager;
    /**
     * Tab descriptions in the order they were added; a tab's index here is both its pager position
     * and its TabHost index.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Fragments the pager has instantiated, keyed by position; a position not yet built maps to
     * null.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    /**
     * Position of the previously shown tab. It is -1 before the first change, so no hide callback
     * is sent then.
     */
    private int mLastTab = -1;

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Wires itself to both widgets at once; tabs are added afterwards through addTab.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, MyViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost only gets an empty zero-size view as content, because the real page is the
        // fragment shown by the pager.
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager that the page count grew, so the new tab's page can be created.
        notifyDataSetChanged();
        // 所有Tab页面常驻，切换时不重新加载
        mViewPager.setOffscreenPageLimit(mTabs.size());
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        // The base call may return a fragment the FragmentManager already holds for this position
        // rather than a new one. Storing that result keeps getFragment pointing at the fragment
        // actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    /**
     * 获取Tab对应的Fragment，尚未创建时为null
     */
    public synchronized Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);

        Fragment last = getFragment(mLastTab);
        if (last instanceof OnMainFragmentHideListener) {
            ((OnMainFragmentHideListener) last).onFragmentHide();
        }
        mLastTab = position;
        Fragment current = getFragment(position);
        if (current instanceof IMainFragment) {
            ((IMainFragment) current).onTagChanged();
        }

        if (mContext instanceof MainActivityV2) {
            ((MainActivityV2) mContext).changeMenu(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // TabHost切换时会抢焦点，这里屏蔽以免ViewPager失去焦点
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
