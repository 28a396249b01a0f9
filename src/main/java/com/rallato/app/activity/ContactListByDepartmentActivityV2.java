/*
 * Hosts the contacts-by-department fragment and passes the caller's select mode on to it. The
 * popup-window controller callbacks are implemented with empty bodies.
 */
package com.rallato.app.activity;

import com.rallato.app.R;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.fragment.ContactListByDepartmentFragmentV2;
import com.rallato.app.fragment.ContactListByDepartmentFragmentV2_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_contact_sub_list)
public class ContactListByDepartmentActivityV2 extends BaseActivity implements BasePopupWindow.IPopupWindowController {
    @Extra
    boolean isSelectMode;
    @Extra("Member")
    Member member;

    @AfterViews
    void afterViews() {
        initTitle();
        // The select mode from the intent extra is passed to the fragment through its generated
        // builder, so the fragment follows the caller's mode.
        ContactListByDepartmentFragmentV2 mFragment = ContactListByDepartmentFragmentV2_
                .builder().isSelectMode(isSelectMode).build();
        mFragment.setFragmentTitle("按部门查看");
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
        // The slide animation is applied after super.finish so it replaces the default exit
        // transition.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
