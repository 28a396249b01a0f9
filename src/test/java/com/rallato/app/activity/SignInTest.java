/*
 * Attendance actions start from an H5 page whose "external" bridge methods are called directly.
 * loginAt logs in, grants location permissions, enables GPS and sets the same last known fix on
 * the GPS and network providers. openPage then opens the discovery page. The tests drive
 * SignInActivity, the map screen or the location callback, and wait on alerts by message prefix or
 * on javascript: URLs loaded back into the page. tearDown stops the server after each test.
 */
package com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.app.AppRun;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalTime;
import java.util.HashMap;

/** Sign in / out, field report and sign result, the map pick and the one-shot location, after login with the device location set. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The shift place of the user's organisation (星河科技), and a place 2.8 km from it (西湖). */
    private static final double[] SHIFT = {30.27415, 120.15507}, FAR = {30.2592, 120.13};

    /**
     * Only the server is stopped; unlike the main screen tests, there is no process reset here.
     */
    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    static H5NewActivityBaseV3 openPage() {
        // Opens the discovery page from whatever screen is current, waits until its web view has
        // loaded a URL, and returns it for bridge calls.
        AppRun.current().startActivity(H5NewActivityV3_.intent(AppRun.current()).url(HostPath.getHost() + "/svc/phone/discovery/index").get());
        H5NewActivityBaseV3 h5 = (H5NewActivityBaseV3) AppRun.runUntilScreen("H5NewActivityV3_");
        assertTrue(AppRun.runUntil(() -> shadowOf(h5.webView).getLastLoadedUrl() != null, 5000));
        return h5;
    }

    static H5NewActivityBaseV3.JavaScriptInterface external(H5NewActivityBaseV3 h5) {
        // The object the page sees as window.external; its methods are called directly rather than
        // through JavaScript.
        return (H5NewActivityBaseV3.JavaScriptInterface) shadowOf(h5.webView).getJavascriptInterface("external");
    }

    /** Logs in and puts the device at lat/lng (none when null), GPS on. */
    private static void loginAt(double[] at) {
        AppRun.start();
        AppRun.login("13800000001", "123456");
        // Permissions and the enabled GPS provider are set after login, before placeDevice writes
        // the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        placeDevice(at);
    }

    /** Puts the device at lat/lng (none when null). */
    private static void placeDevice(double[] at) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers get the same fix stamped with the current time. A null at clears both,
        // which is how "no location" is set up.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = null;
            if (at != null) {
                l = new Location(provider);
                l.setLatitude(at[0]);
                l.setLongitude(at[1]);
                l.setTime(System.currentTimeMillis());
            }
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    private static SignInActivity openSignIn(H5NewActivityBaseV3 h5, int signType) {
        // signType goes into the openWin param. These tests use 1 for sign-in, 2 in the prompt
        // test and 3 for the field report.
        external(h5).openWin("{\"id\":\"SignIn\",\"param\":{\"signType\":" + signType + "}}");
        return waitSignIn();
    }

    private static SignInActivity waitSignIn() {
        SignInActivity s = (SignInActivity) AppRun.runUntilScreen("SignInActivity_");
        // Waits up to 5 s until the sign button is clickable; the tests treat that as the screen
        // being ready.
        assertTrue(AppRun.runUntil(() -> s.lltSignInBtn.isClickable(), 5000));
        return s;
    }

    /** Waits for a showing alert whose message starts with the text, and returns it. */
    private static AlertDialog alert(String text) {
        // The one-element array lets the polling lambda hand the matched dialog out.
        AlertDialog[] found = new AlertDialog[1];
        assertTrue(text, AppRun.runUntil(() -> {
            // Every shown dialog is checked, not only the latest, so a matching alert is found
            // even if another dialog opened after it. Polling lasts up to 10 s.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text)) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    private static void confirm(AlertDialog d) {
        // Presses the positive button, then idles 300 ms so its click handler and any follow-up
        // run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
    }

    private static JsonNode callbackArg(H5NewActivityBaseV3 h5, String method) throws Exception {
        // The page callback arrives as a loaded URL "javascript:method('...'" and this waits up to
        // 10 s for it.
        assertTrue(AppRun.runUntil(() -> String.valueOf(shadowOf(h5.webView).getLastLoadedUrl()).startsWith("javascript:" + method + "('"), 10000));
        String js = shadowOf(h5.webView).getLastLoadedUrl();
        // Removes the prefix and the last three characters, then unescapes \' and \\ before
        // parsing. For "javascript:f('{}');", taking off "javascript:f('" and "');" leaves "{}".
        return new ObjectMapper().readTree(js.substring(("javascript:" + method + "('").length(), js.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
    }

    @Test
    public void signInInRangeWithAPhotoSignsAndTheCallerGetsSucceed() throws Exception {
        // At the shift place with external storage mounted, so the photo file can be written.
        loginAt(SHIFT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        H5NewActivityBaseV3 h5 = openPage();
        SignInActivity s = openSignIn(h5, 1);
        assertEquals("立即签到", s.txtBtnSignIn.getText().toString());
        assertEquals(View.VISIBLE, s.lltSignClass.getVisibility());
        // a photo is taken with the camera
        AppRun.click(R.id.imgPhoto);
        AppRun.idle(300);
        // The most recently started intent must be the camera capture request.
        Intent camera = AppRun.startedIntents().get(AppRun.startedIntents().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = s.origFile;
        // Writes a 64x48 JPEG to the activity's origFile, where the camera would have saved the
        // photo, then returns RESULT_OK as the camera would.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppRun.idle(200);
        assertEquals(View.VISIBLE, s.imgDeleteFile.getVisibility());
        // signing uploads it first
        AppRun.click(R.id.lltSignInBtn);
        // After the success alert, control is back on the page, the activity's result carries
        // succeed "true", and the photo file has been deleted.
        confirm(alert("签到成功"));
        assertSame(h5, AppRun.current());
        assertEquals("true", shadowOf(s).getResultIntent().getStringExtra("succeed"));
        assertFalse(photo.exists());
        // the server has the sign-in: the day's status now asks for the sign-out
        BaseRequest br = CacheUtils.getBaseRequest(h5);
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", br.Uid);
        p.put("token", br.Token);
        // Queries the day's attendance status on the yop port with the cached uid and token. After
        // a sign-in, the status asks for the sign-out.
        String json = HttpPost.getInstance().getResponseString(HostPath.getHost() + ":" + HostPath.getYopPort() + "/attendance/phone/record/status", p);
        assertEquals("signOut", new ObjectMapper().readTree(json).get("status").get("data").get("status").asText());
    }

    @Test
    public void outOfRangeAsksAndAServerRefusalIsShown() {
        // 2.8 km from the shift place, signing asks for confirmation and states the deviation in
        // meters.
        loginAt(FAR);
        SignInActivity s = openSignIn(openPage(), 1);
        AppRun.click(R.id.lltSignInBtn);
        AlertDialog d = alert("偏离预设打卡位置");
        assertTrue(String.valueOf(shadowOf(d).getMessage()).matches("偏离预设打卡位置\\d+米，是否打卡？"));
        // A restarted server no longer knows the session. Confirming therefore brings the
        // session-timeout alert and leaves the sign-in screen open.
        AppRun.startServer(); // a new server: the session has ended
        confirm(d);
        confirm(alert("会话超时，请重新登录"));
        assertSame(s, AppRun.current());
    }

    @Test
    public void relocatingIntoRangeSignsWithoutTheRangeQuestion() {
        loginAt(FAR);
        SignInActivity s = openSignIn(openPage(), 1);
        // The device is moved into range and located again, so signing succeeds without the range
        // question.
        placeDevice(SHIFT);
        AppRun.click(R.id.imgReLocation);
        assertTrue(AppRun.runUntil(() -> s.lltSignInBtn.isClickable(), 5000));
        AppRun.click(R.id.lltSignInBtn);
        confirm(alert("签到成功"));
    }

    @Test
    public void fieldReportIsFiled() {
        loginAt(FAR);
        // signType 3 switches to the field report: a different button label and a hidden shift
        // row.
        SignInActivity s = openSignIn(openPage(), 3);
        assertEquals("外勤上报", s.txtBtnSignIn.getText().toString());
        assertEquals(View.GONE, s.lltSignClass.getVisibility());
        s.edtSignDesc.setText("拜访客户");
        AppRun.click(R.id.lltSignInBtn);
        confirm(alert("外勤上报成功"));
        assertEquals("true", shadowOf(s).getResultIntent().getStringExtra("succeed"));
    }

    @Test
    public void signInAtLoginShowsTheResultAndOpensTheApp() {
        loginAt(SHIFT);
        // Sign-in started at login with enterAfterLogin: success leads to the result screen
        // instead of back to a page.
        SignInActivity_.intent(AppRun.current()).signType(1).enterAfterLogin(true).start();
        waitSignIn();
        AppRun.click(R.id.lltSignInBtn);
        confirm(alert("签到成功"));
        Activity r = AppRun.runUntilScreen("SignResultActivity_");
        String tips = ((TextView) r.findViewById(R.id.txtTips2)).getText().toString();
        // The expected text depends on the wall clock. After 09:05 the tips must also carry a
        // late-minutes part, and no-break spaces are turned into plain ones before matching.
        boolean late = LocalTime.now().isAfter(LocalTime.of(9, 5));
        assertTrue(tips, tips.replace('\u00a0', ' ').matches("签到时间\\s+\\d\\d:\\d\\d" + (late ? "，迟到\\s+\\d+\\s+分钟" : "")));
        // Only intents started after the enter button is pressed are counted. There must be
        // exactly one main screen launch, carrying a nextIntent to the attendance homepage.
        int before = AppRun.startedIntents().size();
        AppRun.click(R.id.btn_enter_app);
        AppRun.idle(300);
        Intent next = null;
        int mains = 0;
        for (Intent it : AppRun.startedIntents().subList(before, AppRun.startedIntents().size())) {
            if (it.hasExtra("nextIntent")) {
                next = it.getParcelableExtra("nextIntent");
            }
            if (it.getComponent() != null && it.getComponent().getClassName().endsWith("MainActivityV2_")) {
                mains++;
            }
        }
        assertEquals(1, mains);
        assertNotNull(next);
        assertTrue(next.getStringExtra("url").contains("/attendance/phone/homepage/index?uid="));
    }

    @Test
    public void mapPickReturnsTheChosenPlace() throws Exception {
        loginAt(new double[]{39.9041, 116.3975}); // beside 天安门广场
        H5NewActivityBaseV3 h5 = openPage();
        // The map's POI list must hold more than one entry. Picking index 1 and confirming with
        // btnMore returns that place through the onMap callback with the field name passed in.
        external(h5).openMap("{\"method\":\"onMap\",\"param\":{\"field\":\"place\"}}");
        Activity map = AppRun.runUntilScreen("AMapActivity_");
        ListView list = map.findViewById(R.id.lsvPio);
        assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        list.performItemClick(null, 1, 1);
        ((BaseActivity) map).btnMore.performClick();
        JsonNode arg = callbackArg(h5, "onMap");
        assertEquals("place", arg.get("field").asText());
        assertEquals("天安门广场", arg.get("location").get("name").asText());
        assertEquals(39.903739, arg.get("location").get("lat").asDouble(), 1e-6);
    }

    @Test
    public void anInstalledMockLocationAppBlocksConfirming() {
        loginAt(SHIFT);
        // With this package installed, the map screen shows the mock-location alert. Its confirm
        // button then leaves the map screen open.
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.lerist.fakelocation";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fake);
        external(openPage()).openMap("{\"method\":\"onMap\"}");
        Activity map = AppRun.runUntilScreen("AMapActivity_");
        assertTrue(String.valueOf(shadowOf(alert("检测到您安装了模拟位置应用")).getMessage()).contains("Fake-location"));
        ((BaseActivity) map).btnMore.performClick();
        AppRun.idle(300);
        assertSame(map, AppRun.current());
    }

    @Test
    public void locationGivesThePlaceOrMinusOne() throws Exception {
        loginAt(new double[]{39.9041, 116.3975});
        H5NewActivityBaseV3 h5 = openPage();
        // getLocation answers through the named callback with lat, lon, address and name from the
        // current fix.
        external(h5).getLocation("{\"method\":\"onLocation\"}");
        JsonNode loc = callbackArg(h5, "onLocation").get("location");
        assertEquals(39.9041, loc.get("lat").asDouble(), 1e-6);
        assertEquals(116.3975, loc.get("lon").asDouble(), 1e-6);
        assertEquals("北京市东城区东长安街天安门广场", loc.get("addr").asText());
        assertTrue(loc.has("name"));

        LocationManager lm = (LocationManager) h5.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With both providers cleared, the answer carries -1 for lat and lon.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        external(h5).getLocation("{\"method\":\"onNoLocation\"}");
        loc = callbackArg(h5, "onNoLocation").get("location");
        assertEquals(-1, loc.get("lat").asDouble(), 0);
        assertEquals(-1, loc.get("lon").asDouble(), 0);
    }

    @Test
    public void aShiftThatWantsAPhotoAndTheLocationPrompts() {
        // The first tenant's shift is made to require a photo, and GPS is turned off before
        // sign-in opens.
        AppRun.startServer(data -> ((com.fasterxml.jackson.databind.node.ObjectNode) data.get("tenants").get(0).get("shift")).put("mustPhoto", true));
        loginAt(SHIFT);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        H5NewActivityBaseV3 h5 = openPage();
        SignInActivity s = openSignIn(h5, 1);
        // GPS off: the GPS prompt, whose button opens the location settings
        alert("当前定位精度较低，您可以通过开启WI-FI和GPS提高精度").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.startedIntents().get(AppRun.startedIntents().size() - 1).getAction());
        // no photo taken: signing is refused
        AppRun.click(R.id.lltSignInBtn);
        confirm(alert("请拍摄打卡照片！"));
        assertSame(s, AppRun.current());
        // GPS on, Wi-Fi off: the Wi-Fi hint instead
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The first sign-in screen is finished so that the newly opened one becomes the current
        // screen.
        s.finish();
        openSignIn(h5, 2);
        // With GPS on and Wi-Fi off, the prompt asks only for Wi-Fi.
        alert("当前定位精度较低，您可以通过开启WI-FI提高精度");
    }
}
