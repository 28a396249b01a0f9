/*
 * Web page screen with a title bar, built on H5NewActivityBaseV3. afterViews sets the title, sends
 * the back button to goBack, starts WebViewTask and applies shareItem when present. It also
 * registers a handler so that a right swipe goes back.
 */
package com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_html5_new_v2)
public class H5NewActivityV3 extends H5NewActivityBaseV3 {

    @Override
    @AfterViews
    void afterViews() {
        initTitle();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        new WebViewTask().execute();

        if (isNotNil(shareItem)) {
            setShareItem(shareItem);
        }
        //右滑屏幕功能
        Handler rightSlideHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 537 is treated as the right swipe. It goes back only while
                // LaunchConf.GESTURE_VALID is true, and returning false lets the Handler's own
                // handleMessage run as well.
                if (msg.what == 537 && LaunchConf.GESTURE_VALID) {
                    goBack();
                }
                return false;
            }
        });
        setGesture(rightSlideHandler);
    }
}
