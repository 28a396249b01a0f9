/*
 * Shows the outcome of a clock-in, clock-out or field report and offers two exits. The title comes
 * from signType. The tip line is built as HTML from signDate plus at most one early-leave or late
 * figure. One button opens the attendance H5 page through the main screen. finish is overridden,
 * so Back, the back key and the other button all reopen the main screen.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 *  打开APP 进入签到  签退结果页
 * */
@EActivity(R.layout.activity_sign_result)
public class SignResultActivity extends BaseActivity {

    /**
     * Formats signDate as a 24-hour hour:minute value, for example "08:05".
     */
    private static final SimpleDateFormat HH_MI = new SimpleDateFormat("HH:mm");

    @Extra
    int signType;

    @Extra
    long signDate;

    @Extra
    String earlyTime;

    @Extra
    String laterTime;

    @ViewById
    TextView txtTips2;

    @AfterViews
    void afterViews() {

        String title = "";
        // signType 1 means sign-in and 2 means sign-out. Any other value is treated as a field
        // report.
        if(signType == 1){
            title = "打卡签到";
        }else if(signType == 2){
            title = "打卡签退";
        }else{
            title = "外勤上报";
        }

        initTitle(title);

        String rule = "";
        String ruleTime = "";
        // earlyTime takes priority: when both values are present, only the early-leave minutes are
        // shown.
        if(isNotNil(earlyTime)){
            rule = "早退";
            ruleTime = earlyTime;
        }else if(isNotNil(laterTime)){
            rule = "迟到";
            ruleTime = laterTime;
        }

        //退出程序点击事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignResultActivity.this.finish();
            }
        });

        StringBuilder sbTips = new StringBuilder();
        // substring(2) drops the first two characters of the title, so "打卡签到" becomes "签到时间" and
        // "外勤上报" becomes "上报时间".
        sbTips.append(title.substring(2,title.length())).append("时间&nbsp;&nbsp;&nbsp;<strong>");
        sbTips.append(HH_MI.format(new Date(signDate))).append("</strong>");
        if(isNotNil(rule)){
            // A late sign-in gives, for example, "签到时间 <strong>09:12</strong>，迟到 <font
            // color=#d82222>12</font> 分钟".
            sbTips.append("，").append(rule).append("&nbsp;&nbsp;<font color=\"#d82222\">")
                  .append(ruleTime).append("</font>&nbsp;&nbsp;分钟");
        }
        txtTips2.setText(Html.fromHtml(sbTips.toString()));
    }

    @Click(R.id.btn_enter_app)
    void onBtnEnterAppClicked(){
        //跳转到APP
        BaseRequest baseRequest= CacheUtils.getBaseRequest(SignResultActivity.this);
        String uid = baseRequest.Uid;
        String token = baseRequest.Token;

        StringBuilder sbUrl = new StringBuilder();
        // The URL is protocol + server IP + ":" + port + "/attendance/phone/homepage/index", with
        // the cached uid and token added as query parameters.
        sbUrl.append(HostPath.getProtocol()).append(HostPath.getBaseRequestServerIp())
             .append(":").append(HostPath.getBaseRequestYopPort());
        sbUrl.append("/attendance/phone/homepage/index?uid=").append(uid)
             .append("&token=").append(token);

        Intent nextIntent = H5NewActivityV3NoTitle_.intent(this).url(sbUrl.toString()).get();
        // The main screen is started with ENTER_FROM_YOP and is handed the H5 intent to open next.
        MainActivityV2_.intent(this).enterChannel(MainActivityV2.ENTER_FROM_YOP)
                       .nextIntent(nextIntent).start();
        // super.finish is called here because the overridden finish would start MainActivityV2 a
        // second time.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Click(R.id.btn_enter_main)
    void onBtnEnterMainClicked(){
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key is consumed and routed through the overridden finish. Other keys go to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void finish() {
        // Back, the back button and the enter-main button close through here. Each one starts
        // MainActivityV2 and slides in from the left.
        super.finish();
        MainActivityV2_.intent(this).start();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
