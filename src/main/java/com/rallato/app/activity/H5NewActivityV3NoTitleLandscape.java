/*
 * Title-less web screen variant. onCreate requests no title before super.onCreate, when window
 * features can still be set, then calls setTint(true). afterViews starts WebViewTask and registers
 * the swipe handler.
 */
package com.rallato.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 支持横向显示
 */
@EActivity(R.layout.activity_html5_new_v2)
public class H5NewActivityV3NoTitleLandscape extends H5NewActivityBaseV3 {

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTint(true);
    }

    @Override
    @AfterViews
    void afterViews() {
        new WebViewTask().execute();
        //右滑屏幕功能
        Handler rightSlideHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A right swipe arrives as message 537 and calls goBack only while
                // LaunchConf.GESTURE_VALID holds; returning false lets the Handler's handleMessage
                // run too.
                if (msg.what == 537 && LaunchConf.GESTURE_VALID) {
                    goBack();
                }
                return false;
            }
        });
        setGesture(rightSlideHandler);
    }
}
