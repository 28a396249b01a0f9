/*
 * Hosts the contacts-by-unit fragment and passes the caller's select mode on to it. The popup
 * controller callbacks do nothing. On resume it can ask the visible contact fragment to reload its
 * contacts.
 */
package com.rallato.app.activity;

import android.support.v4.app.Fragment;

import com.rallato.app.R;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.fragment.ContactListByUnitFragmentV2;
import com.rallato.app.fragment.ContactListByUnitFragmentV2_;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_contact_sub_list)
public class ContactListByUnitActivityV2 extends BaseActivity implements BasePopupWindow.IPopupWindowController {
    @Extra
    boolean isSelectMode;
    @Extra("Member")
    Member member;

    @AfterViews
    void afterViews() {
        initTitle();
        // The select mode from the intent extra is passed to the fragment through its generated
        // builder.
        ContactListByUnitFragmentV2 mFragment = ContactListByUnitFragmentV2_
                .builder().isSelectMode(isSelectMode).build();
        mFragment.setFragmentTitle("单位分类");
        addFragment(mFragment);
    }

    /**
     * Implemented with no action; popup results have no effect on this screen.
     */
    @Override
    public void returnFront(MyControl control, HashMap<String, Object> queryParamMap) {

    }

    @Override
    public void setTitleImg(int resId) {

    }
    
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right); 
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh happens only when either H5 activity's static navBackScript is non-nil; this
        // class only reads that value and never clears it.
        if(isNotNil(H5NewActivityV3.navBackScript) || isNotNil(H5NewActivityV3NoTitle.navBackScript)) {
            // Only the fragment currently in layout_content is checked, and it is refreshed only
            // if it implements ContactListFragmentV2IV; any other fragment is left alone.
            Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.layout_content);
            if(curFragment instanceof ContactListFragmentV2IV) {
                LogUtils.showI("ContactListByUnitActivityV2:onResume()-返回时刷新列表");
                ((ContactListFragmentV2IV)curFragment).refreshContacts();
            }
        }
    }
}
