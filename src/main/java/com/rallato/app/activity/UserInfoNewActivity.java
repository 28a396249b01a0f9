/*
 * Shows a member's profile screen with avatar, nickname, birthday and contact fields, and, when
 * the member is not the logged-in user, a favourite-contact switch plus bottom actions for
 * chatting, saving to the phone's contacts and calling. The activity first binds the Member passed
 * in the intent, then fetches a fresh copy from the server in the background and rebinds it when
 * the reply succeeds. bind replaces the shared member field and rebuilds the title bar, header and
 * settings list, so every later click reads whichever member was bound last. Toggling the switch
 * sends the opposite StarFriend value to the server, and the UI-thread callback flips the local
 * flag and rebinds. REST failures reach this activity as its own error handler and show a network
 * toast.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.model.Setting;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetMemberRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.dto.response.GetMemberResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_user_info_new)
public class UserInfoNewActivity extends BaseActivity implements
        RestErrorHandler {

    /**
     * Required: afterViews reads member.UserName without a null check.
     */
    @Extra("Member")
    Member member;

    /**
     * Optional key for the server lookup; when empty, afterViews falls back to member.UserName.
     */
    @Extra
    String userName;

    /**
     * Rebuilt from scratch on every bind; for another user its last entry is the favourite-contact
     * switch row.
     */
    List<Setting> settingList = null;

    ListAdapter settingAdapter = null;

    @ViewById ImageView imgAvatar;
    @ViewById TextView txtName;
    @ViewById ImageView imgStatus;
    @ViewById TextView txtBirthday;
    @ViewById TextView txtSex;
    @ViewById
    ListView lsvSettings;

    @ViewById LinearLayout lltContactOptions;

    /**
     * Set once in afterViews and not recomputed when a server copy of the member is bound later.
     */
    boolean isSelf;//非登陆用户为false


    @ViewById ImageView imgBgMeInfo;
    @DimensionPixelOffsetRes(R.dimen.icon_size_bigger) int size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**使标题不显示**/
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Created in afterInject, which AndroidAnnotations runs before the views are bound, so it is
     * ready when afterViews starts the fetch.
     */
    private Appmsgsrv8094 mIMInterfaceProxy;

    @AfterViews
    void afterViews() {
        String loginName = MyApplication.getInstance().getLocalUserName();
        // isSelf must be set before bind, because initSettings reads it to decide whether to add
        // the switch row and show the bottom actions.
        isSelf = loginName.equalsIgnoreCase(member.UserName);
        bind(member);
        // The fallback has to happen before the background fetch, which sends userName as the
        // lookup key.
        if (!isNotNil(userName)) userName = member.UserName;
        getMemberDoInBackground();
    }

    /**
     * Looks up the title-bar views declared in the base class and sets the title and back
     * listener; bind calls it each time, so these are set again on every rebind.
     */
    private void initTitleBar(String title){
        titleView = (RelativeLayout)findViewById(R.id.action_title_view);
        btnBack = (LinearLayout)findViewById(R.id.llt_btn_back);
        imgBack = (ImageView)findViewById(R.id.img_btn_back);
        txtTitle = (TextView)findViewById(R.id.txt_title);
        btnRight = (LinearLayout)findViewById(R.id.llt_btn_rt);
        imgBack.setImageDrawable(getStateBg(getResources().getDrawable(
                R.drawable.title_arrow_back)));
        //设置带透明度的背景图
        initImageBg();
        txtTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initImageBg(){

        // Posting defers the work until after layout; a height of 0 means the view is not measured
        // yet, so the runnable posts itself again until it has a height.
        imgBgMeInfo.post(new Runnable() {
            public void run() {
                //等待bgImg加载
                if(imgBgMeInfo.getHeight()==0){
                    imgBgMeInfo.post(this);
                    return;
                }
                //按比例放大图片
                Bitmap btmOrg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_me_info);
                float ratio = CommonMethod.getRatioByFullWidth(btmOrg, getScreenWidth());
                btmOrg = CommonMethod.zoom(btmOrg, ratio, ratio);
                // Example: scaled height 900, status bar 60, view 300 gives Y1 = (900 - 360) / 2 =
                // 270 and Y2 = 360, a 360-pixel band centred in the image.
                int bmpHeaderY1 = (btmOrg.getHeight() - (getStatusBarHeight() + imgBgMeInfo.getHeight() )) / 2;
                int bmpHeaderY2 = getStatusBarHeight() + imgBgMeInfo.getHeight();
                // If the scaled image is no taller than status bar plus view (Y1 of 0 or less),
                // the whole image is used and the status bar is not tinted.
                if (bmpHeaderY1 > 0) {
                    Bitmap bmpHeader = Bitmap.createBitmap(btmOrg , 0 , bmpHeaderY1, btmOrg.getWidth(), bmpHeaderY2);
                    //只截取状态栏高度
                    Bitmap bmpNative = Bitmap.createBitmap(bmpHeader, 0, 0, bmpHeader.getWidth(), getStatusBarHeight());
                    //只截取对应的背景区域
                    bmpHeader = Bitmap.createBitmap(bmpHeader, 0, getStatusBarHeight(), bmpHeader.getWidth(), imgBgMeInfo.getHeight());
                    imgBgMeInfo.setImageBitmap(bmpHeader);
                    //初始化透明的状态栏
                    initTranslucentStatus(new BitmapDrawable(bmpNative));
                } else {
                    imgBgMeInfo.setImageBitmap(btmOrg);
                }
            }
        });

    }

    //头像
    private void initHeader(){
        CommonMethod.showBitmap(this, member.Avatar, imgAvatar, R.drawable.ic_default_avata);
        txtName.setText(member.NickName);
        // A null or blank birthday clears the text, so a value from an earlier bind is not left on
        // screen.
        if (member.Birthday == null || "".equals(member.Birthday.trim())) {
            txtBirthday.setText("");
        } else {
            txtBirthday.setText("（"+member.Birthday+"）");
        }
        //隐藏性别
        txtSex.setVisibility(View.GONE);
    }

    //初始化列表
    private void initSettings(){
        // Five fixed read-only rows come first, so the rows added below for another user sit at
        // the end of the list.
        settingList = new ArrayList<Setting>();
        //添加部门
        Setting settingField = new Setting(0);
        settingField.icon = R.drawable.ic_depatment;
        settingField.name = "部门";
        settingField.value = member.OrgName;
        settingField.canSet = false;
        settingList.add(settingField);
        //电话部分
        settingField = new Setting(0);
        settingField.icon = R.drawable.ic_phone;
        settingField.name = "电话";
        settingField.value = member.Mobile;
        settingField.canSet = false;
        settingList.add(settingField);
        //添加微信
        settingField = new Setting(0);
        settingField.icon = R.drawable.ic_wechat;
        settingField.name = "微信";
        settingField.value = member.WeChat;
        settingField.canSet = false;
        settingList.add(settingField);
        //添加QQ
        settingField = new Setting(0);
        settingField.icon = R.drawable.ic_qq;
        settingField.name = "QQ";
        settingField.value = member.QQ;
        settingField.canSet = false;
        settingList.add(settingField);
        //添加Email
        settingField = new Setting(0);
        settingField.icon =R.drawable.ic_email;
        settingField.name = "邮箱";
        settingField.value = member.Email;
        settingField.canSet = false;
        settingList.add(settingField);
        // The divider and switch rows are built with other values passed to Setting, which
        // SettingsAdapter draws differently from the fixed rows.
        if(!isSelf){//非登陆用户相关设置
            //显示底部操作
            lltContactOptions.setVisibility(View.VISIBLE);
            //添加分割线
            settingField = new Setting(-1);
            settingList.add(settingField);
            //添加常联系人设置
            settingField = new Setting(1);
            settingField.icon =R.drawable.ic_favorite_contact;
            settingField.name = "设为常用联系人";
            settingField.value = "2130837817";
            settingField.canSet = false;
            settingList.add(settingField);
        }

        settingAdapter = new SettingsAdapter(this, settingList);
        lsvSettings.setAdapter(settingAdapter);
        // The switch row may be off screen at first, so its state and listener are set up only
        // once the list has scrolled to show the last row.
        lsvSettings.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: 7 rows, first visible 0, 7 visible gives 7 == 7; this fires on every
                // scroll callback that meets it, so the listener is set again each time.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && !isSelf) {//最后一个item已显示，初始化常联系人开关
                    LogUtils.showI("最后一个item显示，非本人，初始化常用联系人开关");
                    initFavoriteContact();
                }
            }
        });
    }

    //初始化常用联系人按钮
    private void initFavoriteContact(){
        lsvSettings.post(new Runnable() {
            public void run() {
                // The favourite switch is the last list position; its child index counts from the
                // first visible row. The null check skips the lookup when that child is not laid out.
                int last = settingList.size()-1-lsvSettings.getFirstVisiblePosition();
                if(lsvSettings.getChildAt(last) != null){//常联系人开关是最后一项
                    // Inside the switch row the image with id imgAvatar serves as the switch.
                    final ImageView imgSwitch = (ImageView)lsvSettings.getChildAt(last).findViewById(R.id.imgAvatar);
                    // StarFriend 1 shows the on image; any other value shows off.
                    imgSwitch.setImageResource((member.StarFriend ==1) ? R.drawable.ic_switch_on:R.drawable.ic_switch_off);
                    imgSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The background call returns at once; the stored row value below is
                            // computed from StarFriend as it is at click time, before the server
                            // replies and the list is rebuilt.
                            addOrRemoveContactDoInBackground();
                            Setting setting = settingList.get(settingList.size()-1);
                            setting.value = String.valueOf((member.StarFriend ==1) ? R.drawable.ic_switch_on:R.drawable.ic_switch_off);
                        }
                    });
                }
            }
        });
    }

    @Click(R.id.txtSendMsg)
    void onTxtSendMsgClick() {
        // Opens the chat with this member, then closes the profile screen.
        ChatActivity_.intent(this)
                .localUserName(MyApplication.getInstance().getLocalUserName())
                .remoteUserName(member.UserName)
                .remoteDisplayName(member.NickName).start();
        finish();
    }

    @Click(R.id.txtAddContact)
    void onTxtAddContactClick() {
        // Asks the system contacts app to insert a new contact prefilled with the member's
        // nickname and mobile number.
        Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"));
        it.setType("vnd.android.cursor.dir/person");
        /** 联系人的名字 */
        it.putExtra("name", member.NickName);
        /** 联系人的电话号码 */
        it.putExtra("phone", member.Mobile);
        startActivity(it);
    }

    @Click(R.id.txtCallUp)
    void onTxtCallUpClick() {
        ifCallAlert(member.Mobile);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key keeps the base handling from seeing it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @AfterInject
    void afterInject() {
        // Registering this activity routes RestClientException from either request to
        // onRestClientExceptionThrown.
        mIMInterfaceProxy = Appmsgsrv8094Proxy.create();
        mIMInterfaceProxy.setRestErrorHandler(this);
    }

    @Background
    void addOrRemoveContactDoInBackground() {
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        AddOrRemoveContactRequest request = new AddOrRemoveContactRequest();
        request.BaseRequest = baseRequest;
        request.Uid = member.Uid;
        // Requests the opposite state: 0 becomes 1, and any other value becomes 0.
        request.StarFriend = (member.StarFriend == 0) ? 1 : 0;
        LogUtils.showI("doInBackground() request:" + request);
        AddOrRemoveContactResponse response = mIMInterfaceProxy
                .addOrRemoveContact(request);
        // Called on the background thread; the UiThread annotation moves the handling onto the
        // main thread.
        addOrRemoveContactOnPostExecute(response);
    }

    @UiThread
    void addOrRemoveContactOnPostExecute(AddOrRemoveContactResponse response) {
        LogUtils.showI("onPostExecute() response:" + response);
        // A null response changes nothing; a non-zero Ret shows the server's message; success
        // flips the local flag to match what was sent.
        if (response == null) {
        } else if (response.BaseResponse.Ret != 0) {
            Toast.makeText(UserInfoNewActivity.this, response.BaseResponse.ErrMsg,
                    Toast.LENGTH_SHORT).show();
        } else {
            if(member.StarFriend == 0){
                member.StarFriend = 1;
                Toast.makeText(UserInfoNewActivity.this, "已标为常联系人",
                        Toast.LENGTH_SHORT).show();
            } else {
                member.StarFriend = 0;
                Toast.makeText(UserInfoNewActivity.this, "已取消常联系人",
                        Toast.LENGTH_SHORT).show();
            }
            // Rebinding rebuilds the list so the switch row is drawn with the new state.
            bind(member);
        }
    }

    @Background
    void getMemberDoInBackground() {
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        GetMemberRequest request = new GetMemberRequest();
        request.BaseRequest = baseRequest;
        // userName has been resolved in afterViews, either from the extra or from the intent's
        // member.
        request.UserName = userName;
        LogUtils.showI("getMemberDoInBackground() request:" + request);
        GetMemberResponse response = mIMInterfaceProxy.getMember(request);
        getMemberOnPostExecute(response);
    }

    @UiThread
    void getMemberOnPostExecute(GetMemberResponse response) {
        LogUtils.showI("getMemberOnPostExecute() response:" + response);
        if (response == null) {
        } else if (response.BaseResponse.Ret != 0) {
            showToast(response.BaseResponse.ErrMsg);
        } else {
            // The server's member replaces the intent's copy and the whole screen is rebuilt from
            // it.
            bind(response.Member);
        }
    }

    @UiThread
    @Override
    public void onRestClientExceptionThrown(RestClientException e) {
        // Shown for any RestClientException from the proxy, not only for a missing connection.
        showToast("未连接到网络，请检查网络连接");
    }

    void bind(Member mMember) {
        // The field is assigned first because initHeader, initSettings and the click handlers all
        // read member rather than the parameter.
        member = mMember;
        initTitleBar(mMember.NickName);
        initHeader();
        initSettings();
    }

}
