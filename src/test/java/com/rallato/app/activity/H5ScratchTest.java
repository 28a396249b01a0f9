package com.rallato.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallato.app.AppRun;
import com.rallato.app.conf.option.HostPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// scratch: every other bridge call once, printing what it gives (deleted before the report)
@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    private static void p(String what, H5NewActivityBaseV3 h5) {
        System.out.println("SCRATCH " + what + " -> js=" + shadowOf(h5.webView).getLastLoadedUrl() + " | current="
                + AppRun.current().getClass().getSimpleName() + " | toast=" + AppRun.lastToast()
                + " | started=" + (AppRun.startedIntents().isEmpty() ? null : AppRun.startedIntents().get(AppRun.startedIntents().size() - 1)));
    }

    @Test
    public void all() throws Exception {
        AppRun.start();
        AppRun.login("13800000001", "123456");
        String url = HostPath.getHost() + "/svc/phone/discovery/index";
        AppRun.current().startActivity(H5NewActivityV3_.intent(AppRun.current()).url(url).get());
        H5NewActivityBaseV3 h5 = (H5NewActivityBaseV3) AppRun.runUntilScreen("H5NewActivityV3_");
        AppRun.runUntil(() -> shadowOf(h5.webView).getLastLoadedUrl() != null, 5000);
        H5NewActivityBaseV3.JavaScriptInterface x = (H5NewActivityBaseV3.JavaScriptInterface) shadowOf(h5.webView).getJavascriptInterface("external");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File img = new java.io.File(h5.getCacheDir(), "photo.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(img)) { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o); }
        x.uploadPicture("{\"items\":[\"camera\",\"photo\"],\"method\":\"onPics\",\"param\":{\"appCode\":\"oa\"}}");
        AppRun.idle(300);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.rallato.app.R.id.lltPhoto).performClick();
        AppRun.idle(300);
        p("uploadPicture photo", h5);
        android.app.Activity pick = AppRun.current();
        java.util.ArrayList<io.jchat.android.model.PhotoInfo> photos = new java.util.ArrayList<>();
        photos.add(new io.jchat.android.model.PhotoInfo(img.getAbsolutePath()));
        pick.setResult(android.app.Activity.RESULT_OK, io.jchat.android.model.PickerContract.putPhotos(new Intent().putExtra("from_local", true), photos));
        pick.finish();
        AppRun.runUntil(() -> String.valueOf(shadowOf(h5.webView).getLastLoadedUrl()).startsWith("javascript:onPics"), 10000);
        p("gallery upload", h5);
        x.uploadHeadImage("{\"items\":[\"photo\"],\"method\":\"onHead\",\"param\":{}}");
        AppRun.idle(300);
        android.widget.PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView lv = pw.getContentView().findViewById(com.rallato.app.R.id.lsvSelect);
        System.out.println("SCRATCH list count " + lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        AppRun.idle(300);
        p("uploadHeadImage photo click", h5);
        x.callPicker("{\"type\":\"pkd\",\"hint\":\"日期\",\"value\":\"2024-05-01\",\"text\":\"确定\",\"callback\":{\"method\":\"onPick\",\"param\":{}}}");
        AppRun.idle(300);
        pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(com.rallato.app.R.id.img_popup_picker_ensure).performClick();
        AppRun.idle(300);
        p("callPicker", h5);
        x.h5Debug("line one");
        AppRun.idle(300);
        x.clearCaches();
        AppRun.idle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(1000);
        p("clearCaches", h5);
        x.afterNavBack("after()");
        AppRun.idle(300);
        p("afterNavBack", h5);
    }
}
