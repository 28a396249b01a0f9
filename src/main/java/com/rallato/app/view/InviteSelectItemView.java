/*
 * Shows one invite target as a grid cell, with the app's name and icon taken from an
 * InviteUtil.InviteForm. Both views are bound from grid_item_invite_select after inflation.
 */
package com.rallato.app.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.utils.InviteUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.grid_item_invite_select)
public class InviteSelectItemView extends RelativeLayout {

    @ViewById
    ImageView imgAppIcon;
    @ViewById
    TextView txtAppName;

    public InviteSelectItemView(Context mContext) {
        super(mContext);
    }

    /**
     * The view fields are only set once inflation has bound them, so this must run after that.
     * MyGridAdapter calls it for each cell it shows.
     */
    public void bind(InviteUtil.InviteForm inviteForm) {
        txtAppName.setText(inviteForm.appName);
        imgAppIcon.setImageDrawable(inviteForm.appIcon);
    }
}
