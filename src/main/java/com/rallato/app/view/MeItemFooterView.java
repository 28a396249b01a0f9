/*
 * Footer row for the me list, tied by annotation to list_item_me_footer; btnLogout is filled from
 * that layout.
 */
package com.rallato.app.view;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallato.app.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_me_footer)
public class MeItemFooterView extends RelativeLayout {

    @ViewById
    public Button btnLogout;

    public MeItemFooterView(Context context) {
        super(context);
    }
}
