/*
 * Lets a user record an attendance sign-in, sign-out or field report, chosen by the signType
 * extra. The map is its own location source. activate starts a high-accuracy location client, and
 * the first successful fix stops it and stores the point and the coordinate string. That fix also
 * starts a background fetch of the user's shift status and a reverse geocode that fills the
 * address text. The status reply supplies the class, time window, allowed radius and photo rules,
 * computes distance and late or early flags, enables the button, and starts a timer that advances
 * the server clock each second. Pressing the button runs the range and early-leave confirmations,
 * the photo rule and an optional photo upload, then posts to the sign or field-report endpoint,
 * whose reply decides the closing dialog.
 */
package com.rallato.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.domain.MyFile;
import com.rallato.app.custom.domain.MyPreview;
import com.rallato.app.custom.model.PictureViewActivity_;
import com.rallato.app.custom.utils.GPSUtils;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.WIFIUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 签到/签退
 */
@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends BaseCameraActivity implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Views injected by AndroidAnnotations from the sign-in layout; they are bound before
     * afterViews runs, so code reached from there on can use them.
     */
    @ViewById LinearLayout lltSignMain, lltSignClass, lltNow, lltSignDesc, lltSignInBtn, lltAMap;
    @ViewById
    RelativeLayout rltMap;
    @ViewById ImageView imgPhoto, imgReLocation, imgDeleteFile, imgBtnSignIn;
    @ViewById TextView txtCount, txtAddress, txtSignClass, txtSignNow, txtBtnSignInTips, txtBtnSignIn;
    @ViewById EditText edtSignDesc;
    @ViewById MapView mMapView;

    /**
     * signType 1, 2 and 3 select sign-in, sign-out and field report, and 0 makes afterViews close
     * the screen at once. enterAfterLogin makes a successful sign open SignResultActivity_ before
     * finishing.
     */
    @Extra int signType;
    @Extra boolean enterAfterLogin;
    @Extra boolean sim;

    /**
     * Taken once from mMapView in init and reused for the camera, the UI settings and the location
     * layer.
     */
    private AMap aMap;
    private UiSettings mUiSettings;

    /**
     * Callback handed over by the map in activate. onLocationChanged forwards fixes only while it
     * is non-null, and deactivate clears it.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate with a high-accuracy option. deactivate stops it, destroys it and
     * sets it back to null.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Bundle mSavedInstanceState;
    /**
     * Point of the latest successful fix. afterGetSignStatus reads it for the distance to the
     * class location, and signOutside sends its longitude and latitude.
     */
    private LatLonPoint myLocPoint;
    private GeocodeSearch geocoderSearch;

    /**
     * locationStatusCode 1 means the fix is within the class radius and 2 means it is outside. The
     * status reply sets it only for sign-in and sign-out, so a field report keeps the starting
     * value 1. locationStatusMsg is the distance message shown in the out-of-range dialog.
     */
    private String locationStatusMsg;
    private int locationStatusCode = 1;
    /**
     * Values gathered from the status reply, the geocoder and the text box, then posted by signIn.
     * belongDate uses the yyyy/MM/dd pattern and coordinate is "longitude,latitude". timeTips,
     * localTips and currentTips hold the late or early tip, the location tip and the combined text
     * now shown under the button.
     */
    private String belongDate, remarks, site, coordinate, status, classId, timeTips, localTips, currentTips;

    /**
     * distance is in whole metres from the fix to the class location. beginDate and endDate are
     * shift bounds in epoch milliseconds, allowTime is a grace period in minutes, and now is the
     * server time that the timer advances.
     */
    private int distance;
    private long beginDate, endDate, allowTime;
    private long now;
    private Timer timer;
    /**
     * Record of the uploaded photo, set by the upload handler. Sign requests add its id, name, url
     * and size only when it is non-null.
     */
    private MyFile photoFile;
    /**
     * mustPhoto and localUnusualSign come from the class. getTimeTips sets workLate and
     * leaveEarly, and rest is true for a class of type "rest". locating stays true while a fix is
     * awaited, so onResume restarts the client.
     */
    private boolean mustPhoto, localUnusualSign;
    private boolean leaveEarly=false, workLate=false, rest=false;
    private boolean locating;

    private static final int SIGN_IN = 1;
    private static final int SIGN_OUT = 2;
    private static final int SIGN_OUTSIDE = 3;
    /**
     * Timer step in milliseconds, added to now on each tick.
     */
    private static final int _1S = 1000;
    /**
     * Request code passed to startActionCamera and matched in onActivityResult to show the taken
     * photo.
     */
    private static final int REQUEST_SIGN = 0X101;
    /**
     * Sent as the interfaceVersion parameter of both the sign and field-report requests.
     */
    private static final String INTERFACE_VERSION = "20161215";

    /**
     * Public request codes, one per sign type, for starting this screen for a result. A success
     * sets RESULT_OK with a "succeed" extra of "true".
     */
    public static final int REQUEST_SIGN_IN = 0X201;
    public static final int REQUEST_SIGN_OUT = 0X202;
    public static final int REQUEST_SIGN_OUTSIDE= 0X203;

    /**
     * Display and belongDate formats. They are used from afterGetSignStatus and from the timer
     * handler, and both run on the main thread.
     */
    private static final SimpleDateFormat YYYY_MM_DD_HH_MI = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy/MM/dd");


    /**
     * An absent signType reads as 0 and ends the screen. The button image is set to two fifths of
     * the screen width, so 1080 px gives 1080 / 5 * 2 = 432 px. mMapView.onCreate must come before
     * init, because init asks the view for its map.
     */
    @AfterViews
    void afterViews(){
        if (signType == 0) {
            finish();
        } else {
            initTitle(signType == SIGN_IN ? "签到" : signType == SIGN_OUT ? "签退" : "外勤上报");
            edtSignDesc.setHint(new StringBuilder("请输入").append(signType == SIGN_IN ? "签到" : signType == SIGN_OUT ? "签退" : "外勤").append("说明").toString());

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgBtnSignIn.getLayoutParams();
            lp.width = getScreenWidth() / 5 * 2;
            imgBtnSignIn.setLayoutParams(lp);
            mMapView.onCreate(mSavedInstanceState);

            init();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes setUpMap run only once, even if init is reached again.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置地图样式 进行定位
     */
    private void setUpMap() {
        // The built-in location and zoom buttons are hidden, and imgReLocation handles relocating.
        // Pan and pinch-zoom gestures stay on.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);//缩放按钮
        mUiSettings.setScrollGesturesEnabled(true);//设置地图是否可以手动滑动
        mUiSettings.setZoomGesturesEnabled(true);//设置地图是否可以手势缩放大小

        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));//设置定位的图标
        myLocationStyle.strokeColor(getResources().getColor(R.color.common_blue_normal));// 设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(100, 65, 185, 245));
        // 设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(1.0f);// 设置定位蓝点精度圆圈的边框宽度的方法。
        // Registering this activity as the location source and then enabling the location layer
        // makes the map call activate, which creates and starts the location client.
        aMap.setMyLocationStyle(myLocationStyle);



        // 设置定位监听
        aMap.setLocationSource(this);
        // 启用定位图层
        aMap.setMyLocationEnabled(true);
    }


    /**
     * The timer is cancelled so no more ticks post to the handler once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Location is restarted only when no fix had arrived yet. A screen that already has its fix
     * keeps it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (locating && mlocationClient != null) {
            mlocationClient.startLocation();
        }
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // onResume restarts location if no fix had arrived before the pause.
        mlocationClient.stopLocation();

    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the map view store its own state in the same bundle.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * Removes the temporary photo described by origUri and origFile once the screen closes, then
     * plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (origUri != null && origFile.exists()) {
            origFile.delete();
            LogUtils.showI("已删除临时打卡照片:" + origFile.getAbsolutePath());
            origFile = null;
            origUri = null;
        }
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Shows the current length over 70, so 12 typed characters show "12/70".
     */
    @TextChange(R.id.edtSignDesc)
    void onEdtSignDescTextChange() {
        txtCount.setText(new StringBuilder(String.valueOf(edtSignDesc.getText().toString().length())).append("/70").toString());
    }

    /**
     * A visible delete icon means a photo is set, so a click opens a preview of the origUri file.
     * Otherwise the camera opens, and its result comes back to onActivityResult under
     * REQUEST_SIGN.
     */
    @Click(R.id.imgPhoto)
    void onImgPhotoClicked(View view) {
        if (imgDeleteFile.isShown()) {
            MyPreview myPreview = new MyPreview();
            myPreview.setType("native");
            myPreview.setDocName("打卡照片预览");
            myPreview.setUrl("file:///" + origUri.getPath());
            PictureViewActivity_.intent(this).myPreview(myPreview).start();
        } else {
            startActionCamera(REQUEST_SIGN);
        }
    }

    /**
     * Clearing origUri makes checkPhoto treat the photo as missing and makes uploadPhoto skip the
     * upload. The placeholder icon is restored and the delete icon hidden.
     */
    @Click(R.id.imgDeleteFile)
    void onImgDeleteFileClicked(View view) {
        if (origFile.exists()) {
            origFile.delete();
            LogUtils.showI("已删除临时打卡照片:" + origFile.getAbsolutePath());
            origFile = null;
            origUri = null;
        }
        imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_photo));
        imgDeleteFile.setVisibility(View.GONE);
    }
    /**
     * Outside the radius (code 2), a class that allows out-of-range signing shows a confirmation
     * with the distance message, and a class that does not blocks signing. Inside the radius, or
     * for a field report, the photo check follows at once.
     */
    @Click(R.id.lltSignInBtn)
    void onLltSignInBtnClicked(View view) {
        // Rest shifts skip the range checks and go straight to the photo check.
        remarks = edtSignDesc.getText().toString().trim();
        if (rest) { //休息随便打
            checkPhoto();
        } else {
            if (locationStatusCode == 2) {
                if (localUnusualSign) { // 在非考勤范围内可以打卡
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("位置异常");
                    builder.setMessage(locationStatusMsg);
                    builder.setCancelable(true);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // 在非考勤范围内可以签退  早退进行二次提示
                            if (signType == 2 && leaveEarly ) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                                builder.setTitle("早退");
                                builder.setMessage("本次打卡将记为早退，是否打卡？");
                                builder.setCancelable(true);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        checkPhoto();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else { //在非考勤范围内可以签到
                                checkPhoto();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else { //位置异常时不允许打卡
                    showAlert("位置异常","该班次，位置异常时不允许打卡！");
                }
            } else { //在打卡范围内
                checkPhoto();
            }
        }
    }
    /**
     * 重新定位
     */
    @Click(R.id.imgReLocation)
    void onImgReLocationClicked(View view) {
        mlocationClient.startLocation();
        locating = true;
        txtBtnSignIn.setText("正在定位");
        lltSignInBtn.setClickable(false);
        imgReLocation.setClickable(false);
        txtBtnSignInTips.setVisibility(View.GONE);

    }
    /**
     * Only a successful return from the camera shows the photo. A cancelled capture leaves the
     * previous photo state in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SIGN:
                    setPhoto();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes the whole file at origPath as ARGB_8888 with a 100 KB temporary buffer, then shows
     * it and reveals the delete icon. Any failure is only printed and leaves the view unchanged.
     */
    private void setPhoto() {
        try {
            InputStream is = new FileInputStream(origPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[100 * 1024];
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            imgPhoto.setImageBitmap(bitmap);
            imgDeleteFile.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only an error code of 0 counts as a fix. It moves the camera to zoom 16.1 and builds
     * coordinate with longitude first, so latitude 30.2 and longitude 120.1 give "120.1,30.2". It
     * stops the client so one fix serves each request, then starts the status fetch and the
     * reverse geocode side by side. On an error the client is not stopped here, so a later fix can
     * still arrive.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (mListener != null && aLocation != null) {
            if (aLocation != null
                    && aLocation.getErrorCode() == 0) {
                LogUtils.showI("定位成功:" + aLocation.getLatitude() + "," + aLocation.getLongitude());
                mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 16.1f));
                myLocPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
                coordinate = new StringBuilder(String.valueOf(myLocPoint.getLongitude())).append(",").append(myLocPoint.getLatitude()).toString();
                //获取位置信息
                mlocationClient.stopLocation();
                locating = false;
                getSignStatus(myLocPoint);
                getAddress(myLocPoint);

            } else {
                txtBtnSignIn.setText("定位失败");
                String errText = "定位失败," + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo();
                LogUtils.showI("AmapErr:" + errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            txtBtnSignIn.setText("正在定位");
            lltSignInBtn.setClickable(false);
            imgReLocation.setClickable(false);
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            locating = true;
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            mlocationClient.startLocation();

        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Releases the client fully. A later activate builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Builds a new GeocodeSearch for each lookup, with a 200 m search radius and the "autonavi"
     * coordinate type. The answer arrives asynchronously in onRegeocodeSearched.
     */
    protected void getAddress(LatLonPoint latLonPoint) {
        geocoderSearch = new GeocodeSearch(this);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.setOnGeocodeSearchListener(this);
        geocoderSearch.getFromLocationAsyn(query);

    }

    /**
     * 1000 is the services success code. On any failure site keeps its previous value, null before
     * the first success, and that value is what the sign requests send.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            RegeocodeAddress addr = result.getRegeocodeAddress();
            site = addr.getFormatAddress();
            txtAddress.setText(site);
        }
    }

    /**
     * Required by the listener interface. Only reverse lookups are started here, so this does
     * nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 获取班次信息
     */
    @Background
    void getSignStatus(LatLonPoint latLonPoint){
        // This call and afterGetSignStatus are UI-thread methods, so each is posted to the main
        // thread from this worker.
        beforeGetSignStatus();
        String json = null;
        String url = new StringBuilder(String.valueOf(HostPath.getHost())).append(":").append(HostPath.getYopPort()).append("/attendance/phone/record/status").toString();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request leaves json null, and afterGetSignStatus then shows the failure and
        // enables relocating.
        afterGetSignStatus(json);
    }

    @UiThread
    void beforeGetSignStatus(){
        txtBtnSignIn.setText("获取班次");
    }


    /**
     * Reads status.succeed and then status.data from the reply. If succeed is false or data or
     * classDTO is missing, no branch runs, the label stays "获取班次" and the button stays disabled.
     */
    @UiThread
    void afterGetSignStatus(String json){
        LogUtils.showI(new StringBuilder("获取打卡状态返回:").append(json).toString());
        if (isNotNil(json)) {
            try {
                JsonNode rootNode = Utils.readTree(json);
                if (rootNode != null) {
                    JsonNode statusNode = rootNode.get("status");
                    if (statusNode != null && statusNode.get("succeed").asBoolean()) {
                        JsonNode dataNode = statusNode.get("data");
                        if (dataNode != null) {
                            status = dataNode.get("status").asText();
                            long belong = dataNode.get("belongDate").asLong();
                            // now is server time in milliseconds. It seeds both the displayed
                            // clock and the late and early checks, and startTimer starts ticking
                            // only the first time.
                            belongDate = YYYY_MM_DD.format(new Date(belong));
                            now = dataNode.get("now").asLong();
                            txtSignNow.setText(YYYY_MM_DD_HH_MI.format(new Date(now)));
                            lltNow.setVisibility(View.VISIBLE);
                            startTimer();
                            JsonNode classNode = dataNode.get("classDTO");
                            if (classNode != null) {
                                classId = classNode.get("id").asText();
                                rest = "rest".equals(classNode.get("type").asText());
                                localUnusualSign = classNode.get("localUnusualSign").asBoolean();
                                mustPhoto = classNode.get("mustPhoto").asBoolean();
                                boolean mobileSign = classNode.get("mobileSign").asBoolean();
                                JsonNode classPropertysNode = classNode.get("classPropertyDTOList");
                                // The class location is the first property of type "location",
                                // with partA as longitude and partB as latitude. Without one, both
                                // stay at -1.
                                double lng = -1, lat = -1;
                                if (classPropertysNode != null && classPropertysNode.size() > 0) {
                                    for (JsonNode classPropertyNode:classPropertysNode) {
                                        if ("location".equals(classPropertyNode.get("type").asText())){
                                            lng = classPropertyNode.get("partA").asDouble();
                                            lat = classPropertyNode.get("partB").asDouble();
                                            LogUtils.showI(new StringBuilder("打卡经纬度:").append(lng).append(",").append(lat).toString());
                                            break;
                                        }
                                    }
                                }
                                String className = classNode.get("name").asText();
                                // Names longer than four characters keep their first four and gain
                                // "...". A rest class shows only the name, with no time range.
                                if (className.length() > 4) {
                                    className =  new StringBuilder(className.substring(0, 4)).append("...").toString();
                                }
                                String signIn = classNode.get("signIn").asText();
                                String signOut = classNode.get("signOut").asText();
                                if ((signType != SIGN_OUTSIDE) &&  isNotNil(new String[]{className, signIn, signOut})) {
                                    lltSignClass.setVisibility(View.VISIBLE);
                                    txtSignClass.setText(new StringBuilder(className).append(rest ? "" : new StringBuilder("(").append(signIn).append(" - ").append(signOut).append(")").toString()).toString());
                                }
                                if (signType != SIGN_OUTSIDE) {
                                    // With mobile signing off, the label changes and the method
                                    // returns before the button is enabled, which also skips the
                                    // GPS and Wi-Fi check.
                                    if (!mobileSign) {
                                        txtBtnSignIn.setText("禁止打卡");
                                        return;
                                    }
                                    beginDate = classNode.get("beginDate").asLong();
                                    endDate = classNode.get("endDate").asLong();
                                    allowTime = classNode.get("allowTime").asLong();
                                    // now, beginDate and allowTime must already be set, because
                                    // getTimeTips reads them and also updates workLate and
                                    // leaveEarly.
                                    timeTips = getTimeTips();
                                    // Straight-line distance in metres, truncated to an int. 312.8
                                    // m becomes 312.
                                    distance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(myLocPoint.getLatitude(), myLocPoint.getLongitude()));
                                    int ranges = classNode.get("ranges").asInt();
                                    // A distance equal to ranges still counts as in range. Being
                                    // 350 m away with ranges 300 gives "偏离预设打卡位置50米". Each
                                    // reply sets locationStatusCode again from the latest fix.
                                    if (distance > ranges) {
                                        locationStatusCode = 2;
                                        locationStatusMsg = "偏离预设打卡位置" + (distance-ranges) + "米，是否打卡？";
                                        LogUtils.showI("打卡距离:"+distance+"米");
                                        localTips = "位置异常";

                                    } else {
                                        locationStatusCode = 1;
                                        localTips = null;
                                    }
                                }
                                // Enabling the button here is the only step that makes signing
                                // possible after a fix.
                                txtBtnSignIn.setText(signType == SIGN_OUTSIDE ? "外勤上报" : new StringBuilder("立即").append(signType == SIGN_IN ? "签到" : "签退").toString());
                                lltSignInBtn.setClickable(true);
                                imgReLocation.setClickable(true);
                                // Joins the time and location tips, for example "迟到 | 位置异常". They
                                // show only when non-empty and the class is not a rest class.
                                currentTips = getSignTips();
                                if (isNotNil(currentTips) && !rest) {
                                    txtBtnSignInTips.setVisibility(View.VISIBLE);
                                    txtBtnSignInTips.setText(currentTips);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                txtBtnSignIn.setText("获取失败");
                imgReLocation.setClickable(true);
                e.printStackTrace();
            }
        } else {
            txtBtnSignIn.setText("获取失败");
            imgReLocation.setClickable(true);
        }
        // Runs after every reply, failed or not, except when mobile signing is off.
        checkGPSAndWIFI();
    }

    /**
     * Shows at most one prompt. With GPS off, it offers the location settings, whose request code
     * 0 onActivityResult ignores. With only Wi-Fi off, it shows a plain notice.
     */
    private void checkGPSAndWIFI(){
        if (!GPSUtils.getInstance(this).isGPSOpened()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("当前定位精度较低，您可以通过开启WI-FI和GPS提高精度");
            builder.setCancelable(false);
            builder.setPositiveButton("去设置GPS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,0);
                }
            });
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.create().show();
        }else if (!WIFIUtils.getInstance(this).isWifiOpen()) {
            showAlert("温馨提示", "当前定位精度较低，您可以通过开启WI-FI提高精度（仅开启设置即可WI-FI无需连接上）", "我知道了");
        }

    }

    /**
     * 检查打卡照片
     */
    void checkPhoto(){
        // The photo rule applies only to sign-in and sign-out when the class requires one. A field
        // report never needs a photo.
        if (signType != SIGN_OUTSIDE && mustPhoto && origUri == null) {
            showAlert("提示", "请拍摄打卡照片！");
        } else {
            uploadPhoto();
        }
    }

    /**
     * With a photo, the handler must be set before uploadNewPhoto so the result message reaches
     * it. Message 256 carries the uploaded files, the first becomes photoFile, and signing goes
     * on. Message 257 shows a toast and sends no sign request. Without a photo, signing starts at
     * once.
     */
    @UiThread
    void uploadPhoto(){
        if (origUri != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 256: // 照片上传成功
                            List<MyFile> paramList = (List<MyFile>) msg.obj;
                            photoFile = paramList.get(0);
                            doSign();
                            break;
                        case 257: // 照片上传失败
                            showToast("照片上传失败，请重新打卡");
                            break;
                        default:
                            break;
                    }
                }
            };
            setHandler(handler);
            uploadNewPhoto();
        } else {
            doSign();
        }
    }

    /**
     * Any signType other than 1, 2 or 3 sends nothing.
     */
    private void doSign(){
        if (signType == SIGN_IN || signType == SIGN_OUT) {
            signIn();
        } else if (signType == SIGN_OUTSIDE) {
            signOutside();
        }
    }

    /**
     * 签到签退
     */
    @Background
    void signIn(){
        beforeSignIn();
        String json = null;
        String url = new StringBuilder(String.valueOf(HostPath.getHost())).append(":").append(HostPath.getYopPort()).append("/attendance/phone/record/sign").toString();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        paramMap.put("interfaceVersion", INTERFACE_VERSION);
        paramMap.put("status", status);
        paramMap.put("classId", classId);
        paramMap.put("belongDate", belongDate);
        paramMap.put("remarks", remarks);
        paramMap.put("coordinate", coordinate);
        paramMap.put("site", site);
        paramMap.put("distance", String.valueOf(distance));
        if (photoFile != null) {
            paramMap.put("fid", photoFile.getId());
            paramMap.put("fileName", photoFile.getName());
            paramMap.put("fileUrl", photoFile.getUrl());
            paramMap.put("size", String.valueOf(photoFile.getSize()));
        }
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterSign(json);
    }

    @UiThread
    void beforeSignIn(){
        showProgressDialog("请稍侯", "打卡中...");
    }

    /**
     * 外勤上报
     */
    @Background
    void signOutside(){
        beforeSignOutside();
        String json = null;
        String url = new StringBuilder(String.valueOf(HostPath.getHost())).append(":").append(HostPath.getYopPort()).append("/attendance/phone/orbit/createOrbit").toString();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
        paramMap.put("uid", baseRequest.Uid);
        paramMap.put("token", baseRequest.Token);
        paramMap.put("interfaceVersion", INTERFACE_VERSION);
        paramMap.put("longitude", String.valueOf(myLocPoint.getLongitude()));
        paramMap.put("latitude", String.valueOf(myLocPoint.getLatitude()));
        paramMap.put("content", remarks);
        paramMap.put("placeName", site);
        if (photoFile != null) {
            paramMap.put("fid", photoFile.getId());
            paramMap.put("fileName", photoFile.getName());
            paramMap.put("fileUrl", photoFile.getUrl());
            paramMap.put("size", String.valueOf(photoFile.getSize()));
        }
        try {
            json = HttpPost.getInstance().getResponseString(url, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterSign(json);
    }

    @UiThread
    void beforeSignOutside(){
        showProgressDialog("请稍侯", "外勤上报中...");
    }


    /**
     * Unlike the status reply, success here is read from the root "succeed" field. An empty msg
     * falls back to a fixed text for each sign type.
     */
    @UiThread
    void afterSign(String json){
        dismissProgressDialog();
        // A null reply from a failed request dismisses the progress dialog and shows a toast.
        if (isNotNil(json)) {
            JsonNode rootNode = Utils.readTree(json);
            if (rootNode != null) {
                if (rootNode.get("succeed").asBoolean()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    JsonNode msgNode = rootNode.get("msg");
                    String msg = null;
                    if (msgNode != null) {
                        msg = rootNode.get("msg").asText();
                    }
                    if (!isNotNil(msg)) {
                        msg = signType == SIGN_OUTSIDE ? "外勤上报" : "打卡成功";
                    }
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The result goes back on the launching intent with RESULT_OK. Minutes
                            // are whole: beginning at 09:00 and signing at 09:12 gives 720000 /
                            // 60000 = 12, and ending at 18:00 and signing out at 17:45 gives 15.
                            Intent intent = getIntent();
                            intent.putExtra("succeed","true");
                            setResult(Activity.RESULT_OK,intent);
                            // Signed in at login: the result page shows the time and lateness,
                            // then opens the app.
                            if (enterAfterLogin) {
                                SignResultActivity_.intent(SignInActivity.this).signType(signType).signDate(now)
                                        .laterTime(workLate ? String.valueOf((now - beginDate) / 60000) : null)
                                        .earlyTime(leaveEarly ? String.valueOf((endDate - now) / 60000) : null).start();
                            }
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    String msg = rootNode.get("msg") != null ? rootNode.get("msg").asText() : null;
                    if (!isNotNil(msg)) {
                        msg = signType == SIGN_OUTSIDE ? "外勤上报" : "打卡失败";
                    }
                    showAlert("提示", msg);
                }
            }
        } else {
            showToast(signType == SIGN_OUTSIDE ? "外勤上报失败" : "打卡失败");
        }
    }


    /**
     * 启动计时器
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new MyTimerTask(), 0, 1000);
        }
    }


    /**
     * Sign-in is late when now is past beginDate plus allowTime minutes. With a 09:00 start and 5
     * minutes, 09:05:00 is on time and 09:05:01 is late. Sign-out is early when now is before
     * endDate minus the grace. For a field report neither case runs, and the stored timeTips is
     * returned unchanged.
     */
    private String getTimeTips(){
        switch (signType) {
            case SIGN_IN:
                if (now > beginDate + allowTime * 60 * 1000) {
                    workLate = true;
                    timeTips = "迟到";
                } else {
                    workLate = false;
                    timeTips = "";
                }
                break;
            case SIGN_OUT:
                if (now < endDate - allowTime * 60 * 1000) {
                    leaveEarly = true;
                    timeTips = "早退";
                } else {
                    leaveEarly = false;
                    timeTips = "";
                }
                break;
        }
        return timeTips;
    }

    /**
     * Adds the " | " separator only when both parts are non-empty, so a lone location tip shows as
     * "位置异常".
     */
    private String getSignTips(){
        StringBuilder sbTips = new StringBuilder();
        if (isNotNil(timeTips)) {
            sbTips.append(timeTips);
        }
        if (isNotNil(localTips)) {
            if (isNotNil(sbTips.toString())) {
                sbTips.append(" | ");
            }
            sbTips.append(localTips);
        }
        return sbTips.toString();
    }

    /**
     * 每秒推进当前时间并刷新时间及异常提示
     */
    class MyTimerTask extends TimerTask {

        final Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                now += _1S;
                txtSignNow.setText(YYYY_MM_DD_HH_MI.format(new Date(now)));
                if (signType != SIGN_OUTSIDE) {
                    timeTips = getTimeTips();
                    String signTips = getSignTips();
                    // The label changes only when the new tip is non-empty and differs from the
                    // previous one. A tip that turns empty leaves the old text on screen.
                    if (currentTips != null && isNotNil(signTips) && !currentTips.equals(signTips)) {
                        txtBtnSignInTips.setText(signTips);
                        txtBtnSignInTips.setVisibility(isNotNil(signTips) ? View.VISIBLE : View.GONE);
                        currentTips = signTips;
                        LogUtils.showI("异常提示发生变化，已设为："+signTips);
                    }
                }
            }
        };

        @Override
        public void run() {
            // The clock starts from the server's "now" and advances 1000 ms per tick, so the late
            // and early checks follow server time, not the device clock. After 90 ticks it is 90
            // 000 ms past the fetched value. The increment runs in timerHandler on the main thread.
            timerHandler.sendEmptyMessage(0);
        }
    }


}
