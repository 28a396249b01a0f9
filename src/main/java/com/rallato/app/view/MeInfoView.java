/*
 * Lays out a single settings-style row with left and right text, an optional right image and
 * arrow, a choice of divider, and optional group lines above and below. The fields are bound from
 * list_item_me_info only after inflation, so these methods cannot be used from the constructors.
 * init is empty.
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

@EViewGroup(R.layout.list_item_me_info)
public class MeInfoView extends RelativeLayout {
    public static final int DIVIDER_STYLE_LINE = 0;
    public static final int DIVIDER_STYLE_BAR = 1;
    @ViewById
    View viewRoot;
    @ViewById
    public TextView tvLeft;
    @ViewById
    public TextView tvRight;
    @ViewById
    public ImageView ivRight;
    @ViewById(R.id.iv)
    public View ivArrow;
    @ViewById(R.id.viewDivider)
    View viewDivider;
    @ViewById(R.id.viewDividerBar)
    View viewDividerBar;
    @ViewById
    View viewGroupLineUp;
    @ViewById
    View viewGroupLineDown;

    public MeInfoView(Context context) {
        super(context);
        init();
    }

    public MeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {

    }

    public void hideDivider() {
        viewDividerBar.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    /**
     * Both dividers are hidden first, so at most one shows afterwards; an unknown style such as 2
     * leaves neither visible.
     */
    public void showDivider(int dividerStyle) {
        hideDivider();
        if (dividerStyle == DIVIDER_STYLE_LINE) {
            viewDivider.setVisibility(View.VISIBLE);
        }
        if (DIVIDER_STYLE_BAR == dividerStyle) {
            viewDividerBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener goes to the inner viewRoot, so this layout itself gets no click listener
     * through this method.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        viewRoot.setOnClickListener(l);
    }

    public enum GroupLineStyle {
        UP, DOWN, BOTH
    }

    /**
     * Both lines are reset to gone first, so each call replaces the previous style. A null style
     * throws NullPointerException at the switch.
     */
    public void setupGroupLine(GroupLineStyle style) {
        viewGroupLineUp.setVisibility(GONE);
        viewGroupLineDown.setVisibility(GONE);
        switch (style) {
            case UP:
                viewGroupLineUp.setVisibility(VISIBLE);
                break;
            case DOWN:
                viewGroupLineDown.setVisibility(VISIBLE);
                break;
            case BOTH:
                viewGroupLineUp.setVisibility(VISIBLE);
                viewGroupLineDown.setVisibility(VISIBLE);
                break;
        }
    }
}
