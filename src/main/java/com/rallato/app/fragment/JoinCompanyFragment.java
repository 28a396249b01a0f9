/*
 * Lets the user create a company. It takes a PostInfo from the fragment arguments, collects a
 * company name and an industry, writes both into that PostInfo, submits the registration and then
 * opens the success screen with the same PostInfo. Industries are fetched from the server on the
 * first tap and cached as an ordered list of display names plus a map from each name back to its
 * server key. Each network call posts its result to a Handler callback. A callback stops without
 * advancing when Response.getResponse yields null. A second chain checks the company code and then
 * the email, and either check can also lead to next().
 */
package com.rallato.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 创建和加入团队
 */

@EFragment(R.layout.fragment_join_company) public class JoinCompanyFragment extends BaseFragment {
	@ViewById EditText edtCompanyName;
	@ViewById TextView txtCompanyTrade;
	@ViewById LinearLayout lltCreateCompany;
	/**
	 * Request object shared by every step: it is read in afterViews, filled by the form and the
	 * industry picker, and passed on to the success screen.
	 */
	private PostInfo postInfo;
	/**
	 * Industry display names in server order; an empty or null list is the signal to fetch.
	 */
	private List<String> tradeList = null;
	/**
	 * Maps each display name back to the server key for it; postInfo.business receives that key.
	 */
	private HashMap<String, String> tradeMap = null;

	public JoinCompanyFragment() {
		fragmentTag = "JoinCompanyFragment";
		fragmentTitle = "创建企业";
	}

	/**
	 * Needs a "postInfo" argument; without arguments getArguments() returns null and this line
	 * throws.
	 */
	@AfterViews void afterViews() {
		// 初始化数据
		postInfo = (PostInfo) getArguments().get("postInfo");
	}

	private void initTest() {
		edtCompanyName.setText("翻滚的小乌龟");
		LogUtils.showI(postInfo.uuid);
	}

	/**
	 * A fetch also happens again if the previous one returned no entries; the picker then opens
	 * from the fetch callback rather than here.
	 */
	@Click(R.id.txtCompanyTrade) void onCompanyTradeClick() {
		// 选择行业
		if (tradeList == null || tradeList.isEmpty()) {
			// Fresh collections are created before the request so that the callback has something
			// to clear and fill.
			tradeList = new ArrayList<String>();
			tradeMap = new HashMap<String, String>();
			getTradeList();
		} else {
			showTradeList();
		}
	}

	/**
	 * Checks the name first and then the industry, and shows only the toast for the first missing
	 * value.
	 */
	@Click(R.id.btn_join_company_next) void onJoinCompanyNext() {
		String companyName = getText(edtCompanyName);
		String companyTrade = getText(txtCompanyTrade);
		if (!isNotNil(companyName)) {
			showToast("请输入企业名称");

		} else if (!isNotNil(companyTrade)) {
			showToast("请选择行业");

		} else {
			// Only the name is copied here; business was already set when an industry was picked.
			postInfo.companyName = companyName;

			// 创建企业
			createCompany();
		}
	}

	private void createCompany() {
		doRegister();
	}

	private void joinCompany() {
		checkCompanyCode();
	}

	private void doRegister() {
		// The callback dismisses this dialog before looking at the response, so it closes on
		// failure too.
		showProgressDialog("请稍侯", "正在提交注册信息…");
		Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				dismissProgressDialog();
				HashMap response = Response.getInstance().getResponse(msg, JoinCompanyFragment.this);
				if (response == null) {
					return;
				}
				next();
			}
		};
		Request.getInstance().doRegister(postInfo, handler);
	}

	private void checkMailExist() {
		Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				HashMap response = Response.getInstance().getResponse(msg, JoinCompanyFragment.this);
				if (response == null) {
					return;
				}
				// Advances only when the server's data flag is false; otherwise it shows the
				// server's msg text.
				if ((boolean) response.get("data") == false) {
					next();
				} else {
					showToast(response.get("msg").toString());
				}
			}
		};
		Request.getInstance().ifEmailCodeExist(postInfo.email, handler);
	}

	private void checkCompanyCode() {
		Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				HashMap response = Response.getInstance().getResponse(msg, JoinCompanyFragment.this);
				if (response == null) {
					return;
				}
				// When data is true the chain continues to the email check rather than advancing
				// directly.
				if ((boolean) response.get("data") == true) {
					checkMailExist();
				} else {
					showToast(response.get("msg").toString());
				}
			}
		};
		Request.getInstance().ifCompanyCodeExist(postInfo.companyCode, handler);
	}

	private void getTradeList() {
		Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				HashMap response = Response.getInstance().getResponse(msg, JoinCompanyFragment.this);
				if (response == null) {
					return;
				}
				// Data is read as an insertion-ordered map from key to name, so the list keeps the
				// server's order.
				LinkedHashMap<String, String> linkMap = (LinkedHashMap<String, String>) response.get("data");
				// Clearing first keeps a repeated fetch from duplicating entries.
				tradeMap.clear();
				tradeList.clear();
				Iterator iterator = linkMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
					// The map is inverted: for the entry ("3", "Retail") the map gets "Retail" to
					// "3" and the list gets "Retail". Two industries with the same name keep only
					// the last key in the map.
					tradeMap.put(entry.getValue(), entry.getKey());
					tradeList.add(entry.getValue());
				}
				showTradeList();
			}
		};
		Request.getInstance().getIndustrList(handler);
	}

	private void showTradeList() {
		// The items are an array snapshot of tradeList, so the clicked index points into that same
		// list.
		new AlertDialog.Builder(getActivity()).setTitle("请选择行业").setItems(tradeList.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int point) {
				dialog.dismiss();
				String tradeName = tradeList.get(point);
				// Black text marks the field as chosen.
				txtCompanyTrade.setTextColor(getResources().getColor(R.color.black));
				txtCompanyTrade.setText(tradeName);
				postInfo.business = tradeMap.get(tradeName);
			}
		}).create().show();
	}

	/**
	 * Shared end point of the register chain and the email check; it passes postInfo under the
	 * "postInfo" key.
	 */
	private void next() {
		// 跳转到注册成功页面
		RegisterSuccessFragment fragment = RegisterSuccessFragment_.builder().build();
		Bundle b = new Bundle();
		b.putSerializable("postInfo", postInfo);
		fragment.setArguments(b);
		addFragment(fragment);
	}
}
