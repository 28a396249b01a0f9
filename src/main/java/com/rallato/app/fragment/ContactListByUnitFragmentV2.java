/*
 * Lists the categories of partner units and opens the contacts of a category when it is tapped.
 * afterViews installs the click handler and starts getCategories every time it runs, with no
 * cached list. The background fetch posts to /getContactCategory and passes the parsed reply to
 * afterGetCategories. That method checks BaseResponse.Ret and either fills the list from
 * CategoryList or shows txtNoData.
 */
package com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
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
 * 单位分类：列出往来单位的分类（/getContactCategory），点分类打开该分类的联系人列表（ContactListFragmentV2IV，categoryId）
 */
@EFragment(R.layout.fragment_contact_group_list)
public class ContactListByUnitFragmentV2 extends BaseFragment {

    protected static final String TAG = "ContactListByUnitFragmentV2";

    @ViewById
    ListView lsvGroup;

    @ViewById
    TextView txtNoData;

    @FragmentArg
    boolean isSelectMode;

    public ContactListByUnitFragmentV2() {
        fragmentTag = TAG;
    }

    @AfterViews
    void afterViews() {
        lsvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is one of the CategoryList maps; categoryId and name become the
                // child's argument and title, and a missing key turns into "null".
                Map<String, Object> category = (Map<String, Object>) parent.getItemAtPosition(position);
                ContactListFragmentV2IV fragment = ContactListFragmentV2IV_.builder()
                        .categoryId(String.valueOf(category.get("categoryId"))).isSelectMode(isSelectMode).build();
                fragment.setFragmentTitle(String.valueOf(category.get("name")));
                // No selected or locked members are handed to the child here.
                addFragment(fragment);
            }
        });
        getCategories();
    }

    @Background(id = "getCategories")
    void getCategories() {
        HashMap<String, Object> response = null;
        try {
            GetOrgUserListRequest request = new GetOrgUserListRequest();
            request.BaseRequest = CacheUtils.getBaseRequest(getActivity());
            String json = HttpPost.getInstance().getResponseString(HostPath.getAppHost() + "/getContactCategory", Utils.writeValueAsString(request));
            LogUtils.showI(json);
            response = Utils.readValue(json, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetCategories(response);
    }

    @UiThread
    void afterGetCategories(HashMap<String, Object> response) {
        // All UI work is skipped when the fragment is no longer attached.
        if (getActivity() == null) {
            return;
        }
        Object ret = response == null ? null : ((Map<String, Object>) response.get("BaseResponse")).get("Ret");
        // This stays null on every failure path, and that null drives the empty view below.
        List<Map<String, Object>> categoryList = null;
        if (ret == null) {
            showToast("获取单位分类失败");
        } else if (((Number) ret).intValue() != 0) {
            // A Ret of 65533 is treated as a session timeout: a toast is shown, then a re-login
            // starts.
            if (((Number) ret).intValue() == 65533) {
                showToast("会话超时，请重新登录");
                MyApplication.getInstance().onReLogin();
            } else {
                showToast("获取单位分类失败");
            }
        } else {
            // CategoryList is read only when Ret is 0; a reply without it is also shown as no
            // data.
            categoryList = (List<Map<String, Object>>) response.get("CategoryList");
        }
        // For example, Ret 0 with two categories hides txtNoData and shows two rows, while Ret 1
        // shows txtNoData.
        txtNoData.setVisibility(categoryList == null || categoryList.isEmpty() ? View.VISIBLE : View.GONE);
        // On failure the existing adapter is kept, so an earlier list stays on screen.
        if (categoryList != null) {
            lsvGroup.setAdapter(new SimpleAdapter(getActivity(), categoryList, R.layout.list_item_contact_group,
                    new String[]{"name", "MemberCount"}, new int[]{R.id.txtName, R.id.txtCount}));
        }
    }
}
