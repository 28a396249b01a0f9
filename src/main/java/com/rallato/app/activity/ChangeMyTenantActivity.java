/*
 * Shows the tenants (companies) the signed-in user belongs to and logs the user in to the one they
 * tap. If the caller passes no tenant list, one is fetched in the background right after
 * injection; otherwise the views are filled once they are bound. A tap runs a chain of three
 * steps: login for the chosen tenant, then a fetch of that organization's settings, then leaving
 * this screen. Each network step runs in the background and hands its result to a UI-thread
 * method. Errors at any step go to onError. The fields isLoginRequest and mCurrentPos carry state
 * between these steps.
 */
package com.rallato.app.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.OffResUpdater;
import com.rallato.app.frame.OffResWriter;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.rallato.app.view.TenantItemView;
import com.rallato.app.view.TenantItemView_;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_change_my_tenant)
public class ChangeMyTenantActivity extends BaseActivity {

    @ViewById(android.R.id.list)
    ListView mListView;
    /**
     * Tenants to show, either passed in by the caller or replaced by the server's list; list rows
     * index straight into it, and a tapped row's id is what gets sent to login.
     */
    @Extra
    List<Tenant> mTenantList;
    @Extra
    String title;
    /**
     * Read (unboxed) only when the switch finishes: true opens the main screen, false just closes
     * this one after flagging isChanged.
     */
    @Extra
    Boolean isJoinActivity;
    @ViewById(R.id.tv)
    TextView mTxtMyTenants;
    @Bean
    OffResWriter offResWriter;

    /**
     * Set by afterInject when the list came as an extra; afterInject runs before the views are
     * bound, so the view update waits for afterViews to see this flag.
     */
    boolean readyToSetView = false;
    MyAdapter mAdapter;
    @Pref
    LoginPrefs_ loginPrefs;

    Appmsgsrv8094 myRestClient;

    /**
     * Index of the tapped row, stays -1 until a tap; afterLoginToCompany reads it to store that
     * tenant's name, namespace and id.
     */
    int mCurrentPos = -1;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so the value outlives this activity; it is set to true here when a switch ends
     * without opening the main screen, and nothing in this class resets it.
     */
    public static boolean isChanged = false;

    /**
     * Picks which progress message onPreExecute shows; each background method sets it just before
     * calling onPreExecute.
     */
    Boolean isLoginRequest;

    @AfterInject
    void afterInject() {
        // A missing or empty list both trigger a server fetch.
        if (mTenantList == null || mTenantList.size() == 0) {
            getTenantsList();
        } else {
            readyToSetView = true;
        }
    }

    @UiThread
    void onPreExecute() {
        // A login shows the switching message; a list fetch also resets the count label to zero
        // until the real count arrives.
        if (isLoginRequest) {
            showProgressDialog("", "正在切换为所选公司...");
        } else {
            String mycompanies = this.getString(R.string.my_tenants);
            mycompanies = String.format(mycompanies, 0);
            mTxtMyTenants.setText(mycompanies);
            showProgressDialog("", "正在读取公司列表...");
        }
    }

    @Background
    void getTenantsList() {
        isLoginRequest = false;
        onPreExecute();
        String responseString;
        try {
            String url = new StringBuilder().append(HostPath.getHost())
                    .append(":").append(HostPath.getAppPort())
                    .append("/app/client/app/getTenantList").toString();

            BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
            GetTenantListRequest request = new GetTenantListRequest();
            request.BaseRequest = baseRequest;
            // Experience mode sends the separately stored experience credentials; loginToCompany
            // makes the same choice.
            if (isExperience()) {
                request.UserName = loginPrefs.expUserName().get();
                request.Password = loginPrefs.expPassword().get();
            } else {
                request.UserName = loginPrefs.userName().get();
                request.Password = loginPrefs.password().get();
            }
            responseString = HttpPost.getInstance().getResponseString(url,
                    (Utils.writeValueAsString(request)));

        } catch (Exception e) {
            // Any failure while building, serializing or sending the request ends here, shows the
            // error and skips parsing.
            e.printStackTrace();
            onError("获取企业信息失败，请重试！");
            return;
        }
        // An empty body counts as a failure too; otherwise the parsed response is handed to the UI
        // thread.
        if (!TextUtils.isEmpty(responseString)) {
            GetTenantListResponse response = Utils.readValue(responseString,GetTenantListResponse.class);
            afterGetTenantsList(response);
        } else {
            onError("获取企业信息失败，请重试！");
        }
    }

    @UiThread
    void afterGetTenantsList(GetTenantListResponse response) {
        // The dialog is closed before branching so it goes away on every outcome; onError closes
        // it again, which is harmless.
        dismissProgressDialog();
        if (response == null) {
            onError("切换企业失败，请稍后重试！");
        } else if (response.BaseResponse.Ret != 0) {
            if (response.BaseResponse.Ret == 65539) {
                onError("当前用户无法通过验证，请试试看重新登录!");
            } else {
                onError("服务器繁忙，请稍后再试！");
            }
        } else {
            // The adapter reads this field directly, so replacing it and calling
            // notifyDataSetChanged is enough to redraw the rows.
            mTenantList = response.TenantList;
            readyToSetViews();
        }
    }

    @Background
    void loginToCompany(String tenantId) {
        isLoginRequest = true;
        onPreExecute();

        String responseString;
        try {
            String url = new StringBuilder().append(HostPath.getHost())
                    .append(":").append(HostPath.getAppPort())
                    .append("/app/client/device/login").toString();

            BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
            LoginRequest request = new LoginRequest();
            request.BaseRequest = baseRequest;
            if (isExperience()) {
                request.UserName = loginPrefs.expUserName().get();
                request.Password = loginPrefs.expPassword().get();
            } else {
                request.UserName = loginPrefs.userName().get();
                request.Password = loginPrefs.password().get();
            }
            // The id of the tapped tenant, passed in from onItemClick.
            request.TenantId = tenantId;

            responseString = HttpPost.getInstance().getResponseString(url,
                    (Utils.writeValueAsString(request)));

        } catch (Exception e) {
            e.printStackTrace();
            onError("登录失败，请重试！");
            return;
        }
        if (!TextUtils.isEmpty(responseString)) {
            LoginResponse response = Utils.readValue(responseString,
                    LoginResponse.class);
            afterLoginToCompany(response);
        } else {
            onError("登录失败，请重试！");
        }

    }

    @UiThread
    void onError(String msg) {
        dismissProgressDialog();
        showToast(msg);
    }

    @UiThread
    void afterLoginToCompany(LoginResponse response) {
        dismissProgressDialog();
        if (response == null) {
            onError("切换企业失败，请稍后重试！");
        } else if (response.BaseResponse.Ret != 0) {
            if (response.BaseResponse.Ret == 65539) {
                onError("当前用户无法通过验证，请试试看重新登录!");
            } else {
                onError("服务器繁忙，请稍后再试！");
            }
        } else {
            // 保存企业别名和域名
            if (!isExperience()) {
                loginPrefs.currentCompanyName().put(
                        mTenantList.get(mCurrentPos).name);
                loginPrefs.currentNameSpace().put(
                        mTenantList.get(mCurrentPos).namespace);
                loginPrefs.currentCompanyId().put(
                        mTenantList.get(mCurrentPos).id);
                MyApplication.getInstance().putLoginResponse(response);
                LogUtils.showI("response.Uid=====" + response.Uid);
                MyApplication.getInstance().putLocalMember(response.Member);
            }
            // The new uid must be compared with the stored one before the put below replaces it;
            // in the other order sameAsLast would always become true.
            if (response.Uid.equals(loginPrefs.uid().get())) {
                loginPrefs.sameAsLast().put(true);
            } else {
                loginPrefs.sameAsLast().put(false);
            }
            loginPrefs.uid().put(response.Uid);
            // Offline resources are written for the current member only once the resource update
            // has finished.
            if (OffResUpdater.resUpdateComplete)
                offResWriter.doWrite(MyApplication.getInstance().getLocalMember().Uid);
            // The main screen is entered only after the settings fetch succeeds, not here.
            getOrgConf();
        }
    }

    @Background
    void getOrgConf() {
        String responseString;
        try {
            String url = new StringBuilder().append(HostPath.getHost())
                    .append(":").append(HostPath.getAppPort())
                    .append("/app/client/device/getOrgConf").toString();
            // Unlike the other two calls, this one posts a parameter map holding only the uid
            // rather than a serialized request object.
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("uid", MyApplication.getInstance().getLocalMember().Uid);
            responseString = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
            onError("获取企业配置失败，请重试！");
            return;
        }
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JsonNode node = Utils.readTree(responseString);
                // A missing "succeed" or data key makes get return null and the following call
                // throw; the surrounding catch turns that into the same error message.
                boolean succeed = node.get("succeed").asBoolean();
                if (succeed) {
                    LogUtils.showI("获取企业配置成功");
                    JsonNode dataNode = node.get("data");
                    if (dataNode != null) {
                        // The three settings go both into LaunchConf's static fields and to
                        // YopRuntimeUtils before the screen is left.
                        LaunchConf.UPLOAD_LIMIT = dataNode.get("int_upload_limit").asText();
                        LaunchConf.CHAT_TAB = dataNode.get("messages").asText();
                        LaunchConf.SIGN_AFTER_LOGIN = dataNode.get("bool_client_frist_clockin").asBoolean();
                        LogUtils.showI("上传文件大小限制===" + LaunchConf.UPLOAD_LIMIT);
                        LogUtils.showI("企信tab排序===" + LaunchConf.CHAT_TAB);
                        LogUtils.showI("进入app直接打卡===" + LaunchConf.SIGN_AFTER_LOGIN);
                        YopRuntimeUtils.uploadLimit(LaunchConf.UPLOAD_LIMIT);
                        YopRuntimeUtils.chatTab(LaunchConf.CHAT_TAB);
                        YopRuntimeUtils.signAfterLogin(LaunchConf.SIGN_AFTER_LOGIN);
                        enterMainActivity();
                    } else {
                        onError("获取企业配置失败，请重试！");
                    }
                } else {
                    onError("获取企业配置失败，请重试！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError("获取企业配置失败，请重试！");
            }
        } else {
            onError("获取企业配置失败，请重试！");
        }
    }

    @UiThread
    void enterMainActivity() {
        // In the join flow the main screen is started and this one closed; otherwise only
        // isChanged is set and control returns to the caller.
        if (isJoinActivity) {
            MainActivityV2_.intent(this).start();
            finish();
        } else {
            isChanged = true;
            this.finish();
        }
    }

    /**
     * Row count and content come live from mTenantList, so a null list shows zero rows.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTenantList == null ? 0 : mTenantList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Tenant, so callers index mTenantList
            // themselves, as onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast works because every row this adapter builds is a TenantItemView; a recycled
            // row is rebound rather than rebuilt.
            TenantItemView view = (TenantItemView) convertView;
            if (view == null) {
                view = TenantItemView_.build(parent.getContext());
            }
            view.bind(ChangeMyTenantActivity.this.mTenantList.get(position));
            return view;
        }

    }

    /**
     * Refreshes the rows and the count label and stores the count; it uses mAdapter, which
     * afterViews creates.
     */
    void readyToSetViews() {
        mAdapter.notifyDataSetChanged();
        String myTenants = this.getString(R.string.my_tenants);
        // With 3 tenants the label is formatted with "3"; a null list gives "0", and the stored
        // count is 0 as well.
        myTenants = String
                .format(myTenants,
                        mTenantList == null ? "0" : mTenantList.size() + "");
        mTxtMyTenants.setText(myTenants);
        loginPrefs.currentCompanyCount().put(mTenantList == null ? 0 : mTenantList.size());
    }
    
    @AfterViews
    void afterViews() {
        Log.v("jpg", "afterViews()");
        // Falls back to the default title when no title extra was passed.
        initTitle(isNotNil(title)?title:"切换企业");
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Fills the views now when the list arrived as an extra, since that case skipped the fetch
        // that would otherwise do it.
        if (readyToSetView) {
            readyToSetViews();
        }
    }

    @ItemClick(android.R.id.list)
    void onItemClick(int position) {
        loginToCompany(mTenantList.get(position).id);
        mCurrentPos = position;
    }
    
    @Override
    public void finish() {
    	// Every way of leaving, including enterMainActivity, plays this slide animation.
    	super.finish();
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right); 
    }
}
