/*
 * An activity in which the user types a value and sends it back to its caller. Tapping the
 * header's more button trims the text, turns newlines into "<br>", and finishes with RESULT_OK and
 * the text under the extra "value". The wifiInfo extra fills a list in which each row shows a map
 * value and holds its lowercased key. Tapping the title shows or hides that list, but only when
 * OOUtils.im() is true and OOUtils.hot() is positive, and picking a row copies its stored key into
 * the input.
 */
package com.rallato.app.custom.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.model.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input_o)
public class OOInput extends BaseActivity {
	
	@ViewById
	ListView lsvSettings;
	@ViewById
	EditText edtInput;
	@Extra
	HashMap<String, String> wifiInfo;
	
	/**
	 * Stays null unless initSettings finds a non-empty wifiInfo; item clicks index into it in the
	 * same order as the adapter.
	 */
	List<Setting> settingList = null;
	SettingsAdapter settingAdapter = null;
	
	@AfterViews
	void afterViews() {
		initTitle("Debug Mode");
		
		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText("OjbK");
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming before the replacement removes leading and trailing newlines instead of
				// turning them into "<br>".
				String returnValue = edtInput.getText().toString().trim().replace("\n", "<br>");
				Intent intent = new Intent();
				intent.putExtra("value", returnValue);
				setResult(Activity.RESULT_OK, intent);
				OOInput.this.finish();
			}
		});
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks fall back to false and 0 when their reflective calls fail, so the
				// list then cannot be toggled.
				if (OOUtils.im() && OOUtils.hot() > 0)
					lsvSettings.setVisibility(lsvSettings.isShown() ? View.GONE : View.VISIBLE);
			}
		});
		
		initSettings();
	}
	
	private void initSettings() {
		// A missing or empty extra leaves the list without an adapter and settingList null.
		if (wifiInfo == null || wifiInfo.size() <= 0) return;
		settingList = new ArrayList<Setting>();
		
		Iterator<Map.Entry<String, String>> it = wifiInfo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// Keys are lowercased with the default locale before being stored as the row value.
			String mac  = entry.getKey().toLowerCase(Locale.getDefault());
			String name = entry.getValue();
			Setting setting = new Setting(0);
			setting.name  = name;
			setting.value = mac;
			setting.icon  = R.drawable.ic_sign_wifi;
			settingList.add(setting);
		}
		settingAdapter = new SettingsAdapter(this, settingList);
		lsvSettings.setAdapter(settingAdapter);
		CommonMethod.getTotalHeightofListView(lsvSettings);
	}
	
	@ItemClick(R.id.lsvSettings)
	void onLsvSettingsItemClick(int position) {
		// The row's stored key, not its displayed name, goes into the input, and the cursor is
		// then moved to the end of the text.
		edtInput.setText(settingList.get(position).value);
		Editable etext = edtInput.getText();
		Selection.setSelection(etext, etext.length());
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition is set right after finish() so that it applies to this activity's exit.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		showSoftInput(edtInput, false);
	}
	
}
