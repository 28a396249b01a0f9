/*
 * Shows a contact list grouped under letter headers, with a letter sidebar, a search box,
 * pull-to-refresh and, in select mode, member checking. Each loader runs its request on a
 * background thread and posts the response to a UI-thread method. That method groups the members
 * by the first letter of their pinyin into one of five maps, and changeMap shows whichever map the
 * field current names. Colleagues are cached with ACache under a key built from the company id:
 * the cached copy is shown first, then a server copy replaces it only when the two differ. The
 * fragment arguments orgid and categoryId switch the screen to a department list or a
 * unit-category list instead.
 */
package com.rallato.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ContactListByDepartmentActivityV2_;
import com.rallato.app.activity.ContactListByUnitActivityV2_;
import com.rallato.app.activity.ContactSelectActivityV2;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.adapter.ContactListAdapter;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.CustomSwipeRefreshLayout;
import com.rallato.app.custom.model.MySideBar;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.PinyinComparator;
import com.rallato.app.custom.utils.SoftKeyboardStateHelper;
import com.rallato.app.custom.utils.TimeCount;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.listener.OnMainFragmentHideListener;
import com.rallato.app.listener.OnMemberCheckedChangedListener;
import com.rallato.app.listener.OnMembersCheckedChangedListener;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.rongim.YopMember;
import com.rallato.app.rongim.YopRongIMService;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Implementing CanChildScrollUpCallback lets the swipe layout ask canSwipeRefreshChildScrollUp
 * whether the list can still scroll up before it starts a pull.
 */
@EFragment(R.layout.fragment_contact_sub_list_v2_iv)
public class ContactListFragmentV2IV extends BaseFragment implements IMainFragment, OnMainFragmentHideListener, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

    protected static final String TAG = "ContactListFragmentV2IV";
    /**
     * Mode codes kept in current. They only need to be distinct from one another: changeMap,
     * getCurrentMap and refreshContact switch on them, and refreshContact has no case for UNIT_ID.
     */
    private static final int COMPANY = 256, UNIT = 512, PERSON = 768, DEPARTMENT = 1024, UNIT_ID = 1280 ;
    /**
     * Read by the before-hooks of the company, department and unit-by-id loaders to decide whether
     * to show the spinner. getContactFormServer sets it, and a successful company load sets it
     * back to true.
     */
    private boolean needShowSwipeLayout = true ;

    @ViewById(R.id.listContactSub)
    ListView mPinnedHeaderListView;

    @ViewById(R.id.listContactSelect)
    HorizontalListView mHorizontalListView;

    @ViewById
    LinearLayout lltSearch, btnSearch, btnReset;

    @ViewById
    LinearLayout lltByCompany, lltByUnit, lltByPerson, lltByWhat, lltTop;

    @ViewById
    TextView txtByCompany, txtByUnit, txtByPerson, txtByWhat, txtAlphabet, txtReset;

    @ViewById
    EditText edtSearch;

    @ViewById
    RelativeLayout rltNoData, rltSelected, rltByWhat;

    @ViewById
    CustomSwipeRefreshLayout swipeLayout;

    @ViewById
    MySideBar sideBar;

    @ViewById
    ImageView imgInputDel, imgNoData, imgReset;

    @ViewById
    View vTop;

    @FragmentArg("isSelectMode")
    boolean isSelectMode;

    @Pref
    LoginPrefs_ loginPrefs;

    @FragmentArg
    String orgid;

    @FragmentArg
    String categoryId;

    public static Member currentDetailMember = null;

    @Bean
    ContactListAdapter mContactSubListAdapter;

    Appmsgsrv8094 mRestClient;

    /**
     * The selected and locked lists are held here so that values set before the views exist still
     * reach the adapter in afterViews; their setters also forward them at once when the adapter is
     * already injected.
     */
    List<Member> mSelectMembers;

    private List<Member> lockMembers;

    private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;

    private OnMembersCheckedChangedListener mOnMembersCheckedChangedListener;

    /**
     * Written by changeData on a background thread. Every read and write of this map in this class
     * holds its monitor. Keys keep insertion order: the starred group "常用联系人" first when present,
     * then "#", then A to Z.
     */
    private LinkedHashMap<String, List<Member>> companyMap = new LinkedHashMap<String, List<Member>>();
    /**
     * In this class these four maps are written and read only from UI-thread methods (the
     * after-loader hooks and changeMap), so they take no lock.
     */
    private LinkedHashMap<String, List<Member>> unitMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> personMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> departmentMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> unitIdMap = new LinkedHashMap<String, List<Member>>();

    /**
     * Together with isSidebarPressed this feeds canSwipeRefreshChildScrollUp. The list's scroll
     * listener sets it, and so does the sidebar touch listener.
     */
    private boolean isLsvTop = true;

    private boolean isSidebarPressed = false;

    public ContactListFragmentV2IV() {
        fragmentTag = TAG;
    }

    @AfterInject
    void afterInject(){
        mRestClient = Appmsgsrv8094Proxy.create();
    }

    @AfterViews
    void afterViews(){

        Log.d(TAG, "afterViews() - " + TAG + " - " + isSelectMode);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgNoData.getLayoutParams() ;
        // Integer division drops precision before the multiply: a 1080-pixel screen gives 1080 /
        // 100 = 10, then 10 * 30 = 300 rather than 324.
        lp.width = getScreenWidth() / 100 * 30 ;
        imgNoData.setLayoutParams(lp);

        // The company, unit and personal tabs appear only in the plain contact list. Select mode,
        // a department orgid or a unit categoryId hides them.
        if(!isSelectMode && !isNotNil(orgid) && !isNotNil(categoryId)) {
            lltTop.setVisibility(View.VISIBLE);
        } else {
            lltTop.setVisibility(View.GONE);
        }

        // In the main activity the "by what" row opens the department browser. In the select
        // activity, or when scoped by orgid or categoryId, the row is hidden. For the select
        // activity, the strip of chosen members shares that activity's adapter.
        if(getActivity() instanceof MainActivityV2) {
            lltByWhat.setVisibility(View.VISIBLE);
            rltByWhat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSoftInput(false);
                    ContactListByDepartmentActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
                }
            });

        } else if(getActivity() instanceof ContactSelectActivityV2 || isNotNil(orgid) || isNotNil(categoryId)) {
            lltByWhat.setVisibility(View.GONE);
            if(getActivity() instanceof ContactSelectActivityV2) {
                mHorizontalListView.setAdapter(((ContactSelectActivityV2)getActivity()).getAdapter());
            }
        }
        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
        mPinnedHeaderListView.setOnItemClickListener(mOnItemClickListener);

        // Pushes onto the adapter whatever the setters stored before the views were injected.
        mContactSubListAdapter.setSelectMembers(mSelectMembers);
        mContactSubListAdapter.setLockMembers(lockMembers);
        mContactSubListAdapter.setOnMemberCheckedChangedListener(mOnMemberCheckedChangedListener);
        mContactSubListAdapter.setOnMembersCheckedChangedListener(mOnMembersCheckedChangedListener);
        mContactSubListAdapter.setIsSelectMode(isSelectMode);
        setAdapter();

        try{
            // Adds a 34-pixel gray spacer under the last row. AbsListView.LayoutParams sizes are
            // raw pixels. Any failure is swallowed and leaves the list without the spacer.
            View viewListFooter = new View(getActivity()) ;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 34);
            viewListFooter.setLayoutParams(layoutParams);
            viewListFooter.setBackgroundResource(R.color.gray_ff2);
            mPinnedHeaderListView.addFooterView(viewListFooter);
        } catch (Exception e){}

        sideBar.setOnTouchAssortListener(new MySideBar.OnTouchAssortListener() {

            @Override
            public void onTouchAssortListener(String firstAlphabet) {

                // letter keeps the raw sidebar label for the overlay. The sidebar's "*" is swapped
                // for the starred group's key so that charAt(0) matches that group's first
                // character in getPositionForSection. A -1 result leaves the list where it is, but
                // isLsvTop still turns false.
                String letter = firstAlphabet;
                if (firstAlphabet.equals("*")) {
                    firstAlphabet = "常用联系人";
                }
                int pos = mContactSubListAdapter.getPositionForSection(firstAlphabet.charAt(0));
                if (pos != -1) {
                    mPinnedHeaderListView.setSelection(pos - 1);
                    txtAlphabet.setText(letter);
                    txtAlphabet.setVisibility(View.VISIBLE);
                    // While this is true canSwipeRefreshChildScrollUp returns true, so dragging
                    // along the sidebar does not start a pull-to-refresh.
                    isSidebarPressed = true;
                }
                isLsvTop = false;
            }

            @Override
            public void onTouchAssortUP() {
                txtAlphabet.setVisibility(View.GONE);
                isSidebarPressed = false;
            }
        });

        // Order matters here: AbsListView holds a single scroll listener, so the list keeps the
        // one set in initSwipeLayout, which is the one that tracks isLsvTop.
        initSerch();
        initSwipeLayout();

        // Setting even an empty listener makes vTop clickable, so while it is visible it takes
        // taps meant for the views under it.
        vTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // orgid wins over categoryId. With neither set, the company list loads from the cache
        // first.
        if(isNotNil(orgid)){
            getDepartmentContacts();
        }else if(isNotNil(categoryId)){
            getUnitContactsById();
        }else{
            getContactFirst();
        }

    }

    /**
     * Builds the cache key from the current company id, for example "ABC" gives "contact_abc". It
     * also sets cacheName, which saveContactCache reads later. On a hit, changeData regroups off
     * the UI thread. On a miss it fetches from the server and clears the main activity's first-tab
     * flag, so getContactWhenChangeTab will not fetch a second time.
     */
    private void getContactFormChace() {
        LogUtils.showI("【获取公司同事】加载缓存联系人");
        cacheName = "contact_" + loginPrefs.currentCompanyId().get().toLowerCase(Locale.getDefault());

        GetContactResponse response = (GetContactResponse) ACache.get(getActivity()).getAsObject(cacheName);
        if(response == null){
            LogUtils.showI("【获取公司同事】无缓存联系人，需要从服务端获取");
            getCompanyContacts();
            MainActivityV2.getInstance().isFirstChangeContactTab = false ;
        } else {
            changeData(response);
            LogUtils.showI("【获取公司同事】加载缓存联系人完成");
        }
    }

    /**
     * Fetches colleagues and, in the main activity, the unit and personal lists. Passing false
     * keeps the spinner hidden for a quiet background refresh.
     */
    public void getContactFormServer(boolean needShowSwipeLayout) {
        LogUtils.showI("【获取公司同事】从服务端加载联系人");
        this.needShowSwipeLayout = needShowSwipeLayout ;
        getCompanyContacts();
        getOtherContacts();
    }

    /**
     * 首次获取联系人，取缓存
     */
    public void getContactFirst() {
        // The cache makes colleagues appear without waiting for the network. The unit and personal
        // lists always come from the server.
        LogUtils.showI("【获取公司同事】首次获取联系人");
        getContactFormChace();
        getOtherContacts();
    }

    /**
     * 用户操作，去服务端获取最新的
     */
    public void refreshContact() {
        // Reloads only the list now shown. Company mode fetches quietly without the spinner, and
        // the other modes call their own loader.
        switch (current) {
            case COMPANY:
                getContactFormServer(false);
                break;
            case UNIT:
                getUnitContacts();
                break;
            case PERSON:
                getPersonContacts();
                break;
            case DEPARTMENT:
                getDepartmentContacts();
                break;
            default:
                break;
        }
    }

    /**
     * 程序启动进入app后首在次切tab调用一次，之后不做刷新
     */
    public void getContactWhenChangeTab(){
        // The flag lives on the MainActivityV2 singleton and is also cleared by
        // getContactFormChace on a cache miss. Once it is cleared, later tab switches do nothing
        // here.
        if(MainActivityV2.getInstance().isFirstChangeContactTab){
            LogUtils.showI("【获取公司同事】进入app首次切tab时从服务端加载联系人");
            getContactFormServer(false);
            MainActivityV2.getInstance().isFirstChangeContactTab = false ;
        }else{
            LogUtils.showI("【获取公司同事】非首次切tab，啥都不做");
        }
    }

    private void getOtherContacts() {
        // The unit and personal lists exist only behind the main activity's tabs.
        if(getActivity() instanceof MainActivityV2) {
            getUnitContacts();
            getPersonContacts();
        }
    }


    @UiThread
    void beforeChangeData(){
    }

    @Background
    void changeData(GetContactResponse response){
        // A null response changes nothing. The YopMember singleton is refilled alongside the map,
        // and starred members become their own group ahead of the letters. The list is refreshed
        // only when MemberCount > 0; a response with only starred members updates the map but not
        // the screen until the next changeMap. afterChangeData is posted while the lock is held
        // and runs later, when changeMap takes the same lock.
        if(response != null){
          synchronized (companyMap) { // the UI thread reads the map meanwhile (changeMap)
            companyMap.clear();
            YopMember.getInstance().clearStarMembers();
            YopMember.getInstance().clearMembers();

            if(response.StarMemberCount > 0){
                List<Member> oftens = response.StarMemberList;
                YopMember.getInstance().setStarMembers(oftens);
                companyMap.put("常用联系人", oftens);
            }
            if(response.MemberCount > 0){
                YopMember.getInstance().setMembers(response.MemberList);
                // Only when pushChannel() returns 1 is the RongIM user-info provider set again,
                // after the member list was replaced. Failures are printed and ignored.
                if(YopRuntimeUtils.pushChannel() == 1){
                    try{
                        YopRongIMService.getInstance().setRongIMUserInfoProvider();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                LogUtils.showI("【获取公司同事】共获取到" + response.MemberCount + "条数据");
                LogUtils.showI("【获取公司同事】分组排序");
                groupingByPinYin(response.MemberList, companyMap);
                afterChangeData();
            }
          }
        }

    }

    @UiThread
    void afterChangeData() {
        LogUtils.showI("【获取公司同事】分组排序完成");
        changeMap(current);
    }

    protected void initSwipeLayout(){
        swipeLayout.setColorSchemeResources(R.color.common_blue_normal, R.color.common_blue_normal, R.color.common_blue_normal, R.color.common_blue_normal);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogUtils.showI("onRefresh()-开始刷新");
                // Records that a refresh began; waitRefresh's timer checks this flag and leaves
                // vTop shown. Scoped modes reload only their own list. Company mode shows the
                // cache, keeps vTop visible and fetches from the server with the spinner.
                isRefreshStart = true ;
                if(isNotNil(orgid)){
                    getDepartmentContacts();
                } else if(isNotNil(categoryId)){
                    getUnitContactsById();
                } else {
                    getContactFormChace();
                    vTop.setVisibility(View.VISIBLE);
                    getContactFormServer(true);
                }

            }
        });

        swipeLayout.setCanChildScrollUpCallback(this);

        // Returning false leaves every event to the swipe layout. MOVE shows vTop during a drag.
        // UP resets isRefreshStart and starts the timer that hides vTop unless onRefresh fires.
        swipeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.showI("onRefresh()-拖动");
                        vTop.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.showI("onRefresh()-松开");
                        waitRefresh();
                        break;
                }
                return false;
            }
        });

        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                // Any change in scroll state hides the keyboard, through the select activity when
                // the fragment is hosted there.
                try {
                    if (getActivity() instanceof ContactSelectActivityV2) {
                        ((ContactSelectActivityV2) getActivity()).showSoftInput(false);
                    } else {
                        showSoftInput(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                // isLsvTop is true only when row 0 is first and its top edge is exactly 0, so a
                // partly scrolled first row sets it false. Reaching the bottom also sets it false,
                // and positions in between leave it unchanged.
                if (first == 0) {
                    View v = mPinnedHeaderListView.getChildAt(0);
                    if (v != null && v.getTop() == 0) {
                        LogUtils.showI("##### 滚动到顶部 #####");
                        isLsvTop = true;
                    } else {
                        isLsvTop = false;
                    }
                } else if (first + count == total) {
                    View v = mPinnedHeaderListView.getChildAt(mPinnedHeaderListView.getChildCount() - 1);
                    if (v != null && v.getBottom() == mPinnedHeaderListView.getHeight()) {
                        LogUtils.showI("##### 滚动到底部 ######");
                        isLsvTop = false;
                    }
                }

                // An empty adapter counts as being at the top, so pull-to-refresh still works when
                // nothing is listed.
                if (mContactSubListAdapter != null && mContactSubListAdapter.getData() != null
                        && mContactSubListAdapter.getData().size() == 0) {
                    LogUtils.showI("列表为空，设置为滚动到顶");
                    isLsvTop = true;
                }
            }

        });
    }

    boolean isRefreshStart = false ;

    /**
     * Clears isRefreshStart, then hands TimeCount a Handler. A message with what 256 calls
     * doRefreshResult, which hides vTop unless onRefresh has set isRefreshStart in the meantime.
     */
    private void waitRefresh() {
        isRefreshStart = false ;
        new TimeCount(500, 100, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 256:
                        doRefreshResult();
                        break;
                    case 512:
                        if(isRefreshStart){
                            doRefreshResult();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        })).start();
    }

    private void doRefreshResult() {
        // When a refresh is under way, vTop is left shown. The loader's changeMap, or its failure
        // branch, hides it later.
        if(!isRefreshStart){
            vTop.setVisibility(View.GONE);
        }
    }

    /**
     * Turns group keys into sidebar labels in map order. For example, the keys 常用联系人, A and K give
     * "*", "A" and "K".
     */
    private void changeSideBarChars(LinkedHashMap<String, List<Member>> memberMap) {
        List<String> charList = new ArrayList<String>();
        Iterator<Map.Entry<String, List<Member>>> iterator = memberMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<Member>> entry = iterator.next();
            String keyChar = entry.getKey().toString();
            if ("常用联系人".equals(keyChar)) keyChar = "*";
            charList.add(keyChar);
        }
        sideBar.setChars(charList.toArray(new String[0]));
    }

    private void setAdapter() {
        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Shows the current map again, so groups loaded while another list was active, or while
        // the fragment was paused, appear on return.
        changeMap(current);
        showEditCursor(false);
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");

        super.onStart();
    }

    /**
     * Each setter here stores its value for afterViews and forwards it to the adapter at once if
     * the adapter already exists.
     */
    public void setOnMemberCheckedChangedListener(OnMemberCheckedChangedListener l) {
        mOnMemberCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMemberCheckedChangedListener(l);
        }
    }

    public void setOnMembersCheckedChangedListener(OnMembersCheckedChangedListener l) {
        mOnMembersCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMembersCheckedChangedListener(l);
        }
    }

    public void setSelectMembers(List<Member> members) {
        mSelectMembers = members;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setSelectMembers(members);
        }
    }

    public void setLockMembers(List<Member> lockMembers) {
        this.lockMembers = lockMembers;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setLockMembers(lockMembers);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the queued or running loaders by their ids. isCanceledGetContact also stops UI
        // callbacks that are already posted from acting on their results.
        BackgroundExecutor.cancelAll("getCompanyContacts", true);
        BackgroundExecutor.cancelAll("getUnitContacts", true);
        BackgroundExecutor.cancelAll("getPersonContacts", true);
        BackgroundExecutor.cancelAll("getDepartmentContacts", true);
        BackgroundExecutor.cancelAll("getUnitContactsById", true);
        isCanceledGetContact = true ;
        // Leaving a department list inside the select activity empties that activity's selection
        // and updates its submit button.
        if(getActivity() instanceof ContactSelectActivityV2 && isNotNil(orgid)){
            LogUtils.showI("从企信部门联系人列表返回，清空选择");
            ((ContactSelectActivityV2) getActivity()).getAdapter().getMembers().clear();
            ((ContactSelectActivityV2)getActivity()).updateBtnSubmit();
        }
        super.onDestroy();
    }

    public void notifyDataSetChanged() {
        LogUtils.showI("ContactListFragmentV2IV.notifyDataSetChanged();");
        mContactSubListAdapter.notifyDataSetChanged();
        // When the strip is visible the host is taken to be ContactSelectActivityV2 by the cast.
        // The strip is resized, and the selected row is hidden when nothing is chosen.
        if (mHorizontalListView.getVisibility() == View.VISIBLE) {
            getTotalWidthOfHorizontalListView(mHorizontalListView);
            rltSelected.setVisibility(((ContactSelectActivityV2) getActivity()).getAdapter().getCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Measures each item without limits and adds up the widths, capped at the screen width. Three
     * 400-pixel items on a 1080-pixel screen give 400, then 800, then 1200 capped to 1080. An
     * empty adapter sets the width to 0, and no adapter leaves the view untouched.
     */
    private void getTotalWidthOfHorizontalListView(HorizontalListView hztListview) {
        ListAdapter mAdapter = hztListview.getAdapter();

        if (mAdapter != null) {
            int totalWidth = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, hztListview);
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalWidth += mView.getMeasuredWidth();
                if (totalWidth > getScreenWidth()) {
                    totalWidth = getScreenWidth();
                }

                LogUtils.showI("maxHorizontalListViewWidth:" + getScreenWidth() + ",totalWidth:" + totalWidth);
            }
            ViewGroup.LayoutParams params = hztListview.getLayoutParams();
            params.width = totalWidth;
            hztListview.setLayoutParams(params);
            hztListview.requestLayout();
        }
    }

    /**
     * Two passes: the first fills in pinyin fields and fallback names, the second files members
     * under letter keys. A null or empty list returns before any group is added, leaving the map
     * as given. In select mode the app's local member must exist.
     */
    private void groupingByPinYin(List<Member> mList, Map<String, List<Member>> mMap) {

        LogUtils.showI(getClass().getName() + "groupingByPinYin()");

        if (mList == null || mList.size() <= 0) {
            return;
        }

        LogUtils.showI("【获取公司同事】汉字转拼音");
        for (Member member : mList) {
            // In select mode the signed-in user is skipped in both passes, so they never appear as
            // a member to pick.
            if (isSelectMode && member.UserName != null && member.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)) {
                continue;
            }

            // If a conversion fails, the earlier PYQuanPin or PYInitial value stays. Both are
            // stored in lowercase, which searchContact relies on.
            try {
                member.PYQuanPin = PinyinComparator.getPingYin(member.NickName).toLowerCase();
            } catch (Exception e) {

            }
            try {
                member.PYInitial = PinyinComparator.converterToFirstSpell(member.NickName).toLowerCase();
            } catch (Exception e) {

            }
            // Blank user names get a fallback built from the Uid; for example, Uid 42 becomes
            // "42@user".
            if (!isNotNil(member.UserName)) {
                member.UserName = member.Uid + "@user";
            }
        }
        LogUtils.showI("【获取公司同事】汉字转拼音完毕");

        LogUtils.showI("【获取公司同事】预先添加所有组");
        // Seeding "#" and then A to Z fixes the group order in the LinkedHashMap, whatever the
        // order of the members. Keys already in the map, such as the starred group, stay ahead of
        // them.
        mMap.put("#", new ArrayList<Member>());
        for (int i = 'A'; i <= 'Z'; i++) {
            String letter = String.valueOf((char) i);
            mMap.put(letter, new ArrayList<Member>());
        }
        LogUtils.showI("【获取公司同事】按首字母分组");
        for (Member member : mList) {
            if (isSelectMode && member.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)) {
                continue;
            }
            try {
                // For example, PYQuanPin "zhangsan" goes under "Z", and "8hao" under "#". A null
                // or empty PYQuanPin throws here and the member is dropped silently. A letter
                // outside A to Z opens a new group placed after Z.
                char firstLetter = member.PYQuanPin.toUpperCase().charAt(0);
                String key = Character.isLetter(firstLetter) ? String.valueOf(firstLetter) : "#";
                if (mMap.get(key) == null) {
                    mMap.put(key, new ArrayList<Member>());
                }
                mMap.get(key).add(member);
            } catch (Exception e) {
            }
        }

        // Empty seeded groups are removed so the list and the sidebar show only letters that have
        // members.
        if (mMap.get("#").size() == 0) {
            mMap.remove("#");
        }

        for (int i = 'A'; i <= 'Z'; i++) {
            String letter = String.valueOf((char) i);
            if (mMap.get(letter).size() == 0) {
                mMap.remove(letter);
            }
        }
        LogUtils.showI("【获取公司同事】按首字母分组完毕");
    }

    boolean isFragmentShowing = false;

    @Override
    public void onTagChanged() {
        Log.d(TAG, "onTagChanged()");
        isFragmentShowing = true;
    }

    @Override
    public void onFragmentHide() {
        isFragmentShowing = false;
    }

    /**
     * Highlights the chosen tab. Clearing edtSearch fires the TextWatcher, which calls
     * searchContact("") and so changeMap on the old mode, before changeMap(COMPANY) switches. The
     * list then scrolls to the top and the row is bound to the department browser.
     */
    @Click(R.id.lltByCompany)
    void onLllByCompayClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByCompany.setTextColor(getResources().getColor(R.color.common_blue_normal));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        edtSearch.setText("");
        changeMap(COMPANY);
        mPinnedHeaderListView.setSelection(0);
        lltByWhat.setVisibility(View.VISIBLE);
        txtByWhat.setText("按部门查看");
        rltByWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(false);
                ContactListByDepartmentActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
            }
        });

        showSoftInput(false);
    }

    /**
     * Same steps as the company tab, but the row now opens the unit-category browser instead.
     */
    @Click(R.id.lltByUnit)
    void onLllByUnitClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByUnit.setTextColor(getResources().getColor(R.color.common_blue_normal));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        edtSearch.setText("");
        changeMap(UNIT);
        mPinnedHeaderListView.setSelection(0);
        lltByWhat.setVisibility(View.VISIBLE);
        txtByWhat.setText("单位分类");
        rltByWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(false);
                ContactListByUnitActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
            }
        });

        showSoftInput(false);
    }

    @Click(R.id.lltByPerson)
    void onLllByPersonClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));
        lltByPerson.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByPerson.setTextColor(getResources().getColor(R.color.common_blue_normal));
        edtSearch.setText("");
        changeMap(PERSON);
        mPinnedHeaderListView.setSelection(0);
        lltByWhat.setVisibility(View.GONE);
        showSoftInput(false);
    }

    private void changeMap(int change) {
        // Records the mode, hands its map to the adapter (company under its lock) and rebuilds the
        // sidebar. It then toggles the no-data overlay and reapplies any kept search so a filter
        // survives reloads. An unknown code still updates current but leaves the adapter data as
        // it was.
        current = change;

        switch (change) {
            case COMPANY:
                synchronized (companyMap) {
                    mContactSubListAdapter.changeData(companyMap);
                    changeSideBarChars(companyMap);
                }
                break;
            case UNIT:
                mContactSubListAdapter.changeData(unitMap);
                changeSideBarChars(unitMap);
                break;
            case PERSON:
                mContactSubListAdapter.changeData(personMap);
                changeSideBarChars(personMap);
                break;
            case DEPARTMENT:
                mContactSubListAdapter.changeData(departmentMap);
                changeSideBarChars(departmentMap);
                break;
            case UNIT_ID:
                mContactSubListAdapter.changeData(unitIdMap);
                changeSideBarChars(unitIdMap);
                break;
            default:
                break;
        }

        if (mContactSubListAdapter.getData().size() == 0) {
            rltNoData.setVisibility(View.VISIBLE);
        } else {
            rltNoData.setVisibility(View.GONE);
        }

        if (isNotNil(currentKeywords)) {
            searchContact(currentKeywords);
        }

        // Hiding vTop here ends the pull feedback after each successful load.
        vTop.setVisibility(View.GONE);
    }

    /**
     * Unlike pull-to-refresh, company mode here reloads only from the cache and makes no server
     * call.
     */
    public void refreshContacts() {

        LogUtils.showI("MainActivityV2-onResume():刷新联系人列表");

        if (isNotNil(orgid)) {
            getDepartmentContacts();
        } else if (isNotNil(categoryId)) {
            getUnitContactsById();
        } else {
            getContactFormChace();
        }

    }

    /**
     * Set in onDestroy; every after-loader hook checks it before touching views or maps.
     */
    private boolean isCanceledGetContact = false ;

    @Background(id = "getCompanyContacts")
    void getCompanyContacts() {
        LogUtils.showI("【获取公司同事】getCompanyContacts()===请求服务器开始");
        beforeGetCompanyContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getColleague");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetCompanyContacts(response);
    }

    @UiThread
    void beforeGetCompanyContacts(){
        if(needShowSwipeLayout){
            swipeLayout.setRefreshing(true);
        }
    }

    @UiThread
    void afterGetCompanyContacts(GetContactResponse response){
        // The spinner is stopped even when loading was cancelled.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

        if(!isCanceledGetContact) {

            if (response == null) {
                LogUtils.showI("【获取公司同事】获取公司同事失败，response == null");
                showToast("获取公司同事失败");
                vTop.setVisibility(View.GONE);
            } else if (response.BaseResponse.Ret.intValue() != 0) {
                if (response.BaseResponse.Ret.intValue() == 65533) {
                    showToast("会话超时，请重新登录");
                    MyApplication.getInstance().onReLogin();
                } else {
                    LogUtils.showI("【获取公司同事】获取公司同事失败，response.BaseResponse.Ret=" + response.BaseResponse.Ret) ;
                    showToast("获取公司同事失败");
                }
                vTop.setVisibility(View.GONE);
            } else {
                // saveContactCache regroups only when the new data differs from the cache, so a
                // refresh with unchanged data does no regrouping.
                saveContactCache(response);

                if(!needShowSwipeLayout){
                    // After a quiet fetch, later loads show the spinner again.
                    needShowSwipeLayout = true;
                }
            }
        }
    }

    @Background
    void saveContactCache(GetContactResponse response){
        GetContactResponse responseCache = (GetContactResponse)ACache.get(getActivity()).getAsObject(cacheName);

        if(!isEqueals(response, responseCache)){
            LogUtils.showI("【获取公司同事】缓存联系人数据不一致，重新缓存联系人数据");
            ACache.get(getActivity()).put(cacheName,response);
            LogUtils.showI("【获取公司同事】缓存联系人数据成功");
            changeData(response);
        } else {
            LogUtils.showI("【获取公司同事】缓存联系人数据一致，无需重新缓存联系人数据");
        }
    }

    /**
     * Compares the two JSON serializations. A null serialization of r1 counts as different, so the
     * response is cached again and regrouped.
     */
    private boolean isEqueals(GetContactResponse r1, GetContactResponse r2){
        String str1 = Utils.writeValueAsString(r1);
        String str2 = Utils.writeValueAsString(r2);
        if (str1 != null && str1.equals(str2)) {
            return true ;
        }else{
            return false;
        }
    }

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
    void afterGetUnitContacts(GetContactResponse response){
        if(!isCanceledGetContact) {
            if (response == null) {
                showToast("获取往来单位联系人失败");
                vTop.setVisibility(View.GONE);
            } else if (response.BaseResponse.Ret.intValue() != 0) {
                if (response.BaseResponse.Ret.intValue() == 65533) {
                    showToast("会话超时，请重新登录");
                    MyApplication.getInstance().onReLogin();
                } else {
                    showToast("获取往来单位联系人失败");
                }
                vTop.setVisibility(View.GONE);
            } else {
                // The map is rebuilt in place on the UI thread and shown here only while the unit
                // list is active. Otherwise the new groups appear the next time changeMap runs
                // with UNIT, such as on switching to that tab or on resume.
                unitMap.clear();
                // A MemberCount of 0 leaves the map empty, so changeMap shows the no-data overlay.
                if (response.MemberCount > 0) {
                    groupingByPinYin(response.MemberList, unitMap);
                }
                if (current == UNIT) {
                    changeMap(UNIT);
                }
            }
        }
    }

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
        if(!isCanceledGetContact) {
            if (response == null) {
                showToast("获取个人联系人失败");
                vTop.setVisibility(View.GONE);
            } else if (response.BaseResponse.Ret.intValue() != 0) {
                if (response.BaseResponse.Ret.intValue() == 65533) {
                    showToast("会话超时，请重新登录");
                    MyApplication.getInstance().onReLogin();
                } else {
                    showToast("获取个人联系人失败");
                }
                vTop.setVisibility(View.GONE);
            } else {
                personMap.clear();
                if (response.MemberCount > 0) {
                    groupingByPinYin(response.MemberList, personMap);
                }
                if (current == PERSON) {
                    changeMap(PERSON);
                }
            }
        }
    }

    @Background(id = "getDepartmentContacts")
    void getDepartmentContacts() {
        LogUtils.showI("getDepartmentContacts() - 获取部门联系人");

        beforeGetDepartmentContacts();
        GetContactResponse response = null;
        try {
            // The orgid argument added by getContactResponse selects which department this
            // endpoint returns.
            response = getContactResponse(HostPath.getAppHost() + "/getOrgUserList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetDepartmentContacts(response);

    }

    @UiThread
    void beforeGetDepartmentContacts(){
        if(needShowSwipeLayout){
            swipeLayout.setRefreshing(true);
        }
    }

    @UiThread
    void afterGetDepartmentContacts(GetContactResponse response){

        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

        if(!isCanceledGetContact) {
            if (response == null) {
                showToast("获取部门联系人失败");
                vTop.setVisibility(View.GONE);
            } else if (response.BaseResponse.Ret.intValue() != 0) {
                if (response.BaseResponse.Ret.intValue() == 65533) {
                    showToast("会话超时，请重新登录");
                    MyApplication.getInstance().onReLogin();
                } else {
                    showToast("获取部门联系人失败");
                }
                vTop.setVisibility(View.GONE);
            } else {
                // Unlike the unit and personal loaders, this one shows its result at once whichever
                // list is active.
                departmentMap.clear();
                if (response.MemberCount > 0) {
                    groupingByPinYin(response.MemberList, departmentMap);
                }
                changeMap(DEPARTMENT);
            }
        }
    }

    @Background(id = "getUnitContactsById")
    void getUnitContactsById(){
        LogUtils.showI("getUnitContactsById() - 按单位获取联系人");

        beforeGetUnitContactsById();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getContacts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetUnitContactsById(response);
    }


    @UiThread
    void beforeGetUnitContactsById(){
        if(needShowSwipeLayout){
            swipeLayout.setRefreshing(true);
        }
    }

    @UiThread
    void afterGetUnitContactsById(GetContactResponse response){

        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

        if(!isCanceledGetContact) {
            if (response == null) {
                showToast("按单位获取联系人失败");
                vTop.setVisibility(View.GONE);
            } else if (response.BaseResponse.Ret.intValue() != 0) {
                if (response.BaseResponse.Ret.intValue() == 65533) {
                    showToast("会话超时，请重新登录");
                    MyApplication.getInstance().onReLogin();
                } else {
                    showToast("按单位获取联系人失败");
                }
                vTop.setVisibility(View.GONE);
            } else {
                unitIdMap.clear();
                if (response.MemberCount > 0) {
                    groupingByPinYin(response.MemberList, unitIdMap);
                }
                changeMap(UNIT_ID);
            }
        }
    }

    private String cacheName;

    /**
     * Builds a request with the session's BaseRequest, plus orgid and categoryId whenever they are
     * set; this applies to every endpoint, including the colleague fetch. The post is synchronous,
     * so it must run on a background thread. Any failure returns null.
     */
    private GetContactResponse getContactResponse(String url) {
        GetContactResponse response = null;
        try {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
            GetOrgUserListRequest request = new GetOrgUserListRequest();
            request.BaseRequest = baseRequest;
            if (isNotNil(orgid)) request.orgid = orgid;
            if (isNotNil(categoryId)) request.categoryId = categoryId;
            String json = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
            LogUtils.showI(json);
            response = Utils.readValue(json, GetContactResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 显示或隐藏搜索框的软键盘
     */
    public void showSoftInput(boolean isShow) {
        if (isShow) {
            // SHOW_FORCED opens the keyboard even without a touch on the field. Hiding uses
            // edtSearch's window token.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
    }

    private void initSerch() {

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button searches with typed text, which is trimmed first; typing alone
                // does not filter.
                String keyword = edtSearch.getText().toString().trim();
                searchContact(keyword);
            }
        });

        imgInputDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the full list only when a search was active, then reopens the keyboard
                // with the cursor shown.
                edtSearch.setText("");
                if (isNotNil(currentKeywords)) {
                    searchContact("");
                }
                showEditCursor(true);
                showSoftInput(true);
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the clear icon but without reopening the keyboard. The TextWatcher keeps
                // this button clickable only while there is text.
                edtSearch.setText("");
                if (isNotNil(currentKeywords)) {
                    searchContact("");
                }
            }
        });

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
                // Non-empty text only restyles the reset button. Empty text calls
                // searchContact(""), which drops the keywords and shows the current map again. The
                // colors are ARGB hex.
                if (isNotNil(keyword)) {
                    btnReset.setClickable(true);
                    imgReset.setImageResource(R.drawable.ic_contact_search_reset_2);
                    txtReset.setTextColor(Color.parseColor("#ff4f98e9"));
                } else {
                    btnReset.setClickable(false);
                    imgReset.setImageResource(R.drawable.ic_contact_search_reset_1);
                    txtReset.setTextColor(Color.parseColor("#ffaaaaaa"));
                    searchContact(keyword);
                }
            }
        });

		/* 键盘弹出隐藏时，光标显示隐藏 */

        SoftKeyboardStateHelper softKeyboardStateHelper = null;

        // The keyboard is tracked only in the main activity, on its lltMain view. Elsewhere the
        // cursor does not follow the keyboard state.
        if (getActivity() instanceof MainActivityV2) {
            softKeyboardStateHelper = new SoftKeyboardStateHelper(((MainActivityV2) getActivity()).findViewById(R.id.lltMain));
        }

        if (softKeyboardStateHelper != null) {
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                    showEditCursor(true);
                }

                @Override
                public void onSoftKeyboardClosed() {

                    showEditCursor(false);
                    if (lltSearch.isShown()) {
                        isNotNil(edtSearch.getText().toString());
                    }
                }
            });
        }

        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    if (getActivity() instanceof ContactSelectActivityV2) {
                        ((ContactSelectActivityV2) getActivity()).showSoftInput(false);
                    } else {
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
     * Starts as COMPANY and changes only through changeMap.
     */
    private int current = COMPANY;

    /**
     * Non-empty while a filter is active; changeMap reapplies it after each map swap.
     */
    private String currentKeywords = null;

    /**
     * Joins every group except the starred one, then keeps members whose NickName, PYInitial or
     * PYQuanPin contains the keywords, under the single key "搜索结果". Matching is case-sensitive:
     * "zs" finds a member whose PYInitial is "zs", but "ZS" finds none through the lowercase
     * pinyin fields. If the current map holds no members, the adapter keeps its previous data.
     */
    public void searchContact(String keywords) {
        currentKeywords = keywords;
        if (isNotNil(currentKeywords)) {
            List<Member> list = new ArrayList<Member>();
            Map<String, List<Member>> currentMap = getCurrentMap(current);
            Iterator<Map.Entry<String, List<Member>>> iterator = currentMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<Member>> entry = iterator.next();
                // Starred members are not searched through their own group, only through their
                // letter group.
                if (!"常用联系人".equals(entry.getKey())) {
                    list.addAll(entry.getValue());
                }
            }
            if (list.size() > 0) {

                LinkedHashMap<String, List<Member>> searchResultMap = new LinkedHashMap<String, List<Member>>();
                searchResultMap.put("搜索结果", new ArrayList<Member>());

                for (Member member : list) {
                    if (member.NickName.contains(currentKeywords)
                            || member.PYInitial.contains(currentKeywords)
                            || member.PYQuanPin.contains(currentKeywords)) {
                        searchResultMap.get("搜索结果").add(member);
                    }
                }

                mContactSubListAdapter.changeData(searchResultMap);

                if (mContactSubListAdapter.getData().get("搜索结果").size() == 0) {
                    rltNoData.setVisibility(View.VISIBLE);
                } else {
                    rltNoData.setVisibility(View.GONE);
                }

            }
        } else {
            changeMap(current);
        }
    }

    /**
     * Returns a shallow copy of the active map; the member lists themselves are shared. Unknown
     * values give an empty map.
     */
    private Map<String, List<Member>> getCurrentMap(int change) {
        Map<String, List<Member>> map = new LinkedHashMap<String, List<Member>>();
        switch (change) {
            case COMPANY:
                synchronized (companyMap) {
                    map.putAll(companyMap);
                }
                break;
            case UNIT:
                map.putAll(unitMap);
                break;
            case PERSON:
                map.putAll(personMap);
                break;
            case DEPARTMENT:
                map.putAll(departmentMap);
                break;
            case UNIT_ID:
                map.putAll(unitIdMap);
                break;
            default:
                break;
        }
        return map;
    }

    private void showEditCursor(boolean isShow) {
        edtSearch.setCursorVisible(isShow);
    }

    /**
     * 切换搜索栏的显示
     */
    public void swichSearch() {
        // Toggles between VISIBLE and GONE; INVISIBLE falls through unchanged. Hiding the bar
        // clears the text, which through the TextWatcher restores the full list.
        switch (lltSearch.getVisibility()) {
            case View.VISIBLE:
                lltSearch.setVisibility(View.GONE);
                edtSearch.setText("");
                showSoftInput(false);
                break;
            case View.GONE:
                lltSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                showSoftInput(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Returning true tells the swipe layout the list can still scroll up, so no refresh
        // starts. That happens while the sidebar is pressed or the list is away from the top.
        return isSidebarPressed || !isLsvTop;
    }

    /**
     *	点击item进入详情页面，或选择联系人
     */
    private PinnedHeaderPullToRefreshListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderPullToRefreshListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int section, int position, long id) {
            Log.d(TAG, "onItemClick() section:" + section);
            Log.d(TAG, "onItemClick() position:" + position);
            // Only user-type members react. In select mode the click flips the member's checked
            // state through the listener, which must be set, unless the Uid is in lockMembers.
            // Outside select mode it opens the contact's details.
            Member member = mContactSubListAdapter.getItem(section, position);
            if (member.isTypeUser()) {

                if (isSelectMode) {
                    if (lockMembers != null && lockMembers.size() > 0) {
                        if (!Utils.listContains(lockMembers, member.Uid)) {
                            mOnMemberCheckedChangedListener.onMemberCheckedChanged(member, !mContactSubListAdapter.isSelected(member));
                        }
                    } else {
                        mOnMemberCheckedChangedListener.onMemberCheckedChanged(member, !mContactSubListAdapter.isSelected(member));
                    }
                } else {
                    CommonMethod.showContact(getActivity(), member);
                }
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view,   //点击分组.
                                   int section, long id) {
            Log.d(TAG, "onSectionClick() section:" + section);
        }

        @Override
        public void onHeaderViewClick(AdapterView<?> adapterView, View view,  //点击顶部布局
                                      int position) {
            Log.d(TAG, "onHeaderViewClick() position:" + position);
        }

        @Override
        public void onFooterViewClick(AdapterView<?> adapterView, View view,  //点击底部布局.
                                      int position) {
            Log.d(TAG, "onFooterViewClick() position:" + position);

        }

    };
}
