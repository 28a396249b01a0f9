/*
 * List row view that shows a tenant's name. It is laid out by R.layout.list_item_tenant, and
 * TenantItemView_ binds its title text and icon after inflation.
 */
package com.rallato.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.zaldara.epic.yixin.data.dto.model.Tenant;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_tenant)
public class TenantItemView extends RelativeLayout {

    @ViewById(android.R.id.title)
    TextView mTxtCompanyName;

    @ViewById(R.id.iv)
    ImageView mIvIcon;

    public TenantItemView(Context context) {
        super(context);
    }

    public TenantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TenantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Sets only the company name; the icon is left as the layout defines it. Calling this before
     * inflation finds mTxtCompanyName unset.
     */
    public void bind(Tenant data) {
        mTxtCompanyName.setText( data.name );
    }
}
