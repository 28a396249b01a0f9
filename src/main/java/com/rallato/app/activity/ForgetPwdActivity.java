/*
 * Sets the title and shows the find-password fragment as the screen's first content once the views
 * exist.
 */
package com.rallato.app.activity;

import com.rallato.app.R;
import com.rallato.app.fragment.FindPwdFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 忘记密码：找回密码(FindPwdFragment)→重置密码(ResetPwdFragment)
 */
@EActivity(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {

    @AfterViews
    void afterViews() {
        initTitle();
        addFragment(FindPwdFragment_.builder().build());
    }
}
