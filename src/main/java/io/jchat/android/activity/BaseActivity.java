/*
 * Stores the display width in pixels after the app base class's onCreate, for subclasses to read
 * as mWidth.
 */
package io.jchat.android.activity;

import android.os.Bundle;

/**
 * 极光聊天界面的基类：在应用基类上记下屏幕宽度（弹窗按它定宽）
 */
public class BaseActivity extends com.rallato.app.activity.BaseActivity {
    protected int mWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
