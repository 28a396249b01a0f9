/*
 * Hosts the RongIM ConversationFragment for the conversation URI the activity was opened with. The
 * latest instance is exposed through getInstance, so other code can check isFront and targetId or
 * change the title. targetId is read from the URI query. The fragment is added only on first
 * creation, so a recreated activity keeps the restored one. onResume clears the notification count
 * for that conversation in YopRongIMService.
 */
package com.rallato.app.rongim.im;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rallato.app.activity.BaseActivity;
import com.rallato.app.rongim.YopRongIMService;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 融云聊天界面，由 rong://{包名}/conversation/{private|discussion}?targetId=&title= 打开
 */
public class ConversationActivity extends BaseActivity {

    /**
     * Holds the most recently created instance; onDestroy clears it only if it still points at
     * this activity.
     */
    private static ConversationActivity mInstance;

    /** 界面是否在前台：前台时当前会话的新消息不再弹通知 */
    public boolean isFront = false;

    /** 当前会话对象id（单聊为对方uid，讨论组为讨论组id） */
    public String targetId;

    public static ConversationActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Uri uri = getIntent().getData();
        targetId = uri.getQueryParameter("targetId");

        FrameLayout container = new FrameLayout(this);
        // A runtime id is needed because the transaction places the fragment into the container by
        // its id.
        container.setId(View.generateViewId());
        setContentView(container);
        initTitle(uri.getQueryParameter("title"));

        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a second one.
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setUri(uri);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // 进入会话后，该会话的通知计数重新开始
        if (YopRongIMService.getInstance() != null) {
            YopRongIMService.getInstance().removeNId(targetId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced mInstance; clearing only when it is this one
        // keeps that newer reference.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * 刷新标题（讨论组改名后）
     */
    public void refreshChatTitle(String title) {
        setActionTitle(title);
    }
}
