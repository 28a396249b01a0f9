/*
 * Shows the settings list and handles its taps and the logout button. initSettings builds Setting
 * entries into a ListView and resizes it to fit its items. A tap is dispatched by the tapped
 * entry's index code rather than by its list position. Only the account-security entry is built.
 * Logout is delegated to MyApplication.onReLogin.
 */
package com.rallato.app.activity;

import android.widget.ListView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.DataCleanManager;
import com.rallato.app.model.Setting;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 设置
 * */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    /**
     * Index codes are stored in Setting.index and matched in onInfosClick. Because taps dispatch
     * on these codes, entries can be reordered without changing that switch.
     */
    private static final int INDEX_ACCOUNT_SECURITY = 101;

    private static final int INDEX_NOTICE = 201;
    private static final int INDEX_FONT_SIZE = 202;
    private static final int INDEX_WIPE_CACHE = 301;

    //个人信息
    Member member;

	/* 普通设置选项List */
    List<Setting> settingList = null;
    SettingsAdapter settingAdapter = null;

    @ViewById
    ListView lsvSettings;

    @AfterViews
    void afterViews() {
        member = MyApplication.getInstance().getLocalMember();
        initTitle("设置");

        initSettings();
    }

    //初始化设置数据
    private void initSettings() {
        settingList = new ArrayList<Setting>();

        Setting setting = new Setting(0);
        setting.icon = R.drawable.ic_account_security;
        setting.name = "账号安全";
        setting.index = INDEX_ACCOUNT_SECURITY;
        setting.value = "";
        setting.canSet = true;
        settingList.add(setting);

        // The adapter holds this same list, so later edits to entries show up after
        // notifyDataSetChanged.
        settingAdapter = new SettingsAdapter(this, settingList);
        lsvSettings.setAdapter(settingAdapter);

        //重新计算listview的高度
        CommonMethod.getTotalHeightofListView(lsvSettings);
    }

    //设置项点击事件
    @ItemClick(R.id.lsvSettings)
    void onInfosClick(int position) {

        // The switch reads the code of the tapped entry, not the position itself. A code that
        // matches no case does nothing.
        switch (settingList.get(position).index) {

            //账号安全
            case INDEX_ACCOUNT_SECURITY:
                AccountSettingActivity_.intent(this).start();
                break;

            //消息通知
            case INDEX_NOTICE:
                showToast("消息通知");
                break;
            //字体大小
            case INDEX_FONT_SIZE:
                showToast("字体大小");
                break;
            //清理缓存
            case INDEX_WIPE_CACHE:
                // After clearing, the total cache size is measured again and written into the list
                // entry at position 5. If measuring throws, "未知" is shown instead, and the adapter
                // then redraws.
                DataCleanManager.clearAllCache(SettingsActivity.this);
                try {
                    settingList.get(5).value = DataCleanManager.getTotalCacheSize(SettingsActivity.this);
                } catch (Exception e) {
                    settingList.get(5).value = "未知";
                }
                settingAdapter.notifyDataSetChanged();
                break;
        }
    }

    //退出登录
    @Click(R.id.btn_logout)
    void onLogoutClick() {
        // Logout is entirely delegated to MyApplication.onReLogin.
        MyApplication.getInstance().onReLogin();
    }
}
