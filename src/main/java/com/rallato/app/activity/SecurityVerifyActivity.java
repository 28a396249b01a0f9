/*
 * Hosts the security-verification fragment and passes the phoneCode extra to it as its "phoneCode"
 * argument once the views are bound.
 */
package com.rallato.app.activity;

import android.os.Bundle;

import com.rallato.app.R;
import com.rallato.app.fragment.SecurityVerifyFragment;
import com.rallato.app.fragment.SecurityVerifyFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_forget_pwd)
public class SecurityVerifyActivity extends BaseActivity{

    @Extra
    String phoneCode;

    @AfterViews
    void afterViews(){
        initTitle();
        SecurityVerifyFragment fragment = SecurityVerifyFragment_.builder().build();
        Bundle bundle=new Bundle();
        bundle.putString("phoneCode",phoneCode);
        // The arguments are attached before the fragment is added, so phoneCode is already there
        // when the fragment is created.
        fragment.setArguments(bundle);
        addFragment(fragment);
    }
}
