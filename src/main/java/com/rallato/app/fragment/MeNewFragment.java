/*
 * Shows the personal-center screen: the current member's avatar, nickname and organization name,
 * and a settings list whose rows open other screens. Both the header and the list are rebuilt in
 * onResume, so changes to the member argument or the stored company name appear when the user
 * returns to this screen. Row taps are routed by each row's index code, not by list position. The
 * contact-us popup is built on its first use and then kept in mPopupWindow for later taps.
 */
package com.rallato.app.fragment;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.activity.AboutActivity_;
import com.rallato.app.activity.ChangeMyTenantActivity_;
import com.rallato.app.activity.FeedbackActivity_;
import com.rallato.app.activity.SettingsActivity_;
import com.rallato.app.activity.UserInfoNewActivity_;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.model.Setting;
import com.rallato.app.preference.LoginPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Class: 个人中心
 */
@EFragment(R.layout.fragment_me_new)
public class MeNewFragment extends BaseFragment {

    /**
     * Row codes stored in Setting.index and matched in onSettingsItemClick, so rows can be
     * reordered or spacers added without changing the click handling.
     */
    private static final int INDEX_SWITCH_COMPANY = 101;
    private static final int INDEX_SETTING = 201;
    private static final int INDEX_CONTACT_US = 202;
    private static final int INDEX_HELP_AND_FEEDBACK = 203;
    private static final int INDEX_ABOUT_YOP = 204;
    private static final int INDEX_RECOMMEND_YOP = 301;
    @ViewById
    ImageView imgAvatar;
    @ViewById
    TextView txtName, txtCompanyName, txtDepartmentName;
    @ViewById
    LinearLayout lltMain;
    @ViewById
    ListView lsvSettings;
    @DimensionPixelOffsetRes(R.dimen.icon_size_bigger)
    int size;
    @FragmentArg("member")
    Member member;    // 当前用户的信息
    @Pref
    LoginPrefs_ loginPrefs;
    private SettingsAdapter settingAdapter;
    private List<Setting> settingList;
    /**
     * Null until the first contact-us tap; initPopupContactUs builds it once and reuses it after
     * that.
     */
    PopupWindow mPopupWindow = null;
    /**
     * Kept as a field so that later calls, which skip building the popup, can still start its
     * slide-in animation.
     */
    LinearLayout lltContactUs;

    @Override
    public void onResume() {
        super.onResume();
        initMe();
        initSettings();
    }

    public MeNewFragment() {
        this.fragmentTag = "MeNewFragment";
        this.fragmentTitle = "我";
    }

    @AfterViews
    void afterViews() {

    }

    /**
     * 设置我
     */
    private void initMe() {
        // Reads the member fragment argument directly, so the fragment must be created with a
        // non-null "member".
        CommonMethod.showBitmap(getActivity(), member.Avatar, imgAvatar, R.drawable.ic_default_avata);
        txtName.setText(member.NickName);
        txtCompanyName.setText(member.OrgName);
        txtDepartmentName.setText("");
    }

    /**
     * 设置设置项
     */
    private void initSettings() {
        // A new list and adapter are made on each call, so rows are never added twice across
        // resumes.
        settingList = new ArrayList<Setting>();
        Setting setting;
        // 切换公司
        setting = new Setting(0);
        setting.icon = R.drawable.ic_switch_company;
        setting.name = loginPrefs.currentCompanyName().get();
        setting.index = INDEX_SWITCH_COMPANY;
        setting.canSet = true;
        settingList.add(setting);
        // 空白
        setting = new Setting(-1);
        settingList.add(setting);
        // 设置
        setting = new Setting(0);
        setting.icon = R.drawable.ic_settings;
        setting.name = "设置";
        setting.index = INDEX_SETTING;
        setting.canSet = true;
        settingList.add(setting);
        // 联系我们
        setting = new Setting(0);
        setting.icon = R.drawable.ic_contact_us;
        setting.name = "联系我们";
        setting.index = INDEX_CONTACT_US;
        setting.canSet = true;
        settingList.add(setting);
        // 帮助与反馈
        setting = new Setting(0);
        setting.icon = R.drawable.ic_help_and_feedback;
        setting.name = "帮助与反馈";
        setting.index = INDEX_HELP_AND_FEEDBACK;
        setting.canSet = true;
        settingList.add(setting);
        // 关于YOP
        setting = new Setting(0);
        setting.icon = R.drawable.ic_about_yop;
        setting.name = "关于YOP";
        setting.index = INDEX_ABOUT_YOP;
        setting.canSet = true;
        settingList.add(setting);
        // 添加数据到Adapter
        settingAdapter = new SettingsAdapter(getActivity(), settingList);
        lsvSettings.setAdapter(settingAdapter);
        // Runs after setAdapter because the helper works on the rows the adapter has just
        // supplied.
        CommonMethod.getTotalHeightofListView(lsvSettings);
    }

    @Click(R.id.lltPersonalInfo)
    void onPersonInfoClick() {
        UserInfoNewActivity_.intent(this).member(member).start();
    }

    @ItemClick(R.id.lsvSettings)
    void onSettingsItemClick(int position) {
        // Looks up the tapped row's index code; for example, position 2 is the "设置" row with code
        // 201, which opens SettingsActivity_.
        switch (settingList.get(position).index) {
            case INDEX_RECOMMEND_YOP:
                showToast("推荐");
                break;
            case INDEX_SWITCH_COMPANY:
                onChangeMyTenant();
                break;
            case INDEX_SETTING:
                SettingsActivity_.intent(this).start();
                break;
            case INDEX_ABOUT_YOP:
                AboutActivity_.intent(this).start();
                break;
            case INDEX_HELP_AND_FEEDBACK:
                FeedbackActivity_.intent(this).start();
                break;
            case INDEX_CONTACT_US:
                // Must run before the next line, because on the first tap mPopupWindow is still
                // null until this call creates it.
                initPopupContactUs();
                // A focusable popup receives key events, so the back-key listener inside it can
                // close it.
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(lltMain, Gravity.NO_GRAVITY, 0, 0);
                mPopupWindow.update();
                break;
        }
    }

    /**
     * 切换公司
     */
    private void onChangeMyTenant() {
        // Uses the company count stored in the login preferences; a count of 2 or more opens the
        // switch screen, while 1 or 0 only shows a toast.
        int count = loginPrefs.currentCompanyCount().get();
        if (count > 1) {
            // isJoinActivity(false) opens the tenant screen for switching companies.
            ChangeMyTenantActivity_.intent(this).isJoinActivity(false).start();
        } else {
            showToast("您仅关联了该家公司，无法切换");
        }
    }

    /**
     * 联系我们
     */
    private void initPopupContactUs() {
        // Views and listeners are set up only once; each later call just replays the animation on
        // the cached views.
        if (mPopupWindow == null) {
            LinearLayout lltPopup = (LinearLayout) inflateView(R.layout.popup_contact_us);
            RelativeLayout rltContactUs = (RelativeLayout) lltPopup.findViewById(R.id.rltContactUs);
            lltContactUs = (LinearLayout) lltPopup.findViewById(R.id.lltContactUs);
            RelativeLayout rltCustomerService = (RelativeLayout) lltPopup.findViewById(R.id.rltCustomerService);
            RelativeLayout rltTechnicalSupport = (RelativeLayout) lltPopup.findViewById(R.id.rltTechnicalSupport);
            RelativeLayout rltGeneralizeCooperation = (RelativeLayout) lltPopup.findViewById(R.id.rltGeneralizeCooperation);
            final TextView txtCustomerService = (TextView) lltPopup.findViewById(R.id.txtCustomerService);
            final TextView txtTechnicalSupport = (TextView) lltPopup.findViewById(R.id.txtTechnicalSupport);
            final TextView txtGeneralizeCooperation = (TextView) lltPopup.findViewById(R.id.txtGeneralizeCooperation);
            rltContactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the outer layout closes the popup.
                    mPopupWindow.dismiss();
                }
            });
            rltContactUs.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back closes the popup only while it is showing, and focus is dropped first
                    // so the window stops taking key events.
                    if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow != null
                            && mPopupWindow.isShowing()) {
                        mPopupWindow.setFocusable(false);
                        mPopupWindow.dismiss();
                    }
                    // Returning false leaves the key event unconsumed, so other handlers can still
                    // see it.
                    return false;
                }
            });
            rltCustomerService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row passes the text currently shown in its own TextView, so the value
                    // comes from the layout.
                    ifCallAlert(getText(txtCustomerService));
                }
            });
            rltTechnicalSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ifCallAlert(getText(txtTechnicalSupport));
                }
            });
            rltGeneralizeCooperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ifCallAlert(getText(txtGeneralizeCooperation));
                }
            });
            // MATCH_PARENT in both directions makes the popup cover the whole window, so taps
            // outside the contact panel land on rltContactUs and close it.
            mPopupWindow = new PopupWindow(lltPopup,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Replays the in_down animation on each show, including reuses of the cached popup.
        lltContactUs.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.in_down));
    }
}
