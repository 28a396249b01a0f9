/*
 * Starts a trial session for the launching list of trial accounts, logging one account in directly
 * or passing several to a selection screen.
 */
package com.rallato.app.activity;

import com.rallato.app.R;
import com.rallato.app.model.MemberExp;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 立即体验：体验时段(7小时)开始前的入口，记录体验开始时间后进入体验角色
 */
@EActivity(R.layout.activity_exp_now)
public class ExperienceNowActivity extends BaseLoginActivity {

    @Extra
    List<MemberExp> memberExps;

    @Click(R.id.rltBack)
    void onBackClicked() {
        finish();
    }

    @Click(R.id.btnExpNow)
    void onExpNowClicked() {
        // 记录体验开始时间，7小时内再次体验不经过本页
        expPrefs.startTime().put(System.currentTimeMillis());
        expPrefs.isExperience().put(true);
        // A list of exactly one entry logs that entry in with its code and pass and keeps this
        // screen open. Any other size, empty included, opens the selection screen with the whole
        // list and finishes this one. A null list throws at size().
        if (memberExps.size() == 1) {
            MemberExp member = memberExps.get(0);
            doLogin(member.code, member.pass);
        } else {
            ExperienceSelectMemberActivity_.intent(this).memberExps(memberExps).start();
            finish();
        }
    }
}
