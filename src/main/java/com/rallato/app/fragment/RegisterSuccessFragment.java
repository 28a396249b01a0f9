/*
 * Shows the company and account just registered and closes the registration flow when login is
 * tapped.
 */
package com.rallato.app.fragment;

import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 注册成功：显示创建的企业与登录账号，返回登录页
 */
@EFragment(R.layout.fragment_register_success)
public class RegisterSuccessFragment extends BaseFragment {
	@ViewById TextView txtCompanyName, txtAccount;

	/**
	 * Sets the inherited tag and title fields.
	 */
	public RegisterSuccessFragment() {
		fragmentTag = "RegisterSuccessFragment";
		fragmentTitle = "注册成功";
	}

	/**
	 * Reads postInfo directly from the arguments; both the Bundle and its postInfo entry must be
	 * present, or this throws.
	 */
	@AfterViews void afterViews() {
		PostInfo postInfo = (PostInfo) getArguments().get("postInfo");
		txtCompanyName.setText("企业“" + postInfo.companyName + "”创建成功");
		txtAccount.setText("登录账号：" + postInfo.emailOrMobile);
	}

	@Click(R.id.btnRegisterLogin) void onLoginClick() {
		// 注册流程结束，回到登录页
		getActivity().finish();
	}
}
