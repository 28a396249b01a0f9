/*
 * Lets the user pick one demo identity from the memberExps extra and log in as it. afterViews
 * switches LaunchConf to experience mode and fills the list. Tapping a row makes it the single
 * checked item and stores it in memberExp. The start button then records the experience flag and
 * logs in through doLogin with that item's code and pass.
 */
package com.rallato.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallato.app.R;
import com.rallato.app.adapter.MemberExpAdapter;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.model.MemberExp;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 选择体验身份
 */
@EActivity(R.layout.activity_exp_select_member)
public class ExperienceSelectMemberActivity extends BaseLoginActivity {
    @ViewById
    ImageView imgHeadBg;
    @ViewById
    ListView lsvMemberExp;

    @Extra
    List<MemberExp> memberExps;
    private MemberExpAdapter adapter;

    /**
     * -1 means nothing has been picked yet; otherwise it is the row whose checked flag the next
     * tap must clear.
     */
    private int selectIndex = -1;
    private MemberExp memberExp;

    @AfterViews
    void afterViews() {
        LaunchConf.setExperience();
        initTintImageBg(imgHeadBg, R.drawable.bg_exp_now_select_user_head);
        showMemberExpList(memberExps);
    }

    @Click(R.id.rltBack)
    void onBackClicked() {
        finish();
    }

    @Click(R.id.btnExpReLogin)
    void onBtnTryStartClicked() {
        if (memberExp == null) {
            showToast("请选择您想体验的角色");
        } else {
            next();
        }
    }

    private void showMemberExpList(List<MemberExp> list) {
        adapter = new MemberExpAdapter(this, list);
        lsvMemberExp.setAdapter(adapter);
        lsvMemberExp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecks the previous row so at most one row shows as checked; tapping the same
                // row again simply checks it again.
                if (selectIndex != -1) {
                    adapter.getItem(selectIndex).checked = false;
                }
                memberExp = adapter.getItem(position);
                memberExp.checked = true;
                selectIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void next() {
        //记录进入体验流程
        expPrefs.isExperience().put(true);
        doLogin(memberExp.code, memberExp.pass);
    }

    /**
     * Adds the slide-out animation to every close, including the one from the back button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
