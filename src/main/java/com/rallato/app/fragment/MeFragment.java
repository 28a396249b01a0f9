/*
 * Shows the profile tab as a list with a member header, two menu rows and a footer with a logout
 * button. afterViews builds the header and footer and attaches the adapter, and onResume rebinds
 * the header to the member and refreshes the first row's label from the stored company name. Taps
 * route to the user info screen, tenant switching, the about screen or logout, which clears
 * auto-login and asks the application to log in again.
 */
package com.rallato.app.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.AboutActivity_;
import com.rallato.app.activity.ChangeMyTenantActivity_;
import com.rallato.app.activity.UserInfoActivity_;
import com.rallato.app.adapter.MeAdapter;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.view.MeItemFooterView;
import com.rallato.app.view.MeItemFooterView_;
import com.rallato.app.view.MeItemHeaderView;
import com.rallato.app.view.MeItemHeaderView_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_me_2)
public class MeFragment extends Fragment implements IMainFragment {

	public static final String TAG = "MeFragment";

	@FragmentArg("member")
	Member member;

	@ViewById(android.R.id.list)
	ListView mListView;

	@Bean
	MeAdapter mMeAdapter;

	@Pref
	LoginPrefs_ loginPrefs;

	/**
	 * Created in afterViews, which runs before onResume binds it.
	 */
	MeItemHeaderView mMeItemHeaderView;

	public MeFragment() {
		Log.d(TAG, "MeFragment()");
	}

	@Override
	public void onResume() {
		super.onResume();
		mMeItemHeaderView.bind(member);
		// MeAdapter.ME is a static array, so this label change is seen by every MeAdapter and
		// survives this fragment.
		MeAdapter.ME[0] = loginPrefs.currentCompanyName().get();
		mMeAdapter.notifyDataSetChanged();

	}

	@AfterViews
	void afterViews() {
		Log.d(TAG, "afterViews()");
		mMeItemHeaderView = MeItemHeaderView_.build(getActivity());
		// Header taps reuse onClickUserInfo, passing null because the view is not used.
		mMeItemHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeFragment.this.onClickUserInfo(null);
			}
		});

		MeItemFooterView mMeItemFooterView = MeItemFooterView_.build(getActivity());
		mMeItemFooterView.btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeFragment.this.onClickBtnLogout(null);
			}
		});

		// Header and footer are added before setAdapter, an order older ListView versions require.
		mListView.addHeaderView(mMeItemHeaderView);
		mListView.addFooterView(mMeItemFooterView);
		mListView.setAdapter(mMeAdapter);
	}

	@ItemClick(android.R.id.list)
	void onItemClick(int position) {
		// Subtracting the header count makes 0 the first adapter row; a header tap gives -1 and a
		// footer tap 2, and both fall to default.
		switch (position - mListView.getHeaderViewsCount()) {
		case 0:
			onChangeMyTenant();
			break;

		case 1:
			onClickAbout(null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onTagChanged() {

	}

	@Click(R.id.btnLogout)
	void onClickBtnLogout(View view) {
		// Auto-login is cleared before onReLogin so the next login is not skipped.
		loginPrefs.isAutoLogin().put(false);
		MyApplication.getInstance().onReLogin();
	}

	@Click(R.id.me_info)
	public void onClickUserInfo(View v) {
		UserInfoActivity_.intent(getActivity()).start();
	}

	@Click(R.id.about)
	void onClickAbout(View view) {
		AboutActivity_.intent(this).start();
	}

	void onChangeMyTenant() {
		int currentCompanyCount = loginPrefs.currentCompanyCount().get();
		// Switching is offered only with more than one linked company; a count of 0 or 1 shows a
		// toast instead.
		if (currentCompanyCount > 1) {
			ChangeMyTenantActivity_.intent(this).isJoinActivity(false).start();
		} else {
			Toast.makeText(getActivity(), "您仅关联了该家公司，无法切换", Toast.LENGTH_SHORT).show();
		}
	}
}
