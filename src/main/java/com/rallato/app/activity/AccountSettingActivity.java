/*
 * Shows either a menu of three account actions or one of their fragments, depending on the
 * injected flag. Picking a menu item relaunches this same activity through AccountSettingActivity_
 * with that item's flag, so the menu and each action run in separate activity instances.
 * afterViews needs both the extra and the bound lsvAccount, which the AccountSettingActivity_
 * subclass supplies before calling it.
 */
package com.rallato.app.activity;

import android.view.View;
import android.widget.ListView;

import com.rallato.app.R;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.fragment.BaseFragment;
import com.rallato.app.fragment.BindingEmailFragment_;
import com.rallato.app.fragment.BindingPhoneFragment_;
import com.rallato.app.fragment.ChangePwdFragment_;
import com.rallato.app.model.Setting;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 账号安全：accountFragmentFlag 1 绑定手机、2 绑定邮箱、3 更改密码；未指定时列出这三项。
 * 标题栏右键"确定"把 FragmentCallback.BTN_RIGHT_CLICKED 发给当前页面 setHandler 设置的Handler
 */
@EActivity(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseActivity {
    public static final int FLAG_BIND_MOBILE = 1;
    public static final int FLAG_BIND_EMAIL = 2;
    public static final int FLAG_UPDATE_PASSWORD = 3;

    /**
     * Stays 0 when the intent has no such extra, which matches no case and so shows the menu.
     */
    @Extra
    int accountFragmentFlag;

    @ViewById
    ListView lsvAccount;

    private List<Setting> settingList;

    @AfterViews
    void afterViews() {
        initTitle("账号安全");
        BaseFragment fragment = null;
        // Any value other than 1, 2 or 3 leaves fragment null.
        switch (accountFragmentFlag) {
            case FLAG_BIND_MOBILE:
                fragment = BindingPhoneFragment_.builder().build();
                break;
            case FLAG_BIND_EMAIL:
                fragment = BindingEmailFragment_.builder().build();
                break;
            case FLAG_UPDATE_PASSWORD:
                fragment = ChangePwdFragment_.builder().build();
                break;
        }
        // In menu mode the list stays visible and the right title button is left untouched.
        if (fragment == null) {
            initSettings();
            return;
        }
        // The list is hidden so that only the fragment is shown below the title.
        lsvAccount.setVisibility(View.GONE);
        txtRight.setText("确定");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a Handler has been set are dropped.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(BaseFragment.FragmentCallback.BTN_RIGHT_CLICKED);
                }
            }
        });
        addFragment(fragment);
    }

    private void initSettings() {
        settingList = new ArrayList<Setting>();
        addSetting(R.drawable.ic_phone, "绑定手机", FLAG_BIND_MOBILE);
        addSetting(R.drawable.ic_email, "绑定邮箱", FLAG_BIND_EMAIL);
        addSetting(R.drawable.ic_account_security, "更改密码", FLAG_UPDATE_PASSWORD);
        lsvAccount.setAdapter(new SettingsAdapter(this, settingList));
    }

    private void addSetting(int icon, String name, int index) {
        // index stores the action flag, not the list position: tapping position 2 reads index 3
        // and opens the change-password screen.
        Setting setting = new Setting(Setting.Type.TEXT);
        setting.icon = icon;
        setting.name = name;
        setting.index = index;
        setting.value = "";
        setting.canSet = true;
        settingList.add(setting);
    }

    @ItemClick(R.id.lsvAccount)
    void onSettingClick(int position) {
        // Starts a new instance instead of swapping fragments, so Back returns to this menu.
        AccountSettingActivity_.intent(this).accountFragmentFlag(settingList.get(position).index).start();
    }
}
