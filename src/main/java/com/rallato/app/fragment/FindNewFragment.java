/*
 * Shows the discovery tab as a settings-style list of three entries separated by blank rows, and
 * checks for app updates. Taps are dispatched by each row's index code rather than its position.
 * The update check runs once at afterViews and again whenever the update row is tapped: a
 * background method builds the request from cached login data and version info, calls the REST
 * proxy, and posts the result to the UI thread. isAutoUpdate keeps the first automatic check
 * quiet, with no progress dialog or result toasts, and later manual checks report their outcome.
 */
package com.rallato.app.fragment;

import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.rallato.app.R;
import com.rallato.app.activity.AppsActivity_;
import com.rallato.app.activity.MainActivityV2;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.model.Setting;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_find_new)
public class FindNewFragment extends BaseFragment implements IMainFragment, RestErrorHandler {

	/**
	 * Row codes matched in onSettingsItemClick; each must be distinct for the switch to pick the
	 * right action.
	 */
	private static final int INDEX_WORK_CIRCLE = 101;

	private static final int INDEX_APP_MARKET = 201;
	private static final int INDEX_BUSINESS_INFO = 202;
	private static final int INDEX_TALENT_MARKET = 203;
	private static final int INDEX_BUSINESS_TRIP = 204;

	private static final int INDEX_SAO_YI_SAO = 301;

	private static final int INDEX_CHECK_UPDATE = 401;

	private static final int INDEX_CARDCASE = 302;

	@ViewById
	ListView lsvSettings;

	@FragmentArg
	String localUserName;

	@DimensionPixelOffsetRes(R.dimen.icon_size_bigger)
	int size;

	private SettingsAdapter settingAdapter;

	private List<Setting> settingList;

	protected static final String TAG = "FindNewFragment";

	/**
	 * The tag and title are fields inherited from BaseFragment.
	 */
	public FindNewFragment() {
		this.fragmentTag = TAG;
		this.fragmentTitle = "发现";
	}

	@AfterViews
	void afterViews() {
		initSettings();
		// Starts the automatic check while isAutoUpdate is still true, so it runs without dialogs.
		checkUpdateDoInBackground();
	}

	private void initSettings() {

		settingList = new ArrayList<Setting>();

		Setting appMarket = new Setting(0);
		appMarket.icon = R.drawable.ic_app_market;
		appMarket.name = "应用市场";
		appMarket.index = INDEX_APP_MARKET;
		appMarket.canSet = true;
		settingList.add(appMarket);

		// blank separator row
		settingList.add(new Setting(-1));

		Setting saoyisao = new Setting(0);
		saoyisao.icon = R.drawable.ic_sao_yi_sao;
		saoyisao.name = "扫一扫";
		saoyisao.index = INDEX_SAO_YI_SAO;
		saoyisao.canSet = true;
		settingList.add(saoyisao);

		settingList.add(new Setting(-1));

		Setting checkUpdate = new Setting(0);
		checkUpdate.icon = R.drawable.ic_check_update;
		checkUpdate.name = "检查更新";
		checkUpdate.index = INDEX_CHECK_UPDATE;
		checkUpdate.canSet = true;
		settingList.add(checkUpdate);

		settingAdapter = new SettingsAdapter(getActivity(), settingList);
		lsvSettings.setAdapter(settingAdapter);
		CommonMethod.getTotalHeightofListView(lsvSettings);

	}

	@ItemClick(R.id.lsvSettings)
	void onSettingsItemClick(int position) {
		// Switching on the row's index code keeps actions correct despite the separator rows
		// shifting positions.
		switch (settingList.get(position).index) {
		case INDEX_WORK_CIRCLE:
			showToast("工作圈");
			break;
		case INDEX_APP_MARKET:
			AppsActivity_.intent(getActivity())
						.localUserName(localUserName)
						.start();
			break;
		case INDEX_BUSINESS_INFO:
			showToast("商机情报");
			break;
		case INDEX_TALENT_MARKET:
			showToast("人才市场");
			break;
		case INDEX_BUSINESS_TRIP:
			showToast("差旅出行");
			break;
		case INDEX_SAO_YI_SAO:
			((MainActivityV2) getActivity()).callCapture();
			break;
		case INDEX_CARDCASE:
			showToast("名片夹");
			break;
		case INDEX_CHECK_UPDATE:
			checkUpdateDoInBackground();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTagChanged() {

	}

	@Background
	void checkUpdateDoInBackground() {
		checkUpdateOnPreExecute();
		BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());

		CheckUpdateRequest request = new CheckUpdateRequest();
		request.BaseRequest = baseRequest;
		request.VersionCode = Utils.getVersionCode(getActivity());
		request.VersionName = Utils.getVersionName(getActivity());
		Log.d(TAG, "checkUpdateDoInBackground() request:" + request);

		Appmsgsrv8094 mIMInterfaceProxy = Appmsgsrv8094Proxy.create();
		mIMInterfaceProxy.setRestErrorHandler(this);
		CheckUpdateResponse response = mIMInterfaceProxy.checkUpdate(request);

		checkUpdateOnPostExecute(response);
	}

	/**
	 * True only until the first result is handled; every path in checkUpdateOnPostExecute sets it
	 * false, so only the startup check is silent.
	 */
	boolean isAutoUpdate = true;

	@UiThread
	void checkUpdateOnPreExecute() {
		// Only manual checks show a progress dialog.
		if (!isAutoUpdate) {
			showProgressDialog("提示", "检查更新");
		}
	}

	@UiThread
	void checkUpdateOnPostExecute(CheckUpdateResponse response) {
		Log.d(TAG, "checkUpdateOnPostExecute() response:" + response);
		// The dialog is dismissed first on every path; it is harmless when the automatic check
		// never showed one.
		dismissProgressDialog();
		if (response == null) {
			isAutoUpdate = false;
			return;
		}

		// A nonzero Ret is treated as failure, reported only for manual checks.
		if (response.BaseResponse.Ret.intValue() != 0) {
			if (!isAutoUpdate) {
				showToast("检查更新失败");
			}
			isAutoUpdate = false;
			return;
		}

		if (response.isUpdate) {
			// An available update is shown in an UpdateDialogFragment carrying the server's
			// message.
			UpdateDialogFragment f = UpdateDialogFragment_.builder().msg(response.Msg).build();
			f.show(getFragmentManager(), "update");
			isAutoUpdate = false;
		} else {
			if (!isAutoUpdate) {
				showToast("您已经是最新版本！");
			}
			isAutoUpdate = false;
		}

	}

	@Override
	@UiThread
	public void onRestClientExceptionThrown(RestClientException e) {
		dismissProgressDialog();
		if (!isAutoUpdate) {
			Toast.makeText(getActivity(), "未连接到网络，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
}
