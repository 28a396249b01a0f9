/*
 * Bottom tab view that pairs an icon and a label with two separate markers: a numeric badge and a
 * plain red dot. The four child views are bound from view_tab_indicator after inflation, so
 * setupTabIndicator and the setters work only once that binding has run. badgeNum keeps the last
 * value given to setBadge, clamped at zero.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 主页底部Tab指示控件：图标、名称、数字角标和小红点
 */
@EViewGroup(R.layout.view_tab_indicator)
public class TabIndicator extends RelativeLayout {

    @ViewById
    ImageView imgTabIcon;

    @ViewById
    TextView txtTabName;

    @ViewById
    TextView txtTabBadge;

    @ViewById
    View viewTabRedPoint;

    /**
     * Holds the clamped count, not the shown text, so getBadgeNum returns 150 even while the badge
     * reads 99+.
     */
    private long badgeNum = 0;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupTabIndicator(int drawableId, int stringId) {
        imgTabIcon.setImageResource(drawableId);
        txtTabName.setText(stringId);
    }

    // 设置数字角标，0及以下隐藏
    public void setBadge(long num) {
        // Negative input is stored as 0, so setBadge(-3) hides the badge and getBadgeNum then
        // returns 0.
        badgeNum = num > 0 ? num : 0;
        if (badgeNum > 0) {
            // Counts 1 to 99 show as digits; 100 and above show as 99+.
            txtTabBadge.setText(badgeNum > 99 ? "99+" : String.valueOf(badgeNum));
            txtTabBadge.setVisibility(View.VISIBLE);
        } else {
            txtTabBadge.setVisibility(View.GONE);
        }
    }

    public long getBadgeNum() {
        return badgeNum;
    }

    // 设置小红点（无数字）
    public void setRedPointVisibility(boolean visible) {
        viewTabRedPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 是否显示红点（小红点或数字角标）
    public boolean getRedPointVisibility() {
        // True if either marker is visible, so a tab with only a badge still counts as showing a
        // red point.
        return viewTabRedPoint.getVisibility() == View.VISIBLE || txtTabBadge.getVisibility() == View.VISIBLE;
    }
}
