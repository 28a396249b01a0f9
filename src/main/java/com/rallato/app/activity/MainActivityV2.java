/*
 * Runs the app's main tabbed screen. It builds the home, chat, contact, find and me tabs in the
 * order given by a runtime configuration string, keeps the title bar and red-dot badges current,
 * and routes entries from notifications, WeChat links and QR scans to the right tab or follow-up
 * page. onCreate sets the static instance, the login request and the tab host before onResume. The
 * first onResume then reads the launch intent through enterFromWhat. Push and IM start from
 * afterViews through initPushChannel and initPushAndIM, taking the RongCloud or the JPush path by
 * YopRuntimeUtils.pushChannel(), and each path calls refreshTabBadge once its IM connection or
 * login succeeds. Badges come from a five-minute polling countdown that runs only between onResume
 * and onPause, and from push payloads in dealPushRedPoint; both meet in setTabBadge, while per-tab
 * server and client times in tabIndicatorPrefs decide when a tab page is reloaded.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.adapter.TabsAdapter;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.PermissionGroup;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.model.Param;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.custom.model.ExpTipsDialogFragment;
import com.rallato.app.custom.model.MyViewPager;
import com.rallato.app.custom.model.PopupSelectItem;
import com.rallato.app.custom.model.PopupWindowSelectTop;
import com.rallato.app.custom.utils.BadgeUtilsNew;
import com.rallato.app.custom.utils.DownloadUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.NotificationUtils;
import com.rallato.app.custom.utils.OOUtils;
import com.rallato.app.custom.utils.TimeCount;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.fragment.BaseWebviewFragment;
import com.rallato.app.fragment.ChatListFragmentV3;
import com.rallato.app.fragment.ChatListFragmentV3_;
import com.rallato.app.fragment.ContactListFragmentV2IV;
import com.rallato.app.fragment.ContactListFragmentV2IV_;
import com.rallato.app.fragment.FindFragmentV2;
import com.rallato.app.fragment.FindFragmentV2_;
import com.rallato.app.fragment.IndexFragmentV2;
import com.rallato.app.fragment.IndexFragmentV2_;
import com.rallato.app.fragment.MeFragmentV2;
import com.rallato.app.fragment.MeFragmentV2_;
import com.rallato.app.jpush.JPushUtil;
import com.rallato.app.preference.BadgePrefs_;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.preference.TabIndicatorPrefs_;
import com.rallato.app.rongim.YopRongIMService;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.TabIndicator;
import com.rallato.app.view.TabIndicator_;
import com.rallato.zxinglib.CaptureActivity;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import io.jchat.android.chatting.utils.SharePreferenceManager;
import io.jchat.android.tools.StorageUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;

/**
 * 主页面2
 */
@EActivity
public class MainActivityV2 extends BaseActivity implements BasePopupWindow.IPopupWindowController {
    public static final String TAG = "MainActivity";

    /**
     * Values compared with the "enterChannel" intent extra in enterFromWhat: 4 and 41 both take
     * the notification path, and 37 takes the WeChat path. The 37 here is an extra value, so it
     * does not clash with OVERLAY_PERMISSION_REQ_CODE, which is an activity request code.
     */
    public static final int ENTER_FROM_NOTIFICATION = 41;
    public static final int ENTER_FROM_WECHAT = 37;
    public static final int ENTER_FROM_YOP = 4;
    /**
     * Key under which actionMain puts the member into the launch intent.
     */
    private static final String EXTRA_LOCAL_MEMBER = "localMember";
    /**
     * Request code for the system overlay-permission screen; onActivityResult retries the floating
     * logout dialog when it returns.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 37;
    /**
     * Length of one badge-polling countdown in milliseconds: 300000 ms is 5 minutes, ticked every
     * _1_SECOND, after which pollTimerHandler fetches badges and starts the next countdown.
     */
    private static final long POLL_TIME_OUT = 300000L;
    /**
     * Request code for the scanner; its result is forwarded to the result page under
     * REQUEST_QRCODE_CAPTURE_RESULT, and a rescan answer from that page starts the scanner again
     * with this code.
     */
    private static final int REQUEST_QRCODE_CAPTURE = 2341;
    private static final int REQUEST_QRCODE_CAPTURE_RESULT = 1065;
    /**
     * Tab names as they appear in the comma-separated YopRuntimeUtils.mainTab() list and in
     * MyApplication's name/index mapping; every per-tab switch in this class matches on these
     * strings.
     */
    private static final String TAB_NAME_CHAT = "chat";
    private static final String TAB_NAME_CONTACT = "contact";
    private static final String TAB_NAME_FIND = "find";
    private static final String TAB_NAME_HOME = "home";
    private static final String TAB_NAME_ME = "me";
    private static final long _1_SECOND = 1000L;
    /**
     * Captured once when the class loads; pushed red dots whose pubTime is earlier than this are
     * ignored, so stale pushes from before startup do not light badges.
     */
    private static final long LAUNCH_TIME = new Date().getTime();
    /**
     * Set in onCreate; onEvent and the logout dialog reach the activity through getInstance().
     */
    private static MainActivityV2 mInstance = null;
    /**
     * All five indexes stay -1 until initTabs reads them from MyApplication. setTabBadge ignores
     * negative indexes, so badge updates for a tab whose index is negative are dropped.
     */
    public static int TAB_INDEX_HOME = -1;
    public static int TAB_INDEX_CHAT = -1;
    public static int TAB_INDEX_CONTACT = -1;
    public static int TAB_INDEX_FIND = -1;
    public static int TAB_INDEX_ME = -1;
    /**
     * Written in afterGetTabBadgeInfo with the launcher badge total when LaunchConf.BADGE_ENABLE
     * is 1.
     */
    @Pref
    BadgePrefs_ badgePrefs; // 推送徽章记录
    /**
     * Chat sub-tab to select; overwritten by enterFromWhat and changeTabAndMsgTab, where -1 means
     * keep the current sub-tab.
     */
    @Extra
    int currentMsgIndex; // 当前中间页面Tab序号
    /**
     * Index of the main tab on screen; changeMenu, changeTabAndMsgTab and enterFromWhat update it,
     * and onKeyDown and runJavascript read it.
     */
    @Extra
    int currentTabIndex; // 当前Tab序号
    @Extra
    boolean isEnterFromNotification; // 是否是通知进入
    /**
     * Loaded from MyApplication in initTabs and reloaded after a tenant change; supplies the Uid,
     * nickname and avatar used for the push alias, the IM login and the RongCloud token request.
     */
    private Member localMember;
    /**
     * The five indicators are built in onCreate before initTabs, which hands each to its tab spec.
     */
    TabIndicator mContactTabIndicator; // 通讯录Tab指示控件
    TabIndicator mFindTabIndicator; // 发现Tab指示控件
    TabIndicator mIndexTabIndicator; // 首页Tab指示控件
    TabIndicator mMeTabIndicator; // 我Tab指示控件
    TabIndicator mMsgTabIndicator; // 信息Tab指示控件
    private TabHost mTabHost; // Tab Host
    private TabsAdapter mTabsAdapter; // Tab Adapter
    private MyViewPager mViewPager; // ViewPager Widget
    /**
     * Follow-up page to open after arriving from a notification or WeChat. It is cleared after
     * launch so a later resume does not open it again.
     */
    @Extra
    Intent nextIntent; // 跳转页面时的Intent
    /**
     * Per-tab pair of times: the server time stored when a red dot is reported, and the client
     * time stored when that tab was last reloaded for it. refreshFragmentByRedPoint reloads only
     * while the server time is newer.
     */
    @Pref
    TabIndicatorPrefs_ tabIndicatorPrefs; // 小红点服务端/客户端时间记录
    /**
     * Replaced on each startPolling call and cancelled in onPause, so onPause relies on onResume
     * having started it.
     */
    private TimeCount timer; // 轮询获取小红点计时器
    /**
     * Query-string style parameters such as "a=1&b=2", sent to the server to look up a page and
     * passed to H5 pages as the _APP_PARAM cookie.
     */
    @Extra
    String wxParams; // 小红点微信跳转H5传参数
    /**
     * chatCount and msgCount are summed by refreshBadgeNumber into the message tab badge.
     */
    private long chatCount = 0;
    private long msgCount = 0;
    /**
     * Set back to true on a tenant change before the contact list is reloaded.
     */
    public boolean isFirstChangeContactTab = true;
    /**
     * Login parameters reloaded in onCreate and on every onResume; their Uid and Token are
     * attached to server requests and H5 URLs.
     */
    private BaseRequest baseRequest = null; // 请求参数
    /**
     * Title-bar JSON keyed by tab index; changeMenu hands a tab's entry to its
     * BaseWebviewFragment.
     */
    public HashMap<Integer, String> titleJsonMap = new HashMap<Integer, String>();
    // 标题配置json

    IndexFragmentV2 indexFragment = null;
    /**
     * These instances are used here only for getClass() when tabs are added; live fragments are
     * always fetched through mTabsAdapter.getFragment.
     */
    ChatListFragmentV3 chatFragment = null;
    ContactListFragmentV2IV contactsFragment = null;
    FindFragmentV2 findFragment = null;
    MeFragmentV2 meFragment = null;

    /**
     * The first onResume handles the launch intent; later resumes refresh the tab badges instead.
     */
    private boolean isFirstRun = true; // 首次运行

    /**
     * Set when the chat list should be refreshed but the activity is not in front; onResume
     * consumes it.
     */
    private boolean refreshChatWhenBack = false; // 用户标记从聊天室等Activity返回时，刷新标记

    /**
     * True while the two-second double-back-press window from exitAppPro is open; onKeyDown exits
     * on a back press during it.
     */
    boolean isExitAppPro = false;

    /**
     * Set when getRedPointInfo starts and cleared at the end of afterGetTabBadgeInfo; callers
     * passing needWait=true skip a fetch while one is running.
     */
    private boolean isGetTabBadgeProc = false; // 是否在执行获取小红点的过程

    /**
     * Unread IM count from refreshTabBadge; on the RongCloud path the unread count of the "sys"
     * conversation is subtracted from the total.
     */
    private int chat = 0;
    /**
     * True between onResume and onPause; gates chat refreshes and pushed red-dot handling.
     */
    public boolean isFront = false;

    /**
     * Drives repeating polling: on the timeout message it fetches badges and starts a fresh
     * five-minute countdown. Polling continues only until onPause cancels the timer.
     */
    private Handler pollTimerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 256: // 超时
                    // 更新小红点
                    getRedPointInfo();

                    // 开启定时器
                    startPolling();
                    break;
                case 512: // 计时

                    // 获取剩余时间
                    long curTime = (Long) msg.obj;
                    // 间隔大于5秒做显示
                    if (curTime > 5) {
                        if (curTime % 60 == 0) {
                            LogUtils.showI("轮询获取红点倒计时" + ":" + curTime / 60 + "分钟");
                        }
                    } else {
                        LogUtils.showI("轮询获取红点倒计时" + ":" + curTime + "秒");
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * -1 means no special entry; enterFromWhat reads the real value from the intent.
     */
    @Extra
    int enterChannel = -1; // 打开应用模式

    /**
     * Refreshes now when in front; otherwise records a flag so onResume refreshes on return.
     */
    public void refreshChatList() {
        if (isFront) {
            doRefreshChatList();
        } else {
            refreshChatWhenBack = true;
        }
    }

    /**
     * Waits through a one-second countdown before refreshing, because the handler acts only on the
     * finish message 256. Assumes the chat tab exists at TAB_INDEX_CHAT.
     */
    @UiThread
    void doRefreshChatList() {
        Handler refreshChatListHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 256:
                        ((ChatListFragmentV3) mTabsAdapter.getFragment(TAB_INDEX_CHAT)).refreshChatList();
                        break;
                }
            }
        };
        TimeCount timerRefreshChatList = new TimeCount(1000, 1000, refreshChatListHandler);
        timerRefreshChatList.start();
    }

    public static MainActivityV2 getInstance() {
        return mInstance;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * 启动首页
     * @param localMember 登录主体
     */
    public static void actionMain(Context context, Member localMember) {

        // MainActivityV2_ is the generated subclass, so starting the plain class would skip the
        // injected extras and prefs.
        final Intent intent = new Intent(context, MainActivityV2_.class);
        intent.putExtra(EXTRA_LOCAL_MEMBER, localMember);
        context.startActivity(intent);

    }

    /**
     * Reinitializes ImageLoader when the activity is rebuilt without passing through
     * WelcomeActivity, then sets up the title bar and starts the push channel.
     */
    @AfterViews
    void afterViews() {
        if (!ImageLoader.getInstance().isInited()) {
            LogUtils.showI("疑似打卡界面为恢复界面，重新初始化ImageLoader");
            WelcomeActivity.initImageLoader(this);
        }

        // 默认关闭gestureValid
        gestureValid = false;
        // 初始化标题栏
        initTitle();
        // 隐藏返回按钮
        btnBack.setVisibility(View.GONE);

        initPushChannel();

        // 设置标题点击事件
        if (OOUtils.im()) {
            txtTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                }
            });
        }

        LogUtils.showI("固定按键存在-" + ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey());

        // In experience mode a tips dialog is shown each time the views are set up.
        if(isExperience()){

            ExpTipsDialogFragment fragmentRecord = new ExpTipsDialogFragment();
            fragmentRecord.show(getFragmentManager(),"ExpTipsDialogFragment");

        }
    }

    /**
     * The new intent is passed straight to enterFromWhat; getIntent() is not updated here, so the
     * first-run path in onResume keeps reading the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.showI("MainActivityV2onNewIntent()");
        enterChannel = -1;
        enterFromWhat(intent);
        super.onNewIntent(intent);
    }

    // 根据进入的的标记，进入相应的Tab
    private void changeTabWhenEnter(Intent intent) {
        // Each extra is read in its own try block, so a null extras bundle or a wrong type leaves
        // that value at its default without stopping the reads that follow.
        isEnterFromNotification = false;
        try {
            isEnterFromNotification = intent.getExtras().getBoolean("isEnterFromNotification");
        } catch (Exception err) {

        }

        if (isEnterFromNotification) {
            currentTabIndex = 0;
            currentMsgIndex = 0;
            wxParams = null;
            nextIntent = null;

            try {
                currentTabIndex = intent.getExtras().getInt("currentTabIndex");
            } catch (Exception err) {

            }

            try {
                currentMsgIndex = intent.getExtras().getInt("currentMsgIndex");
            } catch (Exception err) {

            }

            try {
                wxParams = intent.getExtras().getString("wxParams");
            } catch (Exception err) {

            }

            try {
                nextIntent = intent.getExtras().getParcelable("nextIntent");
            } catch (Exception err) {

            }

            // Switches tab first, then resolves any follow-up page in the background through
            // wxOpenH5.
            changeTabAndMsgTab(currentTabIndex, currentMsgIndex);

            wxOpenH5();
        }
    }

    /**
     * Runs on a background thread because it may make a blocking HTTP call. Only wxParams without
     * nextIntent triggers the server lookup; the other two branches just log. All three end in
     * openH5WhenEnter.
     */
    @Background
    void wxOpenH5() {
        // 微信跳转动态或提醒消息
        String nextUrl = null;
        if (isNotNil(wxParams) && nextIntent == null) {
            LogUtils.showI("微信跳转动态或提醒消息，url参数===" + wxParams);
            String json = null;
            try {
                String url = HostPath.getYopHost() + "/workbench/autoPageOpen";
                HashMap<String, String> paramMaps = new HashMap<String, String>();
                // Splits on "&" and then "=": "id=5&type" becomes {id:"5", type:""}, while a piece
                // like "a=b=c" splits into three parts and is dropped.
                String[] wxParamsList = wxParams.split("[&]");
                for (String s : wxParamsList) {
                    String[] sList = s.split("[=]");
                    if (sList.length == 2) {
                        paramMaps.put(sList[0], sList[1]);
                    } else if (sList.length == 1) {
                        try {
                            paramMaps.put(sList[0], "");
                        } catch (Exception e) {
                        }
                    }
                }
                // Added after the parsed pairs, so a uid or token key inside wxParams is
                // overwritten.
                paramMaps.put("uid", baseRequest.Uid);
                paramMaps.put("token", baseRequest.Token);
                json = HttpPost.getInstance().getResponseString(url, paramMaps);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("跳转页面获取失败，请重试！");
            }

            // Expects {succeed, data, code, msg}. On success data is the page URL; on failure msg
            // is toasted unless code is 1. Parse errors leave nextUrl null.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JsonNode rootNode = Utils.readTree(json);
                    if (rootNode.get("succeed").asBoolean()) {
                        nextUrl = rootNode.get("data").asText();
                        LogUtils.showI("跳转页面获取成功===" + nextUrl);
                    } else {
                        if (rootNode.get("code").asInt() != 1) {
                            showToast(rootNode.get("msg").asText());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("跳转获取页面失败，请重试！");
                }
            }

        } else if (isNotNil(wxParams)) {
            LogUtils.showI("微信跳其他列表");
        } else {
            LogUtils.showI("从通知进入");
        }

        // Called even when nextUrl is null so the nextIntent branch still runs, now on the UI
        // thread.
        openH5WhenEnter(nextUrl);
    }

    /**
     * Does nothing unless the entry came from a notification. A looked-up URL takes priority over
     * nextIntent.
     */
    @UiThread
    void openH5WhenEnter(String nextUrl) {
        if (isEnterFromNotification) {

            if (isNotNil(nextUrl)) {
                Intent h5Intent = H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(nextUrl).get();
                startActivity(h5Intent);
            } else if (nextIntent != null) {
                String className = nextIntent.getComponent().getClassName();
                if (isNotNil(className)) {
                    if (className.contains("H5NewActivityV3NoTitle")) {
                        String url = nextIntent.getExtras().getString("url");
                        // Only relative targets are rewritten: WeChat entries map through
                        // getUrlByType and notification entries through getH5Url. A URL starting
                        // with "http" is opened as given.
                        if (isNotNil(url) && !url.startsWith("http")) {
                            if (isNotNil(wxParams)) {
                                url = NotificationUtils.getInstance(this).getUrlByType(url);
                                LogUtils.showI("微信跳转各种列表===" + url);
                            } else {
                                url = NotificationUtils.getInstance(this).getH5Url(url);
                                LogUtils.showI("从通知进入跳转===" + url);
                            }
                            nextIntent = H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(url).get();
                            if (isNotNil(wxParams)) {
                                List<Param> extCookie = new ArrayList<>();
                                // wxParams reaches the page URL-encoded in a cookie named
                                // _APP_PARAM.
                                extCookie.add(new Param("_APP_PARAM", URLEncoder.encode(wxParams)));
                                nextIntent.putExtra("cookie", (Serializable) extCookie);
                            }
                        }
                    }
                    // nextIntent is cleared after the attempt so a later resume does not open the
                    // page again.
                    startNextIntent();
                    nextIntent = null;
                }
            }
        }
    }

    /**
     * A mainTab of -1 records the value without switching tabs. Must run on a thread with a
     * Looper, since the Handler below binds to the calling thread.
     */
    public void changeTabAndMsgTab(int mainTab, int msgTab) {
        currentTabIndex = mainTab;
        currentMsgIndex = msgTab;
        if (currentTabIndex != -1)
            mTabHost.setCurrentTab(currentTabIndex);
        if (currentTabIndex == TAB_INDEX_CHAT) {
            Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (currentMsgIndex != -1) {
                        ((ChatListFragmentV3) mTabsAdapter.getFragment(TAB_INDEX_CHAT))
                            .changeTab(currentMsgIndex);
                    }
                }
            };

            // 等待消息页Fragment创建完成后再切换
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mTabsAdapter == null)
                        ;

                    while (((ChatListFragmentV3) mTabsAdapter.getFragment(TAB_INDEX_CHAT)) == null)
                        ;
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
        // FindFragmentV2.needRefresh is a static flag; it is cleared after one reload so switching
        // to the tab again does not reload it.
        if (currentTabIndex == TAB_INDEX_FIND && FindFragmentV2.needRefresh) {
            ((FindFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_FIND))
                .reloadWebview(false);
            FindFragmentV2.needRefresh = false;
        }
    }

    // 初始化推送渠道
    @UiThread
    void initPushChannel() {
        // Channel 1 is RongCloud and 2 is JPush, per the case comments; any other value
        // initializes neither, and initPushAndIM then does nothing either.
        switch (YopRuntimeUtils.pushChannel()) {
            case 1: // 使用融云推送
                LogUtils.showI("使用融云推送");
                String appKey = "RONG_CLOUD_PROD_APP_KEY"; // 融云生产环境
                // The environment switch is fixed at 1, so the production key is the one passed to
                // RongIM.init.
                switch (1) { // 环境标记：0为开发环境，1为生产环境
                    case 0:// dev环境
                        appKey = "RONG_CLOUD_DEV_APP_KEY"; // 融云开发队列环境
                        break;
                    case 1:// prod环境
                        appKey = "RONG_CLOUD_PROD_APP_KEY"; // 融云生产环境
                        break;
                    default:
                        break; // 默认为生产(融云)环境
                }
                // 初始化融云IM
                RongIM.init(this, appKey);
                LogUtils.showI("初始化融云完毕，appKey：" + appKey);


                // On the RongCloud path a YopRongIMService is started alongside the IM client.
                Intent intent = new Intent(this, YopRongIMService.class);
                startService(intent);
                break;
            case 2: // 使用极光推送
                LogUtils.showI("使用极光推送");
                // RongIM is initialized on the JPush path as well, with the same production key.
                RongIM.init(this, "RONG_CLOUD_PROD_APP_KEY");
                // 设置开启日志,发布时请关闭日志
                JPushInterface.setDebugMode(true);
                // 初始化极光推送
                JPushInterface.init(this);
                LogUtils.showI("【JPush】初始化极光推送===RegistrationID：" + JPushInterface.getRegistrationID(this));
                break;
        }

        // Login and IM connection for the chosen channel follow initialization here.
        initPushAndIM();
    }

    @UiThread
    void initJPush() {

        // 设置极光推送别名
        try {
            LoginPrefs_ loginPrefs = new LoginPrefs_(this);
            String prefAlias = loginPrefs.JPushAlias().get();
            // The alias is "a_" + push domain + "_" + Uid, and it is set only when it differs from
            // the one stored in LoginPrefs. A null localMember throws here and is caught and
            // logged, and JMessage init still follows.
            String userAlias = "a_" + YopRuntimeUtils.pushEvnDomain() + "_" + localMember.Uid;

            LogUtils.showI("【JPush】loginPrefs.JPushAlias()===" + prefAlias);
            LogUtils.showI("【JPush】userAlias===" + userAlias);

            if (!userAlias.equals(prefAlias)) {
                JPushUtil.setAlias(this, userAlias);
                LogUtils.showI("【JPush】新用户登陆，设置用户别名===" + userAlias);
            } else {
                LogUtils.showI("【JPush】非新用户登陆，无需设置用户别名");
            }
        } catch (Exception e) {
            LogUtils.showI("【JPush】用户登陆出错" + e.getMessage());
            e.printStackTrace();
        }

        // 初始化极光IM
        initJPushIM();

    }

    /**
     * Runs in the background. It logs in as "<push domain>_<Uid>" with the Uid as password. Code
     * 801003, marked as an unregistered user, triggers a registration, and a successful
     * registration calls this method again to log in. A failed registration stops there.
     */
    @Background
    void initJPushIM() {

        // 设置开启极光IM日志，发布时请关闭日志
        JMessageClient.setDebugMode(true);
        // 初始化极光IM
        JMessageClient.init(this, true);
        // 初始化临时存储功能
        StorageUtil.init(this, null);
        // 初始化偏好设置包
        SharePreferenceManager.init(getApplicationContext(), "JChat_configs");

        LogUtils.showI("【JPush】初始化极光IM");

        // Registers this activity with JMessage so onEvent receives incoming messages.
        JMessageClient.registerEventReceiver(this);
        try {
            String userName = YopRuntimeUtils.pushEvnDomain() + "_" + localMember.Uid;
            String passWord = localMember.Uid;
            LogUtils.showI("【JPush_IM】用户登陆，用户名：" + userName);
            JMessageClient.login(userName, passWord, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    LogUtils.showI("【JPush_IM】用户登陆返回，code：" + responseCode + "，message：" + responseMessage);

                    if (responseCode == 0) {
                        LogUtils.showI("【JPush_IM】用户登陆成功");
                        afterJPushLogin();
                    } else if (responseCode == 801003) { // 用户未注册
                        LogUtils.showI("【JPush_IM】用户未注册");
                        LogUtils.showI("【JPush_IM】注册新用户，用户名：" + userName);
                        JMessageClient.register(userName, passWord, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                LogUtils.showI("【JPush_IM】用户注册返回，code：" + responseCode + "，message：" + responseMessage);
                                if (responseCode == 0) {

                                    SharePreferenceManager.setRegisterName(userName);
                                    SharePreferenceManager.setRegistePass(passWord);
                                    LogUtils.showI("【JPush_IM】用户注册成功");
                                    initJPushIM();
                                } else {
                                    LogUtils.showI("【JPush_IM】用户注册失败");
                                }

                            }
                        });

                    } else {
                        LogUtils.showI("【JPush_IM】用户登陆失败");
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.showI("【JPush_IM】用户登陆出错" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Runs from the login callback once JMessage accepts the login. It pushes the nickname,
     * downloads the member avatar to a fixed file and uploads it, refreshes badges, and refreshes
     * the chat list if it shows no conversations.
     */
    private void afterJPushLogin() {
        // 设置用户昵称
        UserInfo myInfo = JMessageClient.getMyInfo();
        myInfo.setNickname(localMember.NickName);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                if (code == 0) { // 上传成功
                    LogUtils.showI("【JPush_IM】用户昵称更新成功");
                } else { // 上传失败
                    LogUtils.showI("【JPush_IM】用户昵称更新失败");
                }
            }
        });

        // 设置用户头像
        try {

            String url = localMember.Avatar;
            // The avatar always downloads to "user_avatar.png" in this folder, so each login
            // overwrites the previous file.
            final String filePath = DownloadUtils.RALLATO_DOWNLOAD_DIR + "/JPushAvatar/";

            // 头像下载结果处理
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 确定当前事件线程不是在interrupt状态.
                    if (!Thread.currentThread().isInterrupted()) {
                        switch (msg.what) {
                            case 0: // 下载开始
                                LogUtils.showI("【JPush_IM】用户头像下载开始：" + localMember.Avatar);
                                break;
                            case 2: // 下载完成
                                LogUtils.showI("【JPush_IM】用户头像下载完成，更新用户头像");

                                // 更新用户头像
                                File avatarFile = new File(filePath + "user_avatar.png");
                                JMessageClient.updateUserAvatar(avatarFile,new BasicCallback(){

                                    @Override
                                    public void gotResult(int code, String msg) {

                                        if (code == 0) { // 上传成功
                                            LogUtils.showI("【JPush_IM】用户头像更新成功");
                                        } else { // 上传失败
                                            LogUtils.showI("【JPush_IM】用户头像更新失败：" + msg);
                                        }

                                    }
                                });

                                break;
                            case -1: // 下载出错
                                LogUtils.showI("【JPush_IM】用户头像下载出错");
                                break;

                        }
                    }
                }
            };

            // 下载图片
            DownloadUtils.getInstance(this).download(url, filePath, "user_avatar.png", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 重新刷新信息Tab小红点
        refreshTabBadge();

        // 如果极光消息列表为空，则刷新
        if (((ChatListFragmentV3) mTabsAdapter.getFragment(TAB_INDEX_CHAT)).isNullConversation()) {
            LogUtils.showI("【JPush_IM】延迟登陆，“暂无会话”，刷新极光会话列表");
            refreshChatList();
        }

        // Registers this activity with MyApplication for JPush notification clicks once login has
        // finished.
        MyApplication.getInstance().setJPushNotificationClickEvent(this);

    }

    /**
     * Also called after a tenant change and from the floating logout dialog's "重新登录" button to
     * reconnect under the current identity.
     */
    public void initPushAndIM() {
        switch (YopRuntimeUtils.pushChannel()) {
            case 1: // 使用融云推送
                initRongIM();
                break;
            case 2: // 使用极光推送
                initJPush();
                break;
        }
    }

    /**
     * 初始化融云IM
     */
    @Background
    void initRongIM() {
        // On a background thread it disconnects any existing RongCloud session, posts the member's
        // id, nickname and avatar to the token endpoint, and hands the reply (null on failure) to
        // the UI thread.
        beforeGetRongIMToken();
        String json = null;
        String url = HostPath.getHost() + ":" + HostPath.getYopPort() + "/yop/phone/mobileNews/getRongyunToken";
        HashMap<String, String> paramMaps = new HashMap<String, String>();

        // 保存用户信息到服务器，整合融云聊天单位
        paramMaps.put("userId", localMember.Uid);
        paramMaps.put("userName", localMember.NickName);
        paramMaps.put("userIcon", localMember.Avatar);
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMaps);
        } catch (Exception e) {
            // 请求失败
            e.printStackTrace();
        }

        afterGetRongIMToken(json);
    }

    /**
     * Blocks the calling background thread until the client no longer reports CONNECTED, then
     * waits 500 ms before a new token is requested. Exceptions are only logged, so the wait
     * proceeds either way.
     */
    void beforeGetRongIMToken() {
        try {
            LogUtils.showI("断开融云服务器");
            RongIMClient.getInstance().logout();
            while (RongIMClient.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            }
            LogUtils.showI("融云服务器已断开");
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {
            Thread.sleep(500);
        } catch (Exception err) {
            ;
        }
    }

    /**
     * 获取融云Token完成
     */
    @UiThread
    void afterGetRongIMToken(String json) {
        // Reads code, token and userId, but only the token is used. Connection is skipped while
        // already connected. An incorrect token calls initRongIM again, which logs out and fetches
        // a fresh token.
        if (isNotNil(json)) {
            try {
                JsonNode rootNode = Utils.readTree(json);
                if (rootNode != null) {
                    @SuppressWarnings("unused")
                    String code = rootNode.get("code").asText();
                    final String token = rootNode.get("token").asText();
                    @SuppressWarnings("unused")
                    String userId = rootNode.get("userId").asText();
                    if (!RongIM.getInstance().getCurrentConnectionStatus()
                        .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                        LogUtils.showI("开始连接融云服务器");
                        // 连接融云服务器
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            // Token错误，重新获取
                            @Override
                            public void onTokenIncorrect() {
                                LogUtils.showI("onTokenIncorrect()");
                                initRongIM();
                            }

                            // 连接成功
                            @Override
                            public void onSuccess(String userId) {
                                LogUtils.showI("连接融云服务器成功，userId：" + userId);

                                // 重新刷新信息Tab小红点
                                refreshTabBadge();

                                // Success refreshes badges and refreshes the chat list now, or on
                                // return if the activity is in the background.
                                if (isFront) {
                                    LogUtils.showI("当前界面在前台，刷新会话列表");
                                    refreshChatList();
                                } else {
                                    LogUtils.showI("当前界面在后台，设置返回时刷新");
                                    refreshChatWhenBack = true;
                                }

                            }

                            // 连接失败
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtils.showI("连接融云服务器失败，errorCode：" + errorCode);
                            }
                        });
                    } else {
                        LogUtils.showI("融云连接未断开，不执行连接操作");
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Index/name conversion goes through MyApplication, so the TAB_INDEX_* values and getTabName
     * must agree with the order initTabs adds tabs in.
     */
    private static int getTabIndex(String tabName) {
        return MyApplication.getInstance().getMainTabIndex(tabName);
    }

    private String getTabName(int tabIndex) {
        return MyApplication.getInstance().getMainTabName(tabIndex);
    }

    private void initTabs() {
        // 初始化静态tabIndex
        TAB_INDEX_HOME = getTabIndex(TAB_NAME_HOME);
        TAB_INDEX_CHAT = getTabIndex(TAB_NAME_CHAT);
        TAB_INDEX_CONTACT = getTabIndex(TAB_NAME_CONTACT);
        TAB_INDEX_FIND = getTabIndex(TAB_NAME_FIND);
        TAB_INDEX_ME = getTabIndex(TAB_NAME_ME);

        // 初始化Tab数据
        Bundle args = new Bundle();
        // Every tab receives the same Bundle; a null member still goes in under "member" but
        // "localUserName" is then left out.
        localMember = MyApplication.getInstance().getLocalMember();
        args.putSerializable("member", localMember); // 必要信息传入
        if (localMember != null)
            args.putString("localUserName", localMember.UserName); // 必要信息传入

        // Tabs are added in the order of the comma-separated config, e.g. "home,chat,me"; names
        // not matched by a case are skipped.
        for (String tab : YopRuntimeUtils.mainTab().split("[,]")) {
            switch (tab) {
                case TAB_NAME_ME:
                    mTabsAdapter.addTab(
                        mTabHost.newTabSpec(this.getResources().getString(R.string.txt_tab_me))
                            .setIndicator(mMeTabIndicator),
                        meFragment.getClass(), args);
                    break;
                case TAB_NAME_CHAT:
                    mTabsAdapter.addTab(
                        mTabHost.newTabSpec(this.getResources().getString(R.string.txt_tab_chat))
                            .setIndicator(mMsgTabIndicator),
                        chatFragment.getClass(), args);
                    break;
                case TAB_NAME_FIND:
                    mTabsAdapter.addTab(
                        mTabHost.newTabSpec(this.getResources().getString(R.string.txt_tab_find))
                            .setIndicator(mFindTabIndicator),
                        findFragment.getClass(), args);
                    break;
                case TAB_NAME_HOME:
                    mTabsAdapter.addTab(
                        mTabHost.newTabSpec(this.getResources().getString(R.string.txt_tab_index))
                            .setIndicator(mIndexTabIndicator),
                        indexFragment.getClass(), args);
                    break;
                case TAB_NAME_CONTACT:
                    mTabsAdapter.addTab(
                        mTabHost.newTabSpec(this.getResources().getString(R.string.txt_tab_contacts))
                            .setIndicator(mContactTabIndicator),
                        contactsFragment.getClass(), args);
                    break;
            }
        }

        // Starts on the home tab whatever index the configuration gave it.
        mTabHost.setCurrentTab(TAB_INDEX_HOME);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here: mInstance and baseRequest are set before the tabs are built, the
        // five indicators exist before initTabs hands them to tab specs, and click listeners are
        // attached last.
        super.onCreate(savedInstanceState);

        this.supportRequestWindowFeature(10);
        setContentView(R.layout.activity_main);

        mInstance = this;

        // 获取登录信息
        baseRequest = CacheUtils.getBaseRequest(this);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(null);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mViewPager.setNoScroll(true);
        // The adapter ties the tab host and pager together and is the source of every live
        // fragment.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        indexFragment = IndexFragmentV2_.builder().build();
        chatFragment = ChatListFragmentV3_.builder().build();
        contactsFragment = ContactListFragmentV2IV_.builder().build();
        findFragment = FindFragmentV2_.builder().build();
        meFragment = MeFragmentV2_.builder().build();

        // ========================【首页】========================
        TabIndicator ti = TabIndicator_.build(this);
        ti.setupTabIndicator(R.drawable.ic_tab_index, R.string.txt_tab_index);
        mIndexTabIndicator = ti;
        // ========================【首页】========================

        // ========================【消 息】========================
        ti = TabIndicator_.build(this);
        ti.setupTabIndicator(R.drawable.ic_tab_chat, R.string.txt_tab_chat);
        mMsgTabIndicator = ti;
        // ========================【消 息】========================

        // ========================【通讯录】========================
        ti = TabIndicator_.build(this);
        ti.setupTabIndicator(R.drawable.ic_tab_contacts, R.string.txt_tab_contacts);
        mContactTabIndicator = ti;
        // ========================【通讯录】========================

        // ========================【发 现】========================
        ti = TabIndicator_.build(this);
        ti.setupTabIndicator(R.drawable.ic_tab_find, R.string.txt_tab_find);
        mFindTabIndicator = ti;
        // ========================【发 现】========================

        // ========================【我】========================
        ti = TabIndicator_.build(this);
        ti.setupTabIndicator(R.drawable.ic_tab_me, R.string.txt_tab_me);
        mMeTabIndicator = ti;
        // ========================【我】========================

        initTabs();

        // Home, find and me indicators also check their red dot on click, so a pending server
        // update reloads the page when the tab is chosen; chat and contact get no such listener
        // here.
        mIndexTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mViewPager.setCurrentItem(TAB_INDEX_HOME);
                refreshFragmentByRedPoint(MainActivityV2.TAB_INDEX_HOME);
            }
        });

        mFindTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mViewPager.setCurrentItem(TAB_INDEX_FIND);
                refreshFragmentByRedPoint(MainActivityV2.TAB_INDEX_FIND);
            }
        });

        mMeTabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mViewPager.setCurrentItem(TAB_INDEX_ME);
                refreshFragmentByRedPoint(MainActivityV2.TAB_INDEX_ME);
            }
        });
    }

    /**
     * Resets the title bar, then fits it to the tab. Chat and contact return early, skipping the
     * red-point check and title JSON below; home, find and me continue. An unknown tab name
     * returns without changes.
     */
    public void changeMenu(int tabIndex) {

        currentTabIndex = tabIndex;

        // 重置标题栏
        this.initMainDefaultTitleBar();
        this.imgLeft.setPadding(0, 0, 0, 0);
        this.imgRight.setPadding(0, 0, 0, 0);
        this.imgMore.setPadding(0, 0, 0, 0);

        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME: // ==========================================首页
                // The scan button appears only outside experience mode and when QR login is
                // enabled.
                if (!isExperience() && YopRuntimeUtils.qrLogin()) { // 体验模式不显示扫码登录
                    // 设置左按钮为二维码扫描按钮
                    imgLeft.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_qr_open)));
                    imgLeft.setPadding(3, 3, 3, 3);
                    imgLeft.setVisibility(View.VISIBLE);
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On Android 6.0 and up the camera permission is requested first and
                            // the handler opens the scanner once it is granted; on older versions
                            // the camera is probed directly, with an alert if it cannot be used.
                            if (Build.VERSION.SDK_INT >= 23) { // Android 6.0或以上

                                Handler afterGetPermsHandler = new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        LogUtils.showI("开启扫码登录");
                                        callActivityForResult(MainActivityV2.this, CaptureActivity.class, null,
                                                REQUEST_QRCODE_CAPTURE);
                                        return false;
                                    }
                                });

                                noPermsTips = "相机权限已被您禁止，若需使用扫码登陆功能，请在应用权限设置中授予！";
                                getPerms(new String [][]{PermissionGroup.CAMERA}, afterGetPermsHandler,false);

                            } else { // Android 6.0以下
                                if (BaseCameraActivity.isCameraCanUse()) {
                                    LogUtils.showI("开启扫码登录");
                                    callActivityForResult(MainActivityV2.this, CaptureActivity.class, null,
                                            REQUEST_QRCODE_CAPTURE);

                                } else {

                                    showNoPremsAlert("相机权限已被您禁止，若需使用拍照功能，请在应用权限设置中授予！",false);
                                }

                            }
                        }
                    });
                }

                // 获取小红点信息
                getRedPointInfo(true);
                break;

            case TAB_NAME_CHAT: // ==========================================消息
                // The create-group button appears only when MyApplication says the chat tab has
                // chat enabled.
                if (MyApplication.getInstance().chatTabHasChat()) {
                    // 设置右按钮为创建群组按钮
                    imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_main_msg)));
                    imgMore.setVisibility(View.VISIBLE);
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContactSelectActivityV2_.intent(MainActivityV2.this).localUserName(MyApplication.getInstance().getLocalUserName()).start();
                        }
                    });
                }
                return;

            case TAB_NAME_CONTACT: // ==========================================通讯录
                // Exceptions are swallowed, e.g. when the contact fragment is not created yet, so
                // the title bar setup still runs.
                try {
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(TAB_INDEX_CONTACT)).getContactWhenChangeTab();

                } catch (Exception err) {

                }

                // 设置右按钮为联系人新建按钮
                imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.ic_main_add_p_2)));
                imgMore.setPadding(3, 3, 3, 3);
                imgMore.setVisibility(View.VISIBLE);

                // 页面跳转
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final List<PopupSelectItem> list = new ArrayList<>();
                        // The unit-contact entry appears only for admins or external-contact
                        // managers. Clicks are matched on the display labels below, so label text
                        // must match in both places.
                        if ("true".equals(baseRequest.isAdmin) || "true".equals(baseRequest.isExternalContactManager)) {
                            list.add(new PopupSelectItem(getDrawable("ic_new_contact_unit"), "新建往来单位联系人"));
                        }
                        list.add(new PopupSelectItem(getDrawable("ic_new_contact_person"), "新建个人联系人"));

                        final PopupWindowSelectTop mPopupWindow = new PopupWindowSelectTop(MainActivityV2.this, list, 11,
                                getDrawable("bg_popup_menu_right"), getResources().getColor(R.color.blue_3099db),
                                -1);

                        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                mPopupWindow.dismiss();

                                switch (list.get(position).getName()) {
                                    case "新建个人联系人":

                                        // Uid and token travel in the page URL's query string.
                                        H5NewActivityV3NoTitle_.intent(MainActivityV2.this)
                                            .url(HostPath.getYopHost() + "/contactList/dialog_personal_new?uid="
                                                + baseRequest.Uid + "&token=" + baseRequest.Token)
                                            .start();
                                        break;

                                    case "新建往来单位联系人":

                                        H5NewActivityV3NoTitle_.intent(MainActivityV2.this)
                                            .url(HostPath.getYopHost() + "/contactList/dialog_contact_new?uid="
                                                + baseRequest.Uid + "&token=" + baseRequest.Token)
                                            .start();
                                        break;
                                }

                            }
                        });

                        mPopupWindow.show(findViewById(R.id.lltMain));
                    }
                });

                return;

            case TAB_NAME_FIND:// ==========================================发现
                break;

            case TAB_NAME_ME:// ==========================================我
                break;

            default:
                return;
        }

        // Reached only for home, find and me.
        refreshFragmentByRedPoint(tabIndex);

        String titleJson = titleJsonMap.get(tabIndex);
        LogUtils.showI("read:" + tabIndex + "-" + titleJson);
        // Title JSON, if stored for the tab, goes to the tab's fragment, which must be a
        // BaseWebviewFragment.
        if (isNotNil(titleJson)) {
            LogUtils.showI(titleJson);
            ((BaseWebviewFragment) mTabsAdapter.getFragment(tabIndex)).initTitleBar(titleJson);
        }

        // In experience mode home and me replace the left button with a customer-service call
        // button.
        if((tabIndex == TAB_INDEX_HOME || tabIndex == TAB_INDEX_ME) && isExperience()){

            imgLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_customer_service));
            imgLeft.setVisibility(View.VISIBLE);
            setLayoutWidth(imgLeft,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            imgLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ifCallAlert("400-000-0000");
                }
            });
        }
    }

    /**
     * Reloads the tab's page (chat is left as is), then rebuilds its title bar through changeMenu.
     */
    private void refreshFragment(int tabIndex) {
        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME:
                ((IndexFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;

            case TAB_NAME_CHAT:
                break;

            case TAB_NAME_CONTACT:
                ((ContactListFragmentV2IV) mTabsAdapter.getFragment(tabIndex)).refreshContacts();
                break;

            case TAB_NAME_FIND:
                ((FindFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;

            case TAB_NAME_ME:
                ((MeFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                break;
        }


        changeMenu(tabIndex);
    }

    /**
     * 检查当前的红点是否需要刷新
     * @param tabIndex :进入的页面
     */
    private void refreshFragmentByRedPoint(int tabIndex) {
        // Reloads a tab only while its red dot is visible and the server time is newer than the
        // client time, then copies the server time over. Example: server 2000, client 1500 reloads
        // and sets client to 2000; a second visit finds 2000 > 2000 false and does not reload.
        // Chat and contact are not handled.
        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME:
                if (mIndexTabIndicator != null && mIndexTabIndicator.getRedPointVisibility()) {
                    // 只有服务端时间大于客户端时间才进行刷新
                    if (tabIndicatorPrefs.timeServerHome().get() > tabIndicatorPrefs.timeClientHome().get()) {
                        LogUtils.showI("【首页】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientHome().put(tabIndicatorPrefs.timeServerHome().get());
                        ((IndexFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;

            case TAB_NAME_FIND:
                if (mFindTabIndicator != null && mFindTabIndicator.getRedPointVisibility()) {
                    // 只有服务端时间大于客户端时间才进行刷新
                    if (tabIndicatorPrefs.timeServerFind()
                        .get() > tabIndicatorPrefs.timeClientFind().get()) {
                        LogUtils.showI("【发现】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientFind().put(tabIndicatorPrefs.timeServerFind().get());
                        ((FindFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;

            case TAB_NAME_ME:
                if (mMeTabIndicator != null && mMeTabIndicator.getRedPointVisibility()) {
                    // 只有服务端时间大于客户端时间才进行刷新
                    if (tabIndicatorPrefs.timeServerMe().get() > tabIndicatorPrefs.timeClientMe().get()) {
                        LogUtils.showI("【我】小红点服务端时间>客户端时间，刷新");
                        tabIndicatorPrefs.timeClientMe().put(tabIndicatorPrefs.timeServerMe().get());
                        ((MeFragmentV2) mTabsAdapter.getFragment(tabIndex)).reloadWebview(false);
                    }
                }
                break;
        }

    }

    // 初始化主框架默认标题
    private void initMainDefaultTitleBar() {
        // 隐藏所有按钮
        btnBack.setVisibility(View.GONE);
        // Every button is hidden before changeMenu shows the ones a tab needs.
        btnClose.setVisibility(View.GONE);
        txtLeft.setVisibility(View.GONE);
        imgLeft.setVisibility(View.GONE);

        txtRight.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);

        txtMore.setVisibility(View.GONE);
        imgMore.setVisibility(View.GONE);

        // 释放点击事件
        btnLeft.setOnClickListener(null);
        // Listeners are cleared so a handler set for the previous tab does not stay active on the
        // next one.
        lltTitle.setOnClickListener(null);
        btnRight.setOnClickListener(null);
        btnMore.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregistering is ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception err) {

        }
        super.onDestroy();
    }

    /**
     * If the offline resource path is empty the app exits and restarts before anything else runs.
     * Otherwise the order is: mark front, start polling, refresh badges (later runs) or handle the
     * launch intent (first run), run a pending chat refresh, handle a tenant change, then run
     * pending scripts.
     */
    @Override
    protected void onResume() {
        LogUtils.showI("MainActivityV2===onResume()");
        baseRequest = CacheUtils.getBaseRequest(this);
        // 异常处理
        if (!isNotNil(YopRuntimeUtils.offResWebPath())) {
            LogUtils.showI("资源为空，重启应用");
            MyApplication.getInstance().exitApp(true);
        } else {
            isFront = true;
            startPolling();
            if (!isFirstRun) {
                refreshTabBadge();
            }
            if (isFirstRun) {
                isFirstRun = false;
                enterFromWhat(getIntent());
            }

            if (refreshChatWhenBack) {
                LogUtils.showI("返回时需要刷新会话列表");
                refreshChatList();
                refreshChatWhenBack = false;
            }

            // 用户切换处理 重新加载所有页面
            if (ChangeMyTenantActivity.isChanged) {
                localMember = MyApplication.getInstance().getLocalMember();
                ChangeMyTenantActivity.isChanged = false;

                if (currentTabIndex == TAB_INDEX_ME) { // 直接在【我】切换租户时，才刷新
                    LogUtils.showI("切换企业,刷新“我”");
                    try {
                        ((IndexFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_HOME)).reloadWebview(false);
                    } catch (Exception err) {
                        LogUtils.showI("err:没有首页");
                    }
                    try {
                        ((ChatListFragmentV3) mTabsAdapter.getFragment(TAB_INDEX_CHAT)).initView();
                    } catch (Exception err) {
                        LogUtils.showI("err:没有企信");
                    }
                    try {
                        isFirstChangeContactTab = true;
                        ((ContactListFragmentV2IV) mTabsAdapter.getFragment(TAB_INDEX_CONTACT)).getContactFirst();
                    } catch (Exception err) {
                        LogUtils.showI("err:没有通讯录");
                    }
                    try {
                        ((FindFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_FIND)).reloadWebview(false);
                    } catch (Exception err) {
                        LogUtils.showI("err:没有发现");
                    }
                    try {
                        ((MeFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_ME)).reloadWebview(false);
                    } catch (Exception err) {
                        LogUtils.showI("err:没有我");
                    }
                }

                // 特别需要重启下聊天服务器
                initPushAndIM();
            }

            // 执行脚本
            runJavascript();

            super.onResume();

        }
    }

    /**
     * Each H5 page class leaves a navBackScript in a static field; it is run on the current tab
     * and cleared so it runs once. On the chat tab the script is neither run nor cleared, so it
     * stays pending. The contact tab reloads contacts instead of running it.
     */
    private void runJavascript() {
        // 执行脚本
        if (isNotNil(H5NewActivityV3.navBackScript)) {
            switch (getTabName(currentTabIndex)) {
                case TAB_NAME_HOME:
                    ((IndexFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【首页】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;

                case TAB_NAME_CHAT:
                    break;

                case TAB_NAME_CONTACT:
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(currentTabIndex)).refreshContact();
                    H5NewActivityV3.navBackScript = null;
                    break;

                case TAB_NAME_FIND:
                    ((FindFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【发现】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;

                case TAB_NAME_ME:
                    ((MeFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3.navBackScript);
                    LogUtils.showI("【我】执行navBack脚本:" + H5NewActivityV3.navBackScript);
                    H5NewActivityV3.navBackScript = null;
                    break;
            }
        }
        if (isNotNil(H5NewActivityV3NoTitle.navBackScript)) {
            switch (getTabName(currentTabIndex)) {
                case TAB_NAME_HOME:
                    ((IndexFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【首页】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;

                case TAB_NAME_CHAT:
                    break;

                case TAB_NAME_CONTACT:
                    ((ContactListFragmentV2IV) mTabsAdapter.getFragment(currentTabIndex)).getContactFormServer(false);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;

                case TAB_NAME_FIND:
                    ((FindFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【发现】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;

                case TAB_NAME_ME:
                    ((MeFragmentV2) mTabsAdapter.getFragment(currentTabIndex))
                        .runJavascript(H5NewActivityV3NoTitle.navBackScript);
                    LogUtils.showI("【我】执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                    H5NewActivityV3NoTitle.navBackScript = null;
                    break;
            }
        }
    }

    /**
     * Cancelling the countdown stops badge polling while the activity is in the background.
     */
    @Override
    protected void onPause() {
        // 轮询红点复位
        timer.cancel();
        isFront = false;
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Waits 500 ms after the settings screen returns before retrying the floating dialog,
            // which checks the overlay permission again.
            case OVERLAY_PERMISSION_REQ_CODE: // 启动浮动弹窗权限设置
                Handler afterReqFloatingPermHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        showLogoutAlertFloating();
                        return false;
                    }
                });
                afterReqFloatingPermHandler.sendEmptyMessageDelayed(0, 500);
                break;

            case REQUEST_QRCODE_CAPTURE: // 返回二维码数据
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra(CaptureActivity.KEY_DATA);
                    LogUtils.showI(result);
                    CaptureResultActivity_.intent(MainActivityV2.this).result(result)
                        .startForResult(REQUEST_QRCODE_CAPTURE_RESULT);
                }

                break;

            case REQUEST_QRCODE_CAPTURE_RESULT: // 返回二维码页面
                // A rescan answer from the result page opens the scanner again, so scan and result
                // can repeat until the user authorizes or leaves.
                if (resultCode == CaptureResultActivity.RESULT_AUTHORIZED) {
                    showToast("授权登录成功");
                } else if (resultCode == CaptureResultActivity.RESULT_RESCAN) {
                    callActivityForResult(MainActivityV2.this, CaptureActivity.class, null, REQUEST_QRCODE_CAPTURE);
                }
                break;
            case SignInActivity.REQUEST_SIGN_IN:
            case SignInActivity.REQUEST_SIGN_OUT:
            case SignInActivity.REQUEST_SIGN_OUTSIDE:
                try {
                    if (resultCode == RESULT_OK) {
                        // The "succeed" extra must be the String "true"; a Boolean true does not
                        // equal it and no reload happens.
                        if (data != null && "true".equals(data.getExtras().get("succeed"))) {
                            LogUtils.showI("打卡成功，刷新首页");
                            ((IndexFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_HOME)).reloadWebview(false);
                        }
                    }
                } catch (Exception err) {
                    LogUtils.showI("刷新首页异常，疑似打卡界面为恢复界面");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Both setters recompute the message badge as msgCount + chatCount, e.g. 3 + 2 shows 5.
     */
    public void setChatCount(long c) {
        chatCount = c;
        refreshBadgeNumber();
    }

    public void setMsgCount(long m) {
        msgCount = m;
        refreshBadgeNumber();
    }

    public void refreshBadgeNumber() {
        mMsgTabIndicator.setBadge(msgCount + chatCount);
    }

    /**
     * Back is always consumed. During the exit window it clears the offline resource path and
     * exits. On home it exits at once when LaunchConf.ENTER_EXIT_MODE is 1 and otherwise opens the
     * exit window. On any other tab it returns to home.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExitAppPro) {
                // 清空离线资源包路径
                YopRuntimeUtils.offResWebPath("");
                // 关闭应用
                MyApplication.getInstance().exitApp(false);
            } else {

                if (currentTabIndex == TAB_INDEX_HOME) {

                    if (LaunchConf.ENTER_EXIT_MODE == 1) {
                        // 关闭应用
                        MyApplication.getInstance().exitApp(false);
                    } else {
                        // 打开退出App流程
                        exitAppPro();
                    }

                } else {
                    mTabHost.setCurrentTab(TAB_INDEX_HOME);
                }

            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * A two-second countdown with one-second ticks. Tick messages set isExitAppPro and the finish
     * message clears it, so a second back press exits only within that window.
     */
    private void exitAppPro() {
        showToast("再按一次返回键退出云协同");

        Handler exitTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 256: // 超时
                        isExitAppPro = false;
                        break;
                    case 512: // 计时
                        isExitAppPro = true;
                        break;

                    default:
                        break;
                }
            }

        };
        TimeCount timerExitApp = new TimeCount(2000, 1000, exitTimerHandler);
        timerExitApp.start();
    }

    /**
     * Required by IPopupWindowController; this activity does nothing here.
     */
    @Override
    public void returnFront(MyControl control, HashMap<String, Object> param) {

    }

    @Override
    public void setTitleImg(int imgId) {
        imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(imgId)));
    }

    /**
     * A call with both values at -256 is ignored, as is any negative index, e.g. a tab missing
     * from the configuration. A number above 0 shows the badge; 0 or less hides it.
     */
    public void setTabBadge(int tabIndex, long badgeNumber) {
        try {
            LogUtils.showI("setTabBadge(" + tabIndex + "," + badgeNumber + ")");
            if (tabIndex == -256 && badgeNumber == -256) {
                return;
            }
            if (tabIndex < 0) {
                return;
            }
            if (badgeNumber > 0) {
                showTabBadge(tabIndex, badgeNumber);
            } else {
                hideTabBadge(tabIndex, badgeNumber);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * Only the message tab adjusts; its count is clamped at 0, so a badge of 2 with i = -5 becomes
     * 0.
     */
    public void setTabBadgePlus(int tabIndex, long i) {

        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME:
                break;

            case TAB_NAME_CONTACT:
                break;

            case TAB_NAME_CHAT:
                long num = mMsgTabIndicator.getBadgeNum() + i;
                if (num < 0)
                    num = 0;
                mMsgTabIndicator.setBadge(num);
                break;

            case TAB_NAME_FIND:
                break;

            case TAB_NAME_ME:
                break;
        }
    }

    /**
     * Runs on the UI thread. For a tab not on screen it first runs the red-point reload check.
     * Home shows a number; find and me show only a dot; chat goes through setMsgCount so chatCount
     * is still added.
     */
    @UiThread
    void showTabBadge(int tabIndex, long badgeNumber) {

        if (tabIndex != currentTabIndex) {
            refreshFragmentByRedPoint(tabIndex);
        }

        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME:
                mIndexTabIndicator.setBadge(badgeNumber);
                break;

            case TAB_NAME_CHAT:
                setMsgCount(badgeNumber);
                break;

            case TAB_NAME_CONTACT:
                break;

            case TAB_NAME_FIND:
                mFindTabIndicator.setRedPointVisibility(true);
                break;

            case TAB_NAME_ME:
                mMeTabIndicator.setRedPointVisibility(true);
                break;
        }
    }

    /**
     * The chat case stores the given number in msgCount and hides the chat dot; home passes the
     * number straight to its indicator.
     */
    private void hideTabBadge(int tabIndex, long badgeNumber) {
        switch (getTabName(tabIndex)) {
            case TAB_NAME_HOME:
                mIndexTabIndicator.setBadge(badgeNumber);
                break;

            case TAB_NAME_CHAT:
                setMsgCount(badgeNumber);
                mMsgTabIndicator.setRedPointVisibility(false);
                break;

            case TAB_NAME_CONTACT:
                break;

            case TAB_NAME_FIND:
                mFindTabIndicator.setRedPointVisibility(false);
                break;

            case TAB_NAME_ME:
                mMeTabIndicator.setRedPointVisibility(false);
                break;
        }
    }

    private void refreshTabBadge() {
        refreshTabBadge(true);
    }

    /**
     * 刷新小红点
     * @param needWait 是否需要等待
     */
    public void refreshTabBadge(final boolean needWait) {
        // On RongCloud it removes the private "sys" conversation, then sets chat to the total
        // unread minus the "sys" unread (7 total with 2 from "sys" gives 5) before fetching server
        // badges; any error still fetches. On JPush it reads all unread messages directly.
        switch (YopRuntimeUtils.pushChannel()) {
            case 1:
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys",
                    new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onError(RongIMClient.ErrorCode arg0) {

                        }

                        @Override
                        public void onSuccess(Boolean arg0) {

                        }
                    });

                RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        getRedPointInfo(needWait);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        chat = integer;
                        RongIM.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "sys",
                            new RongIMClient.ResultCallback<Integer>() {
                                @Override
                                public void onError(RongIMClient.ErrorCode arg0) {
                                    getRedPointInfo(needWait);
                                }

                                @Override
                                public void onSuccess(Integer i) {
                                    chat = chat - i;
                                    getRedPointInfo(needWait);
                                }
                            });
                    }
                });
                break;
            case 2:
                chat = JMessageClient.getAllUnReadMsgCount();
                LogUtils.showI("【JPush_IM】获取未读消息数===" + chat);

                getRedPointInfo(needWait);

                break;
        }

    }


    /**
     * 获取小红点方法
     * @param needWait 是否需要等待
     */
    private void getRedPointInfo(boolean needWait) {
        // With needWait true a fetch already running is not duplicated; with false a fetch always
        // starts.
        if (needWait) {
            if (!isGetTabBadgeProc) {
                getRedPointInfo();
            }
        } else {
            getRedPointInfo();
        }
    }

    // 获取小红点处理
    @Background
    void getRedPointInfo() {
        // Runs in the background. The in-progress flag is set here and cleared on the UI thread
        // after the reply is processed. Only the Uid is posted.
        isGetTabBadgeProc = true;
        beforeGetTabBadgeInfo();
        String json = null;
        String url = HostPath.getYopHost() + "/mobileNews/load";
        HashMap<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("uid", baseRequest.Uid);
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetTabBadgeInfo(json);
    }

    @UiThread
    void beforeGetTabBadgeInfo() {

    }

    @UiThread
    void afterGetTabBadgeInfo(String json) {
        // Reads data {time, home, find, me, dynamic, remind, sys}. A missing time falls back to
        // the device clock, and a tab's server time is stored only when its count is above 0, so a
        // zero count never lets the next visit reload that tab.
        if (isNotNil(json)) {
            JsonNode rootNode = Utils.readTree(json);
            if (rootNode != null) {
                if (rootNode.get("succeed").asBoolean()) {
                    JsonNode dataNode = rootNode.get("data");
                    if (dataNode != null) {
                        long time = new Date().getTime();
                        JsonNode tmpNote = dataNode.get("time");
                        if (tmpNote != null) {
                            time = tmpNote.asLong();
                        }

                        int homeNum = 0;
                        tmpNote = dataNode.get("home");
                        if (tmpNote != null) {
                            homeNum = tmpNote.asInt();
                            setTabBadge(TAB_INDEX_HOME, homeNum);
                            if (homeNum > 0) {
                                tabIndicatorPrefs.timeServerHome().put(time);
                                LogUtils.showI("【轮询-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                            }
                        }
                        tmpNote = dataNode.get("find");
                        if (tmpNote != null) {
                            long findNum = tmpNote.asLong();
                            setTabBadge(TAB_INDEX_FIND, findNum);
                            if (findNum > 0) {
                                tabIndicatorPrefs.timeServerFind().put(time);
                                LogUtils.showI("【轮询-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                            }
                        }
                        tmpNote = dataNode.get("me");
                        if (tmpNote != null) {
                            long meNum = tmpNote.asLong();
                            setTabBadge(TAB_INDEX_ME, meNum);
                            if (meNum > 0) {
                                tabIndicatorPrefs.timeServerMe().put(time);
                                LogUtils.showI("【轮询-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                            }
                        }
                        // dynamic, remind and sys are read without null checks and summed for the
                        // message tab: 1 + 2 + 3 shows 6; the chat fragment also receives each
                        // count.
                        int dynamicNum = dataNode.get("dynamic").asInt();
                        int remindNum = dataNode.get("remind").asInt();
                        int sysNum = dataNode.get("sys").asInt();
                        setTabBadge(TAB_INDEX_CHAT, dynamicNum + sysNum + remindNum);

                        Fragment f = mTabsAdapter.getFragment(TAB_INDEX_CHAT);
                        if (f instanceof ChatListFragmentV3) {
                            ChatListFragmentV3 f2 = (ChatListFragmentV3) f;
                            f2.setMsgNum(dynamicNum, remindNum, sysNum, 0);
                        }

                        // 桌面角标数字：动态 + 系统 + 提醒
                        if (LaunchConf.BADGE_ENABLE == 1) {
                            // The launcher badge shows the message sum, while badgePrefs stores
                            // that sum plus the home count: home 4 with message sum 6 stores 10.
                            BadgeUtilsNew.showBubble(mInstance, null, 0, dynamicNum + sysNum + remindNum);

                            // 记录角标总数
                            badgePrefs.badgeNumber().put(homeNum + dynamicNum + remindNum + sysNum);
                        }

                    }

                }
            }
        }

        isGetTabBadgeProc = false;
    }

    /**
     * 处理推送消息的小红点处理
     * @param json 推送消息字符串
     */
    public void dealPushRedPoint(String json) {

        // Handled only while this activity is on top and in front. A missing or unparsable field
        // stops the reads there; with pubTime unread, time stays -1, which is below LAUNCH_TIME,
        // so the push is ignored.
        if (MyApplication.getInstance().isMainActivity() && isFront) {
            JsonNode rootNode = Utils.readTree(json);
            String type = "";
            String newsType = "";
            long time = -1L;
            if (rootNode != null) {
                try {
                    type = rootNode.get("type").asText();
                    newsType = rootNode.get("newsType").asText();
                    time = Long.parseLong(rootNode.get("pubTime").asText());
                } catch (Exception e) {

                }

                // Only "redDot" pushes at or after launch are handled; the stored server time is
                // the device's current time, not pubTime.
                if ("redDot".equals(type)) {
                    if (time >= LAUNCH_TIME) {

                        if (time == -1) {
                            time = new Date().getTime();
                        }
                        // tabName is a JSON array such as ["home","message"], converted back to
                        // text and read as String[].
                        String tabNameStr = rootNode.get("tabName").toString();
                        String[] tabs = Utils.readValue(tabNameStr, String[].class);
                        for (String tab : tabs) {
                            switch (tab) {
                                case "home":
                                    setTabBadge(TAB_INDEX_HOME, mIndexTabIndicator.getBadgeNum() + 1);
                                    tabIndicatorPrefs.timeServerHome().put(new Date().getTime());
                                    LogUtils.showI("【推送-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                                    break;
                                // The message badge goes up by one and the chat fragment's
                                // matching counter is bumped. The setMsgNumPlus argument order is
                                // dynamic, remind, sys, chat, the same as setMsgNum above.
                                case "message":
                                    setTabBadge(TAB_INDEX_CHAT, mMsgTabIndicator.getBadgeNum() + 1);
                                    Fragment f = mTabsAdapter.getFragment(TAB_INDEX_CHAT);
                                    if (f instanceof ChatListFragmentV3) {
                                        ChatListFragmentV3 f2 = (ChatListFragmentV3) f;
                                        if (newsType != null) {
                                            switch (newsType) {
                                                case "remind":
                                                    f2.setMsgNumPlus(0, 1, 0, 0);
                                                    break;
                                                case "sys":
                                                    f2.setMsgNumPlus(0, 0, 1, 0);
                                                    break;
                                                case "chat":
                                                    f2.setMsgNumPlus(0, 0, 0, 1);
                                                    break;
                                                case "dynamic":
                                                    f2.setMsgNumPlus(1, 0, 0, 0);
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                // Find and me only show a dot, so the value 1 is used rather than
                                // a running count.
                                case "find":
                                    setTabBadge(TAB_INDEX_FIND, 1);
                                    tabIndicatorPrefs.timeServerFind().put(new Date().getTime());
                                    LogUtils.showI("【推送-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                                    break;
                                case "me":
                                    setTabBadge(TAB_INDEX_ME, 1);
                                    tabIndicatorPrefs.timeServerMe().put(new Date().getTime());
                                    LogUtils.showI("【推送-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                                    break;
                            }

                        }

                        // On RongCloud the "sys" conversation is removed again so it does not show
                        // in the conversation list.
                        if (YopRuntimeUtils.pushChannel() == 1) {
                            // 将会话列表中“sys”会话清除
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "sys",
                                new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onError(RongIMClient.ErrorCode arg0) {

                                    }

                                    @Override
                                    public void onSuccess(Boolean arg0) {

                                    }
                                });
                        }

                    } else {
                        LogUtils.showI("小红点推送时间小于应用启动时间，不作处理");
                    }

                }

            }
        }

    }

    /**
     * 处理推送消息的小红点处理
     * @param message 推送消息
     */
    public void dealPushRedPoint(com.rallato.app.db.Message message) {
        // Same as the string version but reads a stored message: "body" holds the tab array and
        // "head.pubTime" the time. Home is set to 1 instead of incremented. For message pushes
        // only newsType "remind" bumps a counter, a missing newsType counts as dynamic, and other
        // values bump none.
        if (MyApplication.getInstance().isMainActivity() && isFront) {
            LogUtils.showI("处理推送的小红点消息");
            String json = message.getObjectContent();
            if (isNotNil(json)) {
                JsonNode rootNode = Utils.readTree(json);
                JsonNode tmpNode = rootNode.get("body");
                JsonNode newsTypeNode = rootNode.get("newsType");
                if (tmpNode != null) {
                    String[] tabs = Utils.readValue(tmpNode.toString(), String[].class);
                    // Assumes "head" is present once "body" exists.
                    tmpNode = rootNode.get("head").get("pubTime");
                    long time = -1;
                    if (tmpNode != null) {
                        time = tmpNode.asLong();
                    }
                    if (time < LAUNCH_TIME) {
                        LogUtils.showI("小红点推送时间小于应用启动时间，不作处理");
                    } else {
                        if (time == -1) {
                            time = new Date().getTime();
                        }
                        for (String tab : tabs) {
                            switch (tab) {
                                case "home":
                                    setTabBadge(TAB_INDEX_HOME, 1);
                                    tabIndicatorPrefs.timeServerHome().put(new Date().getTime());
                                    LogUtils.showI("【推送-首页】tabIndicatorPrefs.timeServerHome().put(" + time + ");");
                                    break;
                                case "message":
                                    setTabBadge(TAB_INDEX_CHAT, mMsgTabIndicator.getBadgeNum() + 1);
                                    Fragment f = mTabsAdapter.getFragment(TAB_INDEX_CHAT);
                                    if (f instanceof ChatListFragmentV3) {
                                        ChatListFragmentV3 f2 = (ChatListFragmentV3) f;
                                        if (newsTypeNode != null) {
                                            switch (newsTypeNode.asText()) {
                                                case "remind":
                                                    f2.setMsgNumPlus(0, 1, 0, 0);
                                                    break;
                                            }
                                        } else {
                                            f2.setMsgNumPlus(1, 0, 0, 0);
                                        }
                                    }
                                    break;
                                case "find":
                                    setTabBadge(TAB_INDEX_FIND, 1);
                                    tabIndicatorPrefs.timeServerFind().put(new Date().getTime());
                                    LogUtils.showI("【推送-发现】tabIndicatorPrefs.timeServerFind().put(" + time + ");");
                                    break;
                                case "me":
                                    setTabBadge(TAB_INDEX_ME, 1);
                                    tabIndicatorPrefs.timeServerMe().put(new Date().getTime());
                                    LogUtils.showI("【推送-我】tabIndicatorPrefs.timeServerMe().put(" + time + ");");
                                    break;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * 开启轮询计时器
     */
    private void startPolling() {
        // Each call creates a new countdown, so polling restarts from the full five minutes on
        // every resume.
        LogUtils.showI("启动获取红点轮询计时器，轮询时间:5分钟");
        timer = new TimeCount(POLL_TIME_OUT, _1_SECOND, pollTimerHandler);
        timer.start();
    }

    /**
     * Assumes a me tab exists at TAB_INDEX_ME.
     */
    public void checkUpdate() {
        ((MeFragmentV2) mTabsAdapter.getFragment(TAB_INDEX_ME)).checkUpdate();
    }


    /**
     * Counts single chats and group messages other than event notifications, and only while the
     * activity is in front. It builds a redDot payload with newsType "chat", tabName ["message"]
     * and the current time, so dealPushRedPoint raises the message badge and the chat counter by
     * one; the repeated newsType key carries the same value both times.
     */
    public void onEvent(MessageEvent event) {
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        if ((msg.getTargetType() == ConversationType.group && msg.getContentType() != ContentType.eventNotification)
            || msg.getTargetType() == ConversationType.single) {
            if (MainActivityV2.getInstance() != null && MainActivityV2.getInstance().isFront) {
                LogUtils.showI("【JPush_IM】处理聊天红点");
                String json = "{\"type\":\"redDot\",\"newsType\":\"chat\"," + "\"pubTime\":\""
                    + System.currentTimeMillis() + "\",\"tabName\":" + "[\"message\"],\"newsType\":\"chat\"}";
                MainActivityV2.getInstance().dealPushRedPoint(json);
            }
        }
    }

    /**
     * Delegates the alert to the top activity when it is a BaseActivity or BaseActivityNoTitle;
     * for any other top activity nothing is shown.
     */
    public void showLogoutAlertNormal() {
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLogoutAlert();
        } else if (activity instanceof BaseActivityNoTitle) {
            ((BaseActivityNoTitle) activity).showLogoutAlert();
        }
    }

    /**
     * The dialog cannot be cancelled: "重新登录" reconnects IM and "我知道了" hands off to
     * MyApplication.onReLogin.
     */
    public void showLogoutAlertFloating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("云协同下线提示");
        builder.setMessage("您的账号在其他设备上登录！\n您已被迫下线！\n" + "如非本人操作，请及时更改密码！");
        builder.setCancelable(false);
        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MainActivityV2.getInstance().initPushAndIM();
            }
        });
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MyApplication.getInstance().onReLogin();
            }
        });
        AlertDialog dialog = builder.create();
        // On Android 6.0+ without overlay permission the settings screen opens and
        // onActivityResult calls this method again, so the settings screen keeps returning until
        // permission is granted. Android 8.0+ needs TYPE_APPLICATION_OVERLAY, and older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           if (!Settings.canDrawOverlays(this)) {
                // 若未授权，跳转申请页面
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    dialog.show();
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }

            }
        } else { // 6以下
            // Below 6.0 the AppOps check decides; without permission the alert falls back to the
            // top activity.
            if (canWinAlert()) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            } else {
                showLogoutAlertNormal();
            }
        }
    }

    // 通过反射检查悬浮窗权限(AppOps 24)是否允许
    private boolean canWinAlert() {
        // Uses reflection to fetch the AppOps service through Context.APP_OPS_SERVICE, then
        // compares checkOp(24, uid, package) with MODE_ALLOWED. Any failure along the way returns
        // false.
        Class contextClass;
        boolean canCheck = false;
        try {
            contextClass = Class.forName("android.content.Context");
            Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");

            field.setAccessible(true);
            Object obj = field.get(contextClass);
            if (!(obj instanceof String)) {
                return false;
            }

            String str_ops = (String) obj;
            Method method_getSystemService = contextClass.getMethod("getSystemService", String.class);
            obj = method_getSystemService.invoke(this, str_ops);


            contextClass = Class.forName("android.app.AppOpsManager");
            field = contextClass.getDeclaredField("MODE_ALLOWED");


            field.setAccessible(true);
            Method method_checkOp = contextClass.getMethod("checkOp", int.class, int.class, String.class);
            int ops_code = (Integer) method_checkOp.invoke(obj, 24, Binder.getCallingUid(), getPackageName());
            canCheck = (ops_code == field.getInt(contextClass));
        } catch (Exception ce) {
        }
        return canCheck;
    }

    /**
     * 进入主页调接口
     * @param intent 来自哪里的意图
     */
    private void enterFromWhat(Intent intent) {
        // 点击通知栏 或 扫一扫进入
        enterChannel = intent.getIntExtra("enterChannel", -1);

        // When an entry channel is set, tab, sub-tab, follow-up intent and wxParams are read from
        // the intent (defaults 0, 0, null, null), the tab is switched, and the channel picks the
        // follow-up. Without a channel, a bare "currentTabIndex" extra only switches tabs, with
        // sub-tab default -1 so the chat sub-tab is kept.
        if (enterChannel != -1) {

            currentTabIndex = intent.getIntExtra("currentTabIndex", 0);
            currentMsgIndex = intent.getIntExtra("currentMsgIndex", 0);
            nextIntent = intent.getParcelableExtra("nextIntent");
            wxParams = intent.getStringExtra("wxParams");
            changeTabAndMsgTab(currentTabIndex, currentMsgIndex);

            switch (enterChannel) {
                case ENTER_FROM_YOP:
                case ENTER_FROM_NOTIFICATION: // 从通知栏进入
                    doNotificationEnter();
                    break;
                case ENTER_FROM_WECHAT: // 从微信列表或者扫一扫进入
                    doWechatEnter();
                    break;
                default: // 从应用程序进入
                    break;
            }
        } else if (intent.hasExtra("currentTabIndex")) { // 仅指定Tab（如H5打开发现页）
            changeTabAndMsgTab(intent.getIntExtra("currentTabIndex", 0), intent.getIntExtra("currentMsgIndex", -1));
        }
    }

    /**
     * A relative H5 URL is turned into a full one through getH5Url; any other target is launched
     * as given. nextIntent is cleared afterwards.
     */
    private void doNotificationEnter() {
        LogUtils.showI("点击通知栏，从通知进入");
        if (nextIntent != null) {
            String className = nextIntent.getComponent().getClassName();
            if (className.contains("H5NewActivityV3NoTitle")) {
                String url = nextIntent.getExtras().getString("url");
                if (isNotNil(url) && !url.startsWith("http")) {
                    url = NotificationUtils.getInstance(this).getH5Url(url);
                    nextIntent = H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(url).get();
                }
            }
            startNextIntent();
            nextIntent = null;
        }
    }

    // 仅启动本应用内的页面，且不传递URI授权
    private void startNextIntent() {
        // Launches only an intent with an explicit component in this app's package, and strips URI
        // grant flags first; an implicit or foreign intent is dropped without a message.
        ComponentName component = nextIntent.getComponent();
        if (component != null && getPackageName().equals(component.getPackageName())) {
            nextIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivity(nextIntent);
        }
    }

    /**
     * With a follow-up intent only an H5NewActivityV3NoTitle target with a relative URL is opened,
     * carrying wxParams as a cookie; other targets open nothing. Without one the page URL is
     * looked up from the server.
     */
    private void doWechatEnter() {

        if (isNotNil(wxParams)) {
            if (nextIntent != null) {
                // 微信点击各种列表跳转
                LogUtils.showI("微信跳转各种列表");
                String className = nextIntent.getComponent().getClassName();
                if (isNotNil(className)) {
                    if (className.contains("H5NewActivityV3NoTitle")) {
                        String url = nextIntent.getExtras().getString("url");
                        if (isNotNil(url) && !url.startsWith("http")) {
                            url = NotificationUtils.getInstance(this).getUrlByType(url);
                            List<Param> extCookie = new ArrayList<>();
                            extCookie.add(new Param("_APP_PARAM", URLEncoder.encode(wxParams)));
                            wechatOpenH5(url, extCookie);
                        }
                    }
                }
            } else {
                // 微信跳转动态或提醒消息
                LogUtils.showI("微信跳转动态或提醒消息详情，url参数===" + wxParams);
                getWechatOpenH5Url();
            }
        }

    }

    /**
     * Runs in the background and uses the same parameter parsing and reply handling as wxOpenH5; a
     * failed lookup leaves nextUrl null.
     */
    @Background
    void getWechatOpenH5Url() {
        String nextUrl = null;
        String json = null;
        try {
            String url = HostPath.getYopHost() + "/workbench/autoPageOpen";
            HashMap<String, String> paramMaps = new HashMap<String, String>();
            String[] wxParamsList = wxParams.split("[&]");
            for (String s : wxParamsList) {
                String[] sList = s.split("[=]");
                if (sList.length == 2) {
                    paramMaps.put(sList[0], sList[1]);
                } else if (sList.length == 1) {
                    try {
                        paramMaps.put(sList[0], "");
                    } catch (Exception e) {
                    }
                }
            }
            paramMaps.put("uid", baseRequest.Uid);
            paramMaps.put("token", baseRequest.Token);
            json = HttpPost.getInstance().getResponseString(url, paramMaps);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("跳转页面获取失败，请重试！");
        }

        if (!TextUtils.isEmpty(json)) {
            try {
                JsonNode rootNode = Utils.readTree(json);
                if (rootNode.get("succeed").asBoolean()) {
                    nextUrl = rootNode.get("data").asText();
                    LogUtils.showI("跳转页面获取成功===" + nextUrl);
                } else {
                    if (rootNode.get("code").asInt() != 1) {
                        showToast(rootNode.get("msg").asText());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast("跳转获取页面失败，请重试！");
            }
        }

        wechatOpenH5(nextUrl, null);
    }

    /**
     * Opens the page only for a non-empty URL, but clears nextIntent in every case.
     */
    @UiThread
    void wechatOpenH5(String nextUrl, List<Param> extCookie) {
        if (isNotNil(nextUrl)) {
            Intent h5Intent = H5NewActivityV3NoTitle_.intent(MainActivityV2.this).url(nextUrl)
                .cookie(extCookie).get();
            startActivity(h5Intent);
        }
        nextIntent = null;
    }


}
