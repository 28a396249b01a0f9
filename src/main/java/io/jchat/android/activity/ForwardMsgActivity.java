/*
 * Shows the user's contacts so one can be picked as the target of a forwarded message. initData
 * builds an ordered map from section title to members, with the starred contacts first and then
 * one section per first pinyin letter, and hands it to the adapter behind the list. Tapping a
 * member fetches that user from JMessage and opens the forward dialog. The list header opens
 * GroupActivity instead, and the side bar scrolls to the section of the touched letter.
 */
package io.jchat.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.adapter.ContactListAdapter;
import com.rallato.app.custom.model.MySideBar;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.PinyinComparator;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.rongim.YopMember;
import com.rallato.app.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.jchat.android.chatting.utils.DialogCreator;
import io.jchat.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 转发消息界面
 */
@EActivity
public class ForwardMsgActivity extends BaseActivity{
	/**
	 * Filled from the YopMember singleton; groupingByPinYin sorts this list in place and writes
	 * pinyin fields onto its members, so the shared list itself is changed.
	 */
	private List<Member> memberList = null;
	/**
	 * Insertion order decides section order: "常用联系人" first when present, then letter keys in the
	 * order they first occur in the sorted list.
	 */
	private LinkedHashMap<String, List<Member>> companyMap = new LinkedHashMap<String, List<Member>>();

    @ViewById(R.id.forward_business_list)
    ListView mListView;
    @ViewById
    MySideBar sideBar;
    @ViewById
    TextView txtAlphabet;
	
	@Bean
	ContactListAdapter mAdapter;
	
	private LinearLayout mHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initData, since the @ViewById fields such as mListView
		// and sideBar are bound only once the layout is set.
		setContentView(R.layout.activity_forward_msg);
		ActivityController.addActivity(ForwardMsgActivity.this);
		
		initView();
		initData();
	}
	
	private void initView() {
		initTitle("转发");
	}

	private void initData() {
		memberList = YopMember.getInstance().getMembers();
		// Cleared so that a repeat call does not add members to sections left over from an earlier
		// run.
		companyMap.clear();

        // Put in before grouping so the starred section sits above every letter section.
        if (YopMember.getInstance().getStarMembers().size() > 0){
            companyMap.put("常用联系人", YopMember.getInstance().getStarMembers());//置顶 常用联系人
        }

        groupingByPinYin(memberList, companyMap);
		mAdapter.changeData(companyMap);
		mListView.setAdapter(mAdapter);
		
		mHeader = (LinearLayout) inflateView(R.layout.activity_forward_msg_head_view);
		mListView.addHeaderView(mHeader);
		mHeader.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForwardMsgActivity.this, GroupActivity.class);
				// The target intent carries mode flags and extras derived from the intent that
				// started this activity.
				setExtraIntent(intent);
			}
		});

        mListView.setOnItemClickListener(new PinnedHeaderPullToRefreshListView.OnItemClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view,
                                       int section, long id) {
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int section, int position, long id) {
                // section and position index the adapter's grouped data, not a flat row number.
                Member member = mAdapter.getItem(section, position);

                // The JMessage user name is the push domain, "_", and the lower-cased Uid; for
                // example domain "d" and Uid "AB12" give "d_ab12". Locale.ROOT keeps the
                // lower-casing the same on every device locale.
                JMessageClient.getUserInfo(YopRuntimeUtils.pushEvnDomain() + "_" + member.Uid.toLowerCase(Locale.ROOT), new GetUserInfoCallback() {
                    @Override
                    public void gotResult(int i, String s, UserInfo userInfo) {
                        // A status of 0 means the lookup worked; any other code shows a retry
                        // toast and opens no dialog.
                        if (i == 0) {
                            DialogCreator.createForwardMsgYop(ForwardMsgActivity.this, mWidth, userInfo);
                        } else {
                            showToast("联系人信息获取失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onHeaderViewClick(AdapterView<?> adapterView, View view,
                                          int position) {

            }

            @Override
            public void onFooterViewClick(AdapterView<?> adapterView, View view,
                                          int position) {

            }
        });


        sideBar.setOnTouchAssortListener(new MySideBar.OnTouchAssortListener() {
            @Override
            public void onTouchAssortUP() {
                // Releasing the side bar hides the letter overlay again.
                txtAlphabet.setVisibility(View.GONE);
            }

            // 触摸sidebar回调方法
            @Override
            public void onTouchAssortListener(String s) {
                String sideName = s;
                // The side bar's "*" entry stands for the starred section; only the first
                // character, "常", is passed to the adapter, while the overlay still shows "*".
                if (s.equals("*")) {
                    s = "常用联系人";
                }
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no section starts with that character, so nothing scrolls and the
                // overlay stays hidden.
                if (position != -1) {// -1时return   ListView 无法处理
                    mListView.setSelection(position - 1);
                    txtAlphabet.setText(sideName);
                    txtAlphabet.setVisibility(View.VISIBLE);
                }
            }
        });
	}
	
	private void setExtraIntent(Intent intent) {
		// An incoming flag of 1 gives an outgoing flag of 2 and copies userName, appKey and avatar
		// across; any other incoming flag gives 1 with no extras.
		if (getIntent().getFlags() == 1){
			intent.setFlags(2);
			intent.putExtra("userName", getIntent().getStringExtra("userName"));
			intent.putExtra("appKey", getIntent().getStringExtra("appKey"));
			intent.putExtra("avatar", getIntent().getStringExtra("avatar"));
		} else {
			intent.setFlags(1);
		}
		startActivity(intent);
	}

    /**
     * 通讯录 首字母分组
     */
    private void groupingByPinYin(List<Member> listMember, Map< String,  List<Member> > companyMap){
        LogUtils.showI(this.getClass().getName() + "groupingByPinYin()");
        // A null or empty list leaves the map untouched, apart from any starred section already in
        // it.
        if (listMember != null && listMember.size() > 0){

            //预先处理拼音
            for (Member oMember : listMember){
                // The local user is skipped here and in the grouping loop, so they never appear in
                // a section.
                if (!oMember.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)){
                    //中文转化为拼音
                    try{
                        // Conversion errors are swallowed; the field keeps its earlier value, and
                        // a null one sends the member to "#".
                        oMember.PYQuanPin = PinyinComparator.getPingYin(oMember.NickName).toLowerCase();
                    }catch(Exception e ){}

                    //汉字的首字母
                    try{
                        oMember.PYInitial = PinyinComparator.converterToFirstSpell(oMember.NickName).toLowerCase();
                    }catch(Exception e ){}

                    //没有账号时用Uid生成
                    if (!isNotNil(oMember.UserName)){
                        // For example Uid "123" gives "123@user"; the grouping loop below compares
                        // this filled-in name with the local user's.
                        oMember.UserName = oMember.Uid + "@user";
                    }
                }

            }

            //---------------用首汉字的拼音字母做Key---------------
            Collections.sort(listMember, new PinyinComparator());

            String firstName;

            for(Member oMember : listMember){
                if (!oMember.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)){
                    try {
                        // Example: "zhangsan" gives "Z". A null or empty PYQuanPin puts the
                        // member in the # group.
                        firstName = (oMember.PYQuanPin == null || oMember.PYQuanPin.isEmpty()) ? "#" : String.valueOf(oMember.PYQuanPin.toUpperCase().charAt(0));

                        // Character.isLetter also accepts non-Latin letters such as Chinese
                        // characters, so only digits, symbols and the like are moved to "#".
                        if (Character.isLetter(firstName.charAt(0))){
                            //首字母
                        }else{
                            //第一个字母不是字母都放到#组
                            firstName  = "#";
                        }

                        // Each section list is created on the first member that needs it.
                        if (companyMap.get(firstName) == null){
                            companyMap.put(firstName, new ArrayList<Member>());
                        }
                        // Any exception in this block is swallowed, and that member is then left
                        // out of every section.
                        companyMap.get(firstName).add(oMember);
                    } catch (Exception e) {
                    }
                }
            }
        }

    }
}
