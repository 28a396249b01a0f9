/*
 * Wraps pull-to-refresh so the pull gesture works only while a flag says the embedded H5 page is
 * scrolled to its top. When the flag is false, the layout disables itself so touches pass to the
 * child web view.
 */
package com.rallato.app.custom.model;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLayout extends SwipeRefreshLayout {

    /**
     * Starts true, so pulling to refresh works until the page reports it has scrolled away from
     * the top.
     */
    private boolean isH5ScrollTop = true;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume;
        if (isH5ScrollTop) {
            //当前h5页面回滚至顶部和下拉刷新布局到达顶部时
            //才可以激发我们的Layout的滑动
            consume = super.onTouchEvent(ev);
        } else {
            //设置该layout不可用，这样可以把事件丢给子页面(webView)
            setEnabled(false);
            // A disabled SwipeRefreshLayout returns false here, so the gesture is declined.
            // setH5ScrollTop only stores the flag and never calls setEnabled.
            consume = super.onTouchEvent(ev);
        }
        return consume;
    }

    public void setH5ScrollTop(boolean state) {
        isH5ScrollTop = state;
    }
}
