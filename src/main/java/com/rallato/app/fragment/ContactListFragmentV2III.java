/*
 * Shows a contact list split into lettered sections, with company, unit and personal tabs, or,
 * when an orgid argument is given, one department's members. After views are bound, background
 * tasks post a JSON request to one endpoint per tab. A UI-thread callback for each task checks the
 * result code, groups the returned members by the first letter of their pinyin into that tab's
 * LinkedHashMap, and swaps the map into the shared adapter through changeMap. The current field
 * records which tab is shown, and tab clicks, fetch callbacks and the search box all go through
 * changeMap or searchContact. onDestroy cancels the fetches and sets a flag so that late callbacks
 * skip their updates.
 */
package com.rallato.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ContactListByDepartmentActivityV2_;
import com.rallato.app.activity.ContactSelectActivityV2;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.adapter.ContactListAdapter;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.MySideBar;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.PinyinComparator;
import com.rallato.app.custom.utils.SoftKeyboardStateHelper;
import com.rallato.app.listener.OnMainFragmentHideListener;
import com.rallato.app.listener.OnMemberCheckedChangedListener;
import com.rallato.app.listener.OnMembersCheckedChangedListener;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.ContactItemFooterView;
import com.rallato.app.view.ContactItemFooterView_;
import com.rallato.app.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 联系人列表Fragment
 */
@EFragment(R.layout.fragment_contact_sub_list_v2)
public class ContactListFragmentV2III extends BaseFragment implements IMainFragment, OnMainFragmentHideListener {

    protected static final String TAG = "ContactListFragmentV2III";

    /**
     * Injected adapter shared by every tab and by the search view; changeData replaces the section
     * map it displays.
     */
    @Bean
    ContactListAdapter mContactSubListAdapter;

    @ViewById(R.id.listContactSub)
    PinnedHeaderPullToRefreshListView mPinnedHeaderListView;

    /**
     * Index bar; touching an entry jumps the list to that section through the listener set in
     * afterViews.
     */
    @ViewById
    MySideBar sideBar;

    /**
     * Overlay that shows the touched index entry while a finger is on the side bar.
     */
    @ViewById
    TextView txtAlphabet;

    /**
     * Listeners are kept here as well as on the adapter, so one set before injection still reaches
     * the adapter in afterViews.
     */
    private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;
    private OnMembersCheckedChangedListener mOnMembersCheckedChangedListener;
    private ContactItemFooterView mFooterView;
    /**
     * Members shown as selected; handed to the adapter at once by setSelectMembers, or later in
     * afterViews.
     */
    List<Member> mSelectMembers;
    /**
     * Members shown as locked; handed to the adapter the same way as mSelectMembers.
     */
    private List<Member> lockMembers;
    /**
     * Tab ids stored in current and matched in changeMap and searchContact; they only need to be
     * distinct.
     */
    private static final int COMPANY = 0x100;//公司同事
    private static final int UNIT = 0x200;//往来单位
    private static final int PERSON = 0x300;//个人联系人
    private static final int DEPARTMENT = 0x400; // 部门列表
    /**
     * Section maps, one per tab, keyed by section title; LinkedHashMap keeps insertion order, so
     * sections appear in the order they were first added.
     */
    private LinkedHashMap<String, List<Member>> companyMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> unitMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> personMap = new LinkedHashMap<String, List<Member>>();
    public static Member currentDetailMember = null;

    private PinnedHeaderPullToRefreshListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderPullToRefreshListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            Log.d(TAG, "onItemClick() section:" + section);
            Log.d(TAG, "onItemClick() position:" + position);
            // section and position index into the adapter's current map, which may be the single
            // search-result section.
            Member member = (Member) mContactSubListAdapter.getItem(section, position);
            // Only entries of user type react to a tap; other entries ignore it.
            if (member.isTypeUser()) {
                if (isSelectMode){
                    // Passes the opposite of the adapter's current selection state, so each tap
                    // asks the listener to toggle this member.
                    mOnMemberCheckedChangedListener.onMemberCheckedChanged(member, !mContactSubListAdapter.isSelected(member));
                }else {
                    CommonMethod.showContact(getActivity(), member);
                }
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            Log.d(TAG, "onSectionClick() section:" + section);
        }

        @Override
        public void onHeaderViewClick(AdapterView<?> parent, View view, int position) {
            Log.d(TAG, "onHeaderViewClick() position:" + position);
        }

        @Override
        public void onFooterViewClick(AdapterView<?> parent, View view, int position) {
            Log.d(TAG, "onFooterViewClick() position:" + position);
        }
    };
    /**
     * Set only in onDestroy; UI-thread callbacks that were already queued check it and skip their
     * list and toast updates.
     */
    private boolean isCanceledGetContact = false;

    public ContactListFragmentV2III() {
        fragmentTag = "ContactSubListFragmentV2III";
    }

    @AfterInject
    void afterInject(){
        mRestClient = Appmsgsrv8094Proxy.create();
    }

    @AfterViews
    void afterViews() {
        Log.d(TAG, "afterViews() - ContactSubListFragmentV2III - " + isSelectMode);

        // The tab bar is hidden in select mode and in department view, where only one list is
        // shown.
        if(isSelectMode || isNotNil(orgid)){
            lltTop.setVisibility(View.GONE);
        }else{
            lltTop.setVisibility(View.VISIBLE);
        }

        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
        // Section headers scroll with the list instead of sticking to the top.
        mPinnedHeaderListView.setPinHeaders(false);
        mPinnedHeaderListView.setOnItemClickListener(mOnItemClickListener);
        //下拉刷新
        mPinnedHeaderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isNotNil(orgid)){
                    getDepartmentContacts();
                }else{
                    getCompanyContacts();
                    if(getActivity() instanceof MainActivityV2){
                        getUnitContacts();
                        getPersonContacts();
                    }
                }
            }
        });
        // Pushes the values stored by the public setters, which may have run before the adapter
        // was injected.
        mContactSubListAdapter.setSelectMembers(mSelectMembers);
        mContactSubListAdapter.setLockMembers(lockMembers);
        mContactSubListAdapter.setOnMemberCheckedChangedListener(mOnMemberCheckedChangedListener);
        mContactSubListAdapter.setOnMembersCheckedChangedListener(mOnMembersCheckedChangedListener);
        mContactSubListAdapter.setIsSelectMode(isSelectMode);
        // setAdapter adds the loading footer and sets the adapter again, so the footer is in place
        // before any data arrives.
        setAdapter();

        // Shows the refresh indicator for the first load; the fetch callbacks end it with
        // onRefreshComplete.
        mPinnedHeaderListView.setRefreshing(true);

        sideBar.setOnTouchAssortListener(new MySideBar.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String s) {
                // The touched entry is kept unchanged for the overlay text, while s may be
                // replaced by a section key.
                String input = s;
                // "*" stands for the favourites section titled 常用联系人; only the first character of
                // that title is used in the lookup below.
                if(s.equals("*")){
                    s = "常用联系人";
                }
                int position = mContactSubListAdapter.getPositionForSection(s.charAt(0));
                // -1 means no section starts with that character, so the list stays put and no
                // overlay appears.
                if (position != -1) {
                    mPinnedHeaderListView.getRefreshableView().setSelection(position);
                    txtAlphabet.setText(input);
                    txtAlphabet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTouchAssortUP() {
                txtAlphabet.setVisibility(View.GONE);
            }
        });
        if(isNotNil(orgid)){
            getDepartmentContacts();
        }else{
            getCompanyContacts();
            if (getActivity() instanceof MainActivityV2) {
                getUnitContacts();
                getPersonContacts();
            }
        }
        initSerch();
    }

    private void setAdapter() {
        // Each call adds a new footer view before reattaching the adapter.
        initFooterView();
        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
    }

    private void initFooterView() {
        // The footer is shown while company or department data loads and hidden when the result is
        // handled.
        ContactItemFooterView footer = ContactItemFooterView_.build(getActivity());
        mPinnedHeaderListView.addFooterView(footer);
        mFooterView = footer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Hides the search cursor on return; the keyboard listener turns it back on when the
        // keyboard opens.
        showEditCursor(false);
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    /**
     * Read from the fragment arguments; true makes item taps toggle selection instead of opening
     * the contact, and it hides the tab bar.
     */
    @FragmentArg("isSelectMode")
    boolean isSelectMode;

    /**
     * Department id from the arguments; when set, only the department endpoint is called and every
     * request carries this id.
     */
    @FragmentArg
    String orgid;//部门id

    /**
     * Stores the listener and forwards it at once if the adapter is already injected; afterViews
     * forwards the stored value again, so this may be called before or after views are bound.
     */
    public void setOnMemberCheckedChangedListener(OnMemberCheckedChangedListener l) {
        mOnMemberCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMemberCheckedChangedListener(l);
        }
    }

    /**
     * Same pattern as setOnMemberCheckedChangedListener, for the multi-member listener.
     */
    public void setOnMembersCheckedChangedListener(OnMembersCheckedChangedListener l) {
        mOnMembersCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMembersCheckedChangedListener(l);
        }
    }

    /**
     * Same pattern: stored now, forwarded now if possible and again in afterViews.
     */
    public void setSelectMembers(List<Member> selectMembers) {
        this.mSelectMembers = selectMembers;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setSelectMembers(selectMembers);
        }
    }

    /**
     * Same pattern as setSelectMembers, for members that are shown as locked.
     */
    public void setLockMembers(List<Member> lockMembers) {
        this.lockMembers = lockMembers;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setLockMembers(lockMembers);
        }
    }

    Appmsgsrv8094 mRestClient;

    @Override
    public void onDestroy() {
        BackgroundExecutor.cancelAll("getCompanyContacts", true);
        BackgroundExecutor.cancelAll("getUnitContacts", true);
        BackgroundExecutor.cancelAll("getPersonContacts", true);
        BackgroundExecutor.cancelAll("getDepartmentContacts", true);
        isCanceledGetContact = true;
        // Leaving a department list inside the select screen empties that screen's chosen members
        // and refreshes its submit button.
        if(getActivity() instanceof ContactSelectActivityV2 && isNotNil(orgid)){
            LogUtils.showI("从企信部门联系人列表返回，清空选择");
            ((ContactSelectActivityV2) getActivity()).getAdapter().getMembers().clear();
            ((ContactSelectActivityV2) getActivity()).updateBtnSubmit();
        }
        super.onDestroy();
    }

    /**
     * Called before changeMap in the fetch callbacks, so the adapter redraws after its map has
     * been refilled.
     */
    public void notifyDataSetChanged(){
        LogUtils.showI("ContactListFragmentV2III.notifyDataSetChanged();");
        mContactSubListAdapter.notifyDataSetChanged();
    }

    /**
     * @param list 需要进行分组的数据
     * @param map 用来存放分组结果的map
     */
    private void groupingByPinYin(List<Member> list, Map<String, List<Member>> map){
        LogUtils.showI(this.getClass().getName() + "groupingByPinYin()");
        // Fills each member's full and initial pinyin from NickName and gives members without a
        // UserName the value Uid + "@user". It then sorts the list in place with PinyinComparator
        // and appends each member to the section keyed by the upper-cased first character of its
        // full pinyin.
        if(list != null && list.size() > 0){
            for (Member obj : list) {//生成拼音和拼音缩写
                // Each conversion is caught on its own, so a failed full pinyin still lets the
                // initials be set.
                try {
                    obj.PYQuanPin = PinyinComparator.getPingYin(obj.NickName);
                } catch (Exception e) {
                    LogUtils.showI(obj.NickName);
                    e.printStackTrace();
                }
                try {
                    obj.PYInitial = PinyinComparator.converterToFirstSpell(obj.NickName);
                } catch (Exception e) {
                    LogUtils.showI(obj.NickName);
                    e.printStackTrace();
                }
                // Example: a member with Uid 42 and no UserName ends up with "42@user".
                if(!isNotNil(obj.UserName)){
                    obj.UserName = obj.Uid + "@user";
                }
            }


            // Sorting reorders the caller's list and decides the order in which new letter keys
            // enter the LinkedHashMap.
            Collections.sort(list, new PinyinComparator());


            for (Member obj : list) {
                //对数据进行分组
                try {
                    LogUtils.showI(obj.NickName + " - " + obj.PYQuanPin + " - " + obj.PYInitial);
                    // Example: full pinyin "wang" gives key "W", while "3li" starts with a digit
                    // and goes under "#". If the full pinyin is null or empty the exception is
                    // caught and that member is left out of every section.
                    char first = obj.PYQuanPin.toUpperCase().charAt(0);
                    String key ;
                    if(Character.isLetter(first)){
                        key = String.valueOf(first);
                    } else {
                        key =  "#";
                    }
                    // Creates a section on first use; a map that already holds the favourites
                    // section keeps it as its first key.
                    if(map.get(key) == null){
                        map.put(key, new ArrayList<Member>());
                    }
                    map.get(key).add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTagChanged() {
        // Marks the fragment as shown; onFragmentHide clears the flag.
        Log.d(TAG, "onTagChanged()");
        isFragmentShowing = true;
    }

    boolean isFragmentShowing = false;

    @Override
    public void onFragmentHide() {
        isFragmentShowing = false;
    }

    //-------------------------------------切换map-------------------------------------------------
    private int current = COMPANY;
    /**
     * Company tab: highlights it, greys the other two, switches to companyMap, shows the
     * department entry only on this tab, and hides the keyboard.
     */
    @Click(R.id.lltByCompany)
    void onLllByCompayClicked(View view){
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByCompany.setTextColor(getResources().getColor(R.color.common_blue_normal));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        changeMap(COMPANY);
        lltByDepartment.setVisibility(View.VISIBLE);
        showSoftInput(false);
    }
    /**
     * Unit tab: same steps as the company tab, but with unitMap, and the department entry is
     * hidden.
     */
    @Click(R.id.lltByUnit)
    void onLllByUnitClicked(View view){
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByUnit.setTextColor(getResources().getColor(R.color.common_blue_normal));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        changeMap(UNIT);
        lltByDepartment.setVisibility(View.GONE);
        showSoftInput(false);
    }
    /**
     * Personal tab: same steps as the unit tab, but with personMap.
     */
    @Click(R.id.lltByPerson)
    void onLllByPersonClicked(View view){
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByPerson.setTextColor(getResources().getColor(R.color.common_blue_normal));
        changeMap(PERSON);
        lltByDepartment.setVisibility(View.GONE);
        showSoftInput(false);
    }

    /**
     * Opens the by-department activity and forwards isSelectMode so that selection continues
     * there.
     */
    @Click(R.id.lltByDepartment)
    void onLllByDepartmentClicked(View view){
        showSoftInput(false);
        ContactListByDepartmentActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();//按部门查看联系人列表
    }

    @ViewById
    LinearLayout lltByCompany;

    @ViewById
    LinearLayout lltByUnit;

    @ViewById
    LinearLayout lltByPerson;

    @ViewById
    LinearLayout lltByDepartment;

    @ViewById
    TextView txtByCompany;

    @ViewById
    TextView txtByUnit;

    @ViewById
    TextView txtByPerson;

    /**
     * Tab bar; afterViews hides it in select mode and in department view.
     */
    @ViewById
    LinearLayout lltTop;

    /**
     * Empty hint, shown or hidden by changeMap and searchContact.
     */
    @ViewById
    RelativeLayout rltNoData;

    /**
     * 切换数据源
     * @param target
     */
    private void changeMap(int target){
        // Records the tab so that later fetch callbacks and searches know which map is on screen.
        this.current = target;
        switch (target){
            case COMPANY:
                mContactSubListAdapter.changeData(companyMap);
                break;
            case UNIT:
                mContactSubListAdapter.changeData(unitMap);
                break;
            case PERSON:
                mContactSubListAdapter.changeData(personMap);
                break;
            case DEPARTMENT:
                mContactSubListAdapter.changeData(departmentMap);
                break;
            default:
                break;
        }

        //空数据提示
        if(mContactSubListAdapter.getData().size() == 0){
            // getData().size() counts sections, so a company map holding only the favourites
            // section counts 1 and the hint stays hidden.
            rltNoData.setVisibility(View.VISIBLE);
        }else{
            rltNoData.setVisibility(View.GONE);
        }
        // An active keyword is applied again to the new map, so switching tabs keeps the filter.
        // searchContact calls back here only when the keyword is empty, so the two methods never
        // loop.
        if(isNotNil(currentKeywords)){
            searchContact(currentKeywords);
        }
        mPinnedHeaderListView.getRefreshableView().setSelection(0);//调整到开头

    }
    //-------------------------------------切换map-------------------------------------------------

    /**
     * 刷新联系人列表
     */
    public void refreshContacts(){
        // Fetches all three tabs whatever the host activity is, unlike afterViews; each result
        // reaches the screen only through its own callback.
        LogUtils.showI("MainActivityV2-onResume():刷新联系人列表");
        getCompanyContacts();
        getUnitContacts();
        getPersonContacts();
    }

    /**
     * Runs on a background thread under the id that onDestroy cancels. It shows the footer via the
     * UI thread, blocks on the HTTP post, then hands the response, or null on failure, to the
     * UI-thread callback.
     */
    @Background(id = "getCompanyContacts")
    void getCompanyContacts() {
        LogUtils.showI("getCompanyContacts() - 获取公司同事");
        beforeGetCompanyContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getColleague");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetCompanyContacts(response);
    }

    /**
     * Posted to the UI thread because the footer view may only be touched there.
     */
    @UiThread
    void beforeGetCompanyContacts(){
        mFooterView.show();
    }
    @UiThread
    void afterGetCompanyContacts(GetContactResponse response) {
        if(getActivity() instanceof ContactSelectActivityV2){
            mPinnedHeaderListView.onRefreshComplete();//用在独立界面，正常情况下联系人界面这个需要在afterGetPersonContacts()方法调用
        }

        // After onDestroy everything below is skipped, including hiding the footer.
        if(!isCanceledGetContact){
            mFooterView.hide();
            if(response == null){
                showToast("获取公司同事失败");
            }else{
                if(response.BaseResponse.Ret != 0){
                    // Result code 65533 is handled as an expired session: the user is told and the
                    // application starts a re-login. Any other nonzero code only shows the failure
                    // toast.
                    if(response.BaseResponse.Ret == 65533){
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    }else {
                        showToast("获取公司同事失败");
                    }
                }else{
                    // The map is cleared only on success, so a failed refresh leaves the previous
                    // contacts on screen.
                    companyMap.clear();
                    // Favourite members go in as one section under 常用联系人, ahead of the letter
                    // sections, without pinyin grouping or sorting.
                    if(response.StarMemberCount > 0){//常用联系人
                        List<Member> oftens = response.StarMemberList;
                        companyMap.put("常用联系人", oftens);
                    }

                    if(response.MemberCount > 0){
                        groupingByPinYin(response.MemberList, companyMap);
                    }
                    notifyDataSetChanged();
                    // This redraws the current tab, which need not be the company tab. The unit
                    // and person callbacks redraw only when their own tab is the current one.
                    changeMap(current);
                }
            }
        }
    }


    /**
     * Same flow as the company fetch, against the /getContacts path and without the loading
     * footer.
     */
    @Background(id = "getUnitContacts")
    void getUnitContacts() {
        LogUtils.showI("getUnitContacts() - 获取往来单位联系人");
        beforeGetUnitContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getContacts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetUnitContacts(response);
    }

    @UiThread
    void beforeGetUnitContacts(){
    }
    @UiThread
    void afterGetUnitContacts(GetContactResponse response) {
        // Unlike the company callback, this one never ends the refresh indicator.
        if(!isCanceledGetContact){
            if(response == null){
                showToast("获取往来单位联系人失败");
            }else{
                if(response.BaseResponse.Ret != 0){
                    if(response.BaseResponse.Ret == 65533){
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    }else{
                        showToast("获取往来单位联系人失败");
                    }
                }else{
                    unitMap.clear();
                    if(response.MemberCount > 0){
                        groupingByPinYin(response.MemberList, unitMap);
                    }
                    // The map is refilled even while another tab is shown, so switching to the
                    // unit tab later shows this data without a new request.
                    if(current == UNIT){
                        notifyDataSetChanged();
                        changeMap(UNIT);
                    }
                }
            }
        }
    }

    /**
     * Same flow as the unit fetch, against the /getPersonal path.
     */
    @Background(id = "getPersonContacts")
    void getPersonContacts() {
        LogUtils.showI("getPersonContacts() - 获取个人联系人");
        beforeGetPersonContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getPersonal");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetPersonContacts(response);
    }

    @UiThread
    void beforeGetPersonContacts(){
    }
    @UiThread
    void afterGetPersonContacts(GetContactResponse response){
        // Ends the pull-to-refresh indicator before the cancel check, on success or failure. With
        // a MainActivityV2 host this is the only callback that ends it.
        mPinnedHeaderListView.onRefreshComplete();

        if(!isCanceledGetContact){
            if(response == null){
                showToast("获取个人联系人失败");
            }else{
                if(response.BaseResponse.Ret != 0){
                    if(response.BaseResponse.Ret == 65533){
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    }else{
                        showToast("获取个人联系人失败");
                    }
                }else{
                    personMap.clear();
                    if(response.MemberCount > 0){
                        groupingByPinYin(response.MemberList, personMap);
                    }
                    if(current == PERSON){
                        notifyDataSetChanged();
                        changeMap(PERSON);
                    }
                }
            }
        }
    }

    /**
     * Section map for department view; filled only by the department callback.
     */
    private LinkedHashMap<String, List<Member>> departmentMap = new LinkedHashMap<String, List<Member>>();

    /**
     * Same flow as the company fetch, against /getOrgUserList; the request built in
     * getContactResponse carries orgid.
     */
    @Background(id = "getDepartmentContacts")
    void getDepartmentContacts(){
        LogUtils.showI("getDepartmentContacts() - 获取部门联系人");
        beforeGetDepartmentContacts();
        GetContactResponse response = null;
        try{
            response = getContactResponse(HostPath.getAppHost() + "/getOrgUserList");
        }catch (Exception e){
            e.printStackTrace();
        }
        afterGetDepartmentContacts(response);
    }

    @UiThread
    void beforeGetDepartmentContacts(){
        mFooterView.show();
    }
    @UiThread
    void afterGetDepartmentContacts(GetContactResponse response){
        // Ends the indicator even after onDestroy, because this line comes before the cancel
        // check.
        mPinnedHeaderListView.onRefreshComplete();
        if(!isCanceledGetContact){
            mFooterView.hide();
            if(response == null){
                showToast("获取部门联系人失败");
            }else{
                if(response.BaseResponse.Ret != 0){
                    if(response.BaseResponse.Ret == 65533){
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    }else{
                        showToast("获取部门联系人失败");
                    }
                }else{
                    departmentMap.clear();
                    if(response.MemberCount > 0){
                        groupingByPinYin(response.MemberList, departmentMap);
                    }
                    notifyDataSetChanged();
                    // Always switches to the department map, since department view has no tabs.
                    changeMap(DEPARTMENT);
                }
            }
        }
    }

    private GetContactResponse getContactResponse(String url){
        GetContactResponse response = null;
        try {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
            GetOrgUserListRequest request = new GetOrgUserListRequest();
            request.BaseRequest = baseRequest;
            if(isNotNil(this.orgid)){
                request.orgid = this.orgid;
            }
            String json = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
            LogUtils.showI(json);
            response = Utils.readValue(json, GetContactResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    @ViewById
    EditText edtSearch;

    @ViewById
    LinearLayout lltSearch;

    /**
     * 显示/隐藏软键盘
     * @param isShow 是否显示
     */
    public void showSoftInput(boolean isShow){
        // SHOW_FORCED opens the keyboard for edtSearch even though the user has not tapped the
        // field; hiding uses the search field's window token.
        if(isShow){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED);
        }else{

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),0);
        }
    }

    /**
     * Connects the search box. Each edit filters the list again through searchContact, and any
     * scroll closes the keyboard. Keyboard state toggles the cursor only with a MainActivityV2
     * host, whose lltMain view the helper watches.
     */
    private void initSerch(){
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                LogUtils.showI("搜索联系人:"+keyword);
                searchContact(keyword);
            }
        });
        SoftKeyboardStateHelper softKeyboardStateHelper = null;
        // Other hosts get no keyboard listener, so there the cursor stays as onResume left it.
        if(getActivity() instanceof MainActivityV2){
            softKeyboardStateHelper = new SoftKeyboardStateHelper(((MainActivityV2)getActivity()).findViewById(R.id.lltMain));
        }
        if(softKeyboardStateHelper != null){
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    showEditCursor(true);
                }
                @Override
                public void onSoftKeyboardClosed() {
                    showEditCursor(false);
                    // Closing the keyboard while the search bar is visible and empty collapses the
                    // bar through swichSearch.
                    if(lltSearch.isShown()){
                        if(!isNotNil(edtSearch.getText().toString())){
                            swichSearch();
                        }
                    }
                }
            });
        }

        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    // In the select screen the activity's own method hides the keyboard; any
                    // exception here is caught and only printed.
                    if(getActivity() instanceof ContactSelectActivityV2){
                        ((ContactSelectActivityV2)getActivity()).showSoftInput(false);
                    }else{
                        showSoftInput(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Stores the keyword so that changeMap can apply it again. With text, it flattens the current
     * tab's sections, minus the favourites one, and keeps members whose NickName, PYInitial or
     * PYQuanPin contains the keyword. The matches are shown as one 搜索结果 section. An empty or null
     * keyword restores the whole tab through changeMap.
     */
    public void searchContact(String keyword){
        currentKeywords = keyword;
        if(isNotNil(currentKeywords)){
        //显示所有联系人（除了排除的常用联系人），进行匹配搜索（全拼，名字，简拼）
        List<Member> list = new ArrayList<Member>();
        // The search always filters the current tab's full map, not an earlier "搜索结果" map.
        Map<String, List<Member>> currentMap = current == UNIT ? unitMap
                : current == PERSON ? personMap
                : current == DEPARTMENT ? departmentMap
                : companyMap;
        Iterator<Map.Entry<String, List<Member>>> iterator = currentMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, List<Member>> entry = iterator.next();
            // The favourites section is skipped, because groupingByPinYin never filled its
            // entries' pinyin fields.
            if(!"常用联系人".equals(entry.getKey())){
                list.addAll(entry.getValue());
            }
        }

        // If the tab holds no such members, the adapter keeps whatever it showed before.
        if(list.size() > 0){
            LinkedHashMap<String, List<Member>> searchResultMap = new LinkedHashMap<String, List<Member>>();
            searchResultMap.put("搜索结果", new ArrayList<Member>());
            for(Member member : list){
                // Matching uses case-sensitive String.contains. Example: for PYQuanPin "zhangsan"
                // the keywords "zhang" and "san" both match, while "Zhang" does not.
                if(member.NickName.contains(currentKeywords) || member.PYInitial.contains(currentKeywords) || member.PYQuanPin.contains(currentKeywords)){
                    searchResultMap.get("搜索结果").add(member);
                }
            }
            mContactSubListAdapter.changeData(searchResultMap);

            // The hint depends on the number of matches, not on sections, since an empty result
            // still leaves one empty section.
            if(mContactSubListAdapter.getData().get("搜索结果").size() == 0){
                rltNoData.setVisibility(View.VISIBLE);
            }else{
                rltNoData.setVisibility(View.GONE);
            }
        }

        }else{
            // Empty text restores the grouped tab; changeMap does not search again because the
            // stored keyword is now empty.
            changeMap(current);
        }
    }

    private void showEditCursor(boolean isShow){
        // Toggled by onResume and by the keyboard listener.
        edtSearch.setCursorVisible(isShow);
    }

    /**
     * Toggles the search bar. Opening it focuses the field and forces the keyboard. Closing it
     * clears the text, which fires afterTextChanged and so restores the full tab through
     * searchContact, then hides the keyboard. A bar that is INVISIBLE matches neither case and is
     * left unchanged.
     */
    public void swichSearch(){
        switch (lltSearch.getVisibility()){
            case View.GONE:
                lltSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                showSoftInput(true);
                break;
            case View.VISIBLE:
                lltSearch.setVisibility(View.GONE);
                edtSearch.setText("");
                showSoftInput(false);
                break;
        }
    }

    /**
     * Last search text, null before any search; changeMap applies it again on every tab switch and
     * data refresh.
     */
    private String currentKeywords = null;
}
