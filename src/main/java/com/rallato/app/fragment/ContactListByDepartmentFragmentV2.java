/*
 * Shows the company's departments and opens a department's contact list when one is tapped.
 * afterViews installs the click handler, then either draws the list straight from departmentMap
 * when it already holds an OrgList or starts a fetch. getDepartments posts to /getOrgList off the
 * main thread and hands the parsed reply to afterGetDepartments. That method checks
 * BaseResponse.Ret, merges a successful reply into departmentMap and redraws, so departmentMap is
 * the state the fetch and showDepartments share.
 */
package com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.ContactSelectActivityV2;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 按部门查看：列出公司的部门（/getOrgList），点部门打开该部门的联系人列表（ContactListFragmentV2IV，orgid）。
 * departmentMap保存部门列表的返回，再次打开时直接使用。
 */
@EFragment(R.layout.fragment_contact_group_list)
public class ContactListByDepartmentFragmentV2 extends BaseFragment {

    protected static final String TAG = "ContactListByDepartmentFragmentV2";

    @ViewById
    ListView lsvGroup;

    @ViewById
    TextView txtNoData;

    @FragmentArg
    boolean isSelectMode;

    /**
     * Holds the parsed /getOrgList reply; its OrgList entry decides whether a fetch is needed and
     * is what showDepartments renders.
     */
    @FragmentArg
    HashMap<String, Object> departmentMap;

    public ContactListByDepartmentFragmentV2() {
        fragmentTag = TAG;
    }

    @AfterViews
    void afterViews() {
        // A null argument becomes an empty map, so the containsKey and putAll calls below do not
        // hit null.
        if (departmentMap == null) {
            departmentMap = new HashMap<String, Object>();
        }
        lsvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is one of the OrgList maps; String.valueOf turns a missing orgid or
                // name into the text "null".
                Map<String, Object> org = (Map<String, Object>) parent.getItemAtPosition(position);
                ContactListFragmentV2IV fragment = ContactListFragmentV2IV_.builder()
                        .orgid(String.valueOf(org.get("orgid"))).isSelectMode(isSelectMode).build();
                fragment.setFragmentTitle(String.valueOf(org.get("name")));
                // 发起聊天时部门列表与按姓名列表共用已选成员
                if (getActivity() instanceof ContactSelectActivityV2) {
                    ContactSelectActivityV2 activity = (ContactSelectActivityV2) getActivity();
                    // The child list starts from the activity's current selection and locked
                    // members, and reports check changes back to the activity.
                    fragment.setSelectMembers(activity.getAdapter().getMembers());
                    fragment.setLockMembers(activity.getLockMembers());
                    fragment.setOnMemberCheckedChangedListener(activity);
                    fragment.setOnMembersCheckedChangedListener(activity);
                }
                addFragment(fragment);
            }
        });
        // A map that already holds OrgList skips the network call entirely.
        if (departmentMap.containsKey("OrgList")) {
            showDepartments();
        } else {
            getDepartments();
        }
    }

    @Background(id = "getDepartments")
    void getDepartments() {
        HashMap<String, Object> response = null;
        try {
            GetOrgUserListRequest request = new GetOrgUserListRequest();
            request.BaseRequest = CacheUtils.getBaseRequest(getActivity());
            String json = HttpPost.getInstance().getResponseString(HostPath.getAppHost() + "/getOrgList", Utils.writeValueAsString(request));
            LogUtils.showI(json);
            response = Utils.readValue(json, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetDepartments(response);
    }

    @UiThread
    void afterGetDepartments(HashMap<String, Object> response) {
        // The reply can arrive after the fragment has left its activity; in that case nothing is
        // shown.
        if (getActivity() == null) {
            return;
        }
        // Ret is read from the nested BaseResponse map; a null response yields a null Ret.
        Object ret = response == null ? null : ((Map<String, Object>) response.get("BaseResponse")).get("Ret");
        if (ret == null) {
            showToast("获取部门失败");
        } else if (((Number) ret).intValue() != 0) {
            // A Ret of 65533 is handled as an expired session: the user is told, and a re-login is
            // started.
            if (((Number) ret).intValue() == 65533) {
                showToast("会话超时，请重新登录");
                MyApplication.getInstance().onReLogin();
            } else {
                showToast("获取部门失败");
            }
        } else {
            // The reply's keys are merged into departmentMap, so a later afterViews on the same
            // map finds OrgList and skips the fetch.
            departmentMap.putAll(response);
        }
        // This also runs on failure, so the no-data text is shown when the map has no OrgList.
        showDepartments();
    }

    private void showDepartments() {
        List<Map<String, Object>> orgList = (List<Map<String, Object>>) departmentMap.get("OrgList");
        // For example, a missing or empty OrgList shows txtNoData, while three departments hide it
        // and fill three rows.
        txtNoData.setVisibility(orgList == null || orgList.isEmpty() ? View.VISIBLE : View.GONE);
        // When OrgList is null, any earlier adapter is left in place.
        if (orgList != null) {
            lsvGroup.setAdapter(new SimpleAdapter(getActivity(), orgList, R.layout.list_item_contact_group,
                    new String[]{"name", "MemberCount"}, new int[]{R.id.txtName, R.id.txtCount}));
        }
    }
}
