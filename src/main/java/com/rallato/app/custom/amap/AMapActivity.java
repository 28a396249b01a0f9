/*
 * Shows a 2D AMap map in one of two modes, picked by whether a callback extra was passed. In pick
 * mode the map is locked, the device is located once, and that point is reverse-geocoded. The
 * current position and nearby points of interest are then listed so the user can choose one and
 * return it as the activity result. In view mode a pin is placed at the given lat/lng, and the
 * camera is framed around both it and the device. Each resume also builds a package blacklist in
 * the background and checks it on the UI thread, which either raises a blocking dialog or unlocks
 * the confirm button.
 */
package com.rallato.app.custom.amap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.domain.CallBack;
import com.rallato.app.custom.domain.MyLocation;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.MockLocationUtils;
import com.rallato.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_amap)
public class AMapActivity extends BaseActivity implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
	@ViewById
	MapView mMapView;
	@ViewById
	LinearLayout lltPio;
	@ViewById
	TextView txtAddress;
	@ViewById
	LinearLayout lltAddress;
	@ViewById
	ListView lsvPio;
	private AMap aMap;
	/**
	 * Kept because the map view's onCreate is only called later, in afterViews, once the views are
	 * injected.
	 */
	private Bundle mSavedInstanceState;
	private UiSettings mUiSettings;
	/**
	 * At most one pin is on the map; addPinMarkerToMap removes this one before adding its
	 * replacement.
	 */
	private Marker pinMarker = null;
	private GeocodeSearch geocoderSearch;
	private List<PoiItem> poiItems;
	private List<AmapPoi> amapPois;
	private AmapPoiAdapter adapter;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Set from the first successful fix; while it is null, onResume restarts location updates.
	 */
	private LatLonPoint myLocPoint;
	/**
	 * The selection handed back to the caller; onRegeocodeSearched creates it and list clicks
	 * overwrite its fields.
	 */
	private MyLocation myLocation;
	private boolean isLocationMode;
	/**
	 * Index of the checked row in amapPois; it starts at 0 because the current-location row is
	 * checked first.
	 */
	private int selectIndex = 0;
	private AlertDialog mockLocationDialog = null;
	/**
	 * Starts true so the confirm button does nothing until checkMockLocation finds no listed app;
	 * it stays true if one is found.
	 */
	private boolean isMockLocation = true;
	@Extra
	CallBack callback;

	@Extra
	String addr;

	@Extra
	double lat;

	@Extra
	double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		isLocationMode = (callback != null);
	}

	@AfterViews
	void afterViews() {
		if (isLocationMode) {
			initTitle("地图定位");
			txtMore.setVisibility(View.VISIBLE);
			txtMore.setText("确定");
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns the launching intent with the callback and the chosen location
					// added, so the caller gets back what it passed plus the result.
					if (!isMockLocation) {
						Intent intent = getIntent();
						intent.putExtra("callback", callback);
						intent.putExtra("location", myLocation);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

			});
		}
		else {
			initTitle("查看地图");
		}

		lltPio.setVisibility(isLocationMode ? View.VISIBLE : View.GONE);

		// The map view must receive onCreate with the saved state before init calls getMap on it.
		mMapView.onCreate(mSavedInstanceState);
		init();
	}

	private void init() {
		// Guard so the map, its style and its location source are set up only once.
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}

	}

	private void setUpMap() {
		mUiSettings = aMap.getUiSettings();
		//设置默认定位按钮是否显示
		mUiSettings.setMyLocationButtonEnabled(true);
		//设置地图可否拖动
		mUiSettings.setScrollGesturesEnabled(!isLocationMode);
		//设置地图可否缩放
		mUiSettings.setZoomGesturesEnabled(!isLocationMode);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.common_blue_normal));
		//自定义精度范围的圆形填充颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 65, 185, 245));
		// 设置圆形的边框粗细
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);

		// Registering this activity as location source and then enabling the my-location layer
		// makes the map call activate, which creates and starts the location client.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Restarts only while there is no fix yet; after the first fix, location stays stopped.
		if (myLocPoint == null && mlocationClient != null) {
			mlocationClient.startLocation();
		}
		// Runs on every resume, so uninstalling a listed app and returning can clear the block.
		getMockLocationAppMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		mlocationClient.stopLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Acts only while the map holds a listener, which is between activate and deactivate.
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				LogUtils.showI("定位成功-" + aLocation.getLatitude() + "," + aLocation.getLongitude());
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				myLocPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
				// Location is one-shot: the client stops after the first good fix.
				mlocationClient.stopLocation();
				if (isLocationMode) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
					getAddress(myLocPoint);
				}
				else {
					addPinMarkerToMap(new LatLng(lat, lng));
					// The bounds come from the per-axis min and max of the target and the device.
					// Example: target (31.2, 121.5) and device (31.3, 121.4) give a southwest
					// corner of (31.2, 121.4) and a northeast corner of (31.3, 121.5), with 1 px
					// padding.
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(Math.min(lat, myLocPoint.getLatitude()), Math.min(lng, myLocPoint.getLongitude())), new LatLng(Math.max(lat, myLocPoint.getLatitude()), Math.max(lng, myLocPoint.getLongitude()))), 1));
				}
			}
			else {
				// Failed fixes are only logged; the client keeps running, so a later callback can
				// still succeed.
				String errText = "定位失败," + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo();
				LogUtils.showI("AmapErr:" + errText);
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once; later activations only replace the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);//设置定位监听
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();// 开始定位
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Cleared so the next activate builds a fresh client.
		mlocationClient = null;
	}

	private void showList() {
		// A null or empty list leaves the list view and its click handling untouched.
		if (amapPois != null && amapPois.size() > 0) {
			adapter = new AmapPoiAdapter(this, amapPois);
			lsvPio.setAdapter(adapter);
			lsvPio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
					// The row at selectIndex is unchecked and the tapped row is checked. Its
					// position, name and address are copied into myLocation, and the pin moves to
					// it.
					adapter.getItem(selectIndex).setChecked(false);
					AmapPoi selectPoi = adapter.getItem(position);
					selectPoi.setChecked(true);
					myLocation.setLon(selectPoi.getLatlon().getLongitude());
					myLocation.setLat(selectPoi.getLatlon().getLatitude());
					myLocation.setName(selectPoi.getName());
					myLocation.setAddr(selectPoi.getAddr());

					selectIndex = position;

					adapter.notifyDataSetChanged();
					addPinMarkerToMap(new LatLng(myLocation.getLat(), myLocation.getLon()));
				}
			});
		}
	}

	private void addPinMarkerToMap(LatLng latLng) {
		// The old pin is removed first so that only the latest selection shows.
		if (pinMarker != null) {
			pinMarker.remove();
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_local_pin));

		// The title and address snippet are only shown in view mode.
		if (!isLocationMode) {
			markerOption.title("活动地点");
			if (isNotNil(addr)) {
				markerOption.snippet(addr);
			}
		}

		pinMarker = aMap.addMarker(markerOption);
	}

	protected void getAddress(LatLonPoint latLonPoint) {
		geocoderSearch = new GeocodeSearch(this);
		// Searches within 200 m of the point, using AMap coordinates; the result arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 1000 with a formatted address builds a list; any other result leaves the
		// previous list and pin in place.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress addr = result.getRegeocodeAddress();
				amapPois = new ArrayList<AmapPoi>();
				// Row 0 is always the device point with its formatted address, and the adapter
				// styles it specially; nearby points of interest follow in the order returned.
				AmapPoi localPoi = new AmapPoi(myLocPoint, "当前位置", addr.getFormatAddress());
				amapPois.add(localPoi);

				myLocation = new MyLocation();
				myLocation.setLon(localPoi.getLatlon().getLongitude());
				myLocation.setLat(localPoi.getLatlon().getLatitude());
				myLocation.setName(localPoi.getName());
				myLocation.setAddr(localPoi.getAddr());

				poiItems = addr.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					for (PoiItem poiItem : poiItems) {
						AmapPoi amapPoi = new AmapPoi(poiItem.getLatLonPoint(), poiItem.getTitle(), poiItem.getSnippet());
						amapPois.add(amapPoi);
					}
				}

				// Checking row 0 matches the default selectIndex of 0 and the initial contents of
				// myLocation.
				amapPois.get(0).setChecked(true);
				showList();
				addPinMarkerToMap(new LatLng(myLocation.getLat(), myLocation.getLon()));
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Background
	void getMockLocationAppMap() {
		// Stays null unless a blacklist node is parsed; null or empty falls back to the default
		// map below.
		HashMap<String, String> checkAppMap = null;
		try {
			String url = HostPath.getAppHost() + "/???";
			HashMap<String, String> paramMap = new HashMap<String, String>();
			HttpPost.getInstance().getResponseString(url, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = "{\"appBlackList\":[{\"id\":\"26904104789870044\",\"appPackage\":\"com.lerist.fakelocation\",\"appName\":\"Fake-location\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870045\",\"appPackage\":\"top.a1024bytes.mockloc.ca.pro\",\"appName\":\"天下任我行\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870046\",\"appPackage\":\"com.qgwapp.shadowside\",\"appName\":\"天下任我行免ROOT版\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870047\",\"appPackage\":\"net.superal\",\"appName\":\"超级神行者\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870048\",\"appPackage\":\"net.anylocation\",\"appName\":\"神行者\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870049\",\"appPackage\":\"com.deniu.daniu\",\"appName\":\"Daniu大牛\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870050\",\"appPackage\":\"com.deniu.multi\",\"appName\":\"大牛助手\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870051\",\"appPackage\":\"com.txy.anywhere\",\"appName\":\"天下游\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870052\",\"appPackage\":\"de.robv.android.xposed.installer\",\"appName\":\"Xposed\",\"status\":\"1\",\"type\":\"1\"},{\"id\":\"26904104789870053\",\"appPackage\":\"github.tornaco.xposedmoduletest\",\"appName\":\"github.tornaco.xposedmoduletest\",\"status\":\"1\",\"type\":\"1\"}]}";

		if (isNotNil(response)) {
			try {
				JsonNode resJson = Utils.readTree(response);
				JsonNode appBlackListNode = resJson.get("appBlackList");
				if (appBlackListNode != null) {
					checkAppMap = new HashMap<String, String>();
				}
				for (JsonNode appInfoNode : appBlackListNode) {
					// Only entries whose status is "1" are kept. Each is keyed by package name,
					// with the app name as value.
					if ("1".equals(appInfoNode.get("status").asText())) {
						checkAppMap.put(appInfoNode.get("appPackage").asText(), appInfoNode.get("appName").asText());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (checkAppMap == null || checkAppMap.size() == 0) {
			checkAppMap = MockLocationUtils.getInstance(this).getDefaultCheckAppMap();
		}
		else {
			LogUtils.showI("获取到服务端appBlackList");
			LogUtils.showMap(checkAppMap);
			// A parsed, non-empty list is cached under "appBlackList"; the default map is not
			// cached.
			ACache.get(this).put("appBlackList", checkAppMap);
		}

		// Called on a background thread; @UiThread runs the check and any dialog on the main
		// thread.
		checkMockLocation(checkAppMap);
	}

	@UiThread
	void checkMockLocation(HashMap<String, String> checkAppMap) {
		// A non-empty result means one of the map's packages is installed, and it is used both for
		// the dialog text and for the settings intent.
		String mlPkgName = MockLocationUtils.getInstance(this).getInstalledMockLocationPkgName(checkAppMap);
		if (isNotNil(mlPkgName)) {
			String mlAppName = MockLocationUtils.getInstance(this).getMockLocationAppName(mlPkgName);
			LogUtils.showI("检测到模拟位置软件===" + mlAppName + "(" + mlPkgName + ")");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("检测到您安装了模拟位置应用，请先卸载！\n\n应用名称：" + mlAppName + "\n\n如卸载应用后仍弹出该提示，请尝试重新启动有谱Work");
			// Not cancelable, so the user must either open the app settings or close this screen.
			builder.setCancelable(false);
			builder.setPositiveButton("前往卸载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent localIntent = new Intent();
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// API 9 and up open the system app-details screen for the package URI; older
					// versions launch the settings app's InstalledAppDetails with the package as
					// an extra.
					if (Build.VERSION.SDK_INT >= 9) {
						localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						localIntent.setData(Uri.fromParts("package", mlPkgName, null));
					}
					else if (Build.VERSION.SDK_INT <= 8) {
						localIntent.setAction(Intent.ACTION_VIEW);
						localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						localIntent.putExtra("com.android.settings.ApplicationPkgName", mlPkgName);
					}
					startActivity(localIntent);
				}
			});
			builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Dismissing finishes the activity, so no location can be confirmed while the
					// app is installed.
					finish();
				}
			});
			mockLocationDialog = builder.create();
			mockLocationDialog.show();
		}
		else {
			LogUtils.showI("未检测到模拟位置软件");
			// This is the only place that unlocks the confirm button.
			isMockLocation = false;
		}
	}

}
