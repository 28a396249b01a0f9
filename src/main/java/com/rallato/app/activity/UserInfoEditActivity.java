/*
 * Shows the locally cached member's profile as a list of rows, and writes a new value into a row
 * after the user edits it. A click is dispatched on the row's index. Text fields open an input
 * screen for a result, birthday opens a popup picker, sex opens a two-item dialog, and the avatar
 * row offers gallery or camera, which then leads into the system crop screen. Every edit path ends
 * in callBack, which writes into the row at currentPosition, so the click must set that field
 * before any result comes back. The camera and crop target files are shared through cropUri and
 * origUri, which are saved and restored so a result delivered to a recreated instance still finds
 * the photo.
 */
package com.rallato.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.adapter.SettingsAdapter;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.domain.MyControl;
import com.rallato.app.custom.domain.MyInput;
import com.rallato.app.custom.domain.MyPicker;
import com.rallato.app.custom.model.BasePopupWindow;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.InputActivity_;
import com.rallato.app.custom.model.PopupWindowPicker;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.model.Setting;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.ImageUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

/**
 * 个人信息修改
 */
@EActivity(R.layout.activity_user_info_edit)
public class UserInfoEditActivity extends BaseActivity implements
        BasePopupWindow.IPopupWindowController {

    /** 裁剪输出尺寸 **/
    private static final int CROP = 200;
    /**
     * Portrait directory under the external storage root; both the camera output file and the
     * cropped file are created here.
     */
    private static final String FILE_SAVEPATH =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/RallaTo/Portrait/";
    /**
     * Row indexes: 1xx for the personal group above the divider and 2xx for the contact group
     * below it. onInfosClick switches on these values, not on list positions.
     */
    private static final int INDEX_AVATA = 101;
    private static final int INDEX_NAME = 102;
    private static final int INDEX_BIRTHDAY = 103;
    private static final int INDEX_SEX = 104;

    private static final int INDEX_DEPARTMENT = 201;
    private static final int INDEX_PHONE = 202;
    private static final int INDEX_WECHAT = 203;
    private static final int INDEX_QQ = 204;
    private static final int INDEX_EMAIL = 205;

    /**
     * Kept apart from request codes 0, 1 and 2, which onActivityResult uses for crop, camera and
     * gallery results.
     */
    private static final int REQUEST_INPUT_CODE = 257;

    private Uri cropUri;// 裁剪后文件在手机中的路径
    /**
     * Camera output file; it stays the crop source after getUploadTempFile replaces cropUri with
     * the crop target.
     */
    private Uri origUri;

    @Extra
    Member member;

    @ViewById
    ListView lsvSettings;

    /**
     * Positions in this list match list view positions, the divider row included, so
     * currentPosition indexes both this list and the adapter.
     */
    List<Setting> settingList = null;
    SettingsAdapter settingsAdapter = null;

    private BasePopupWindow mPopupWindow;

    // 头像文件路径
    private String protraitPath;

    // 保存头像的文件
    private File protraitFile;

    // 上传信息
    private PostInfo postInfo;

    @DimensionPixelOffsetRes(R.dimen.icon_size_bigger)
    int size;
    /**
     * Row last clicked; callInput, callPicker and callBack all read it, so results always land on
     * the row that started the edit.
     */
    private int currentPosition;

    @AfterViews
    void afterViews() {

        // 获取用户信息
        member = MyApplication.getInstance().getLocalMember();

        postInfo = new PostInfo();
        initTitle("个人信息");
        txtMore.setVisibility(View.VISIBLE);
        txtRight.setText("确定");
        // The confirm button only shows a toast; it does not submit postInfo.
        btnRight.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("保存个人资料");
            }
        });

        initSettings();

    }

    /** 加载个人信息 **/
    private void initSettings() {
        settingList = new ArrayList<Setting>();

        // The avatar row is built with constructor argument 1, the other rows with 0 and the
        // divider with -1; its value is the member's Avatar string.
        Setting setting = new Setting(1);
        setting.icon = R.drawable.ic_avata;
        setting.name = "头像";
        setting.index = INDEX_AVATA;
        setting.value = member.Avatar;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_name;
        setting.name = "姓名";
        setting.index = INDEX_NAME;
        setting.value = member.NickName;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_birthday;
        setting.name = "生日";
        setting.index = INDEX_BIRTHDAY;
        setting.value = member.Birthday;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_sex;
        setting.name = "性别";
        setting.index = INDEX_SEX;
        // Sex 0 shows "男"; any other value, such as 1 or 2, shows "女".
        setting.value = (member.Sex == 0 ? "男" : "女");
        setting.canSet = true;
        settingList.add(setting);

        // 添加分割线
        setting = new Setting(-1);
        // The divider has no index set, so a click on it falls to the default case in
        // onInfosClick.
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_depatment;
        setting.name = "部门";
        setting.index = INDEX_DEPARTMENT;
        setting.value = member.OrgName;
        // Marked not editable, and onInfosClick has no case for INDEX_DEPARTMENT, so clicking it
        // does nothing.
        setting.canSet = false;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_phone;
        setting.name = "电话";
        setting.index = INDEX_PHONE;
        setting.value = member.Mobile;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_wechat;
        setting.name = "微信";
        setting.index = INDEX_WECHAT;
        setting.value = member.WeChat;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_qq;
        setting.name = "QQ";
        setting.index = INDEX_QQ;
        setting.value = member.QQ;
        setting.canSet = true;
        settingList.add(setting);

        setting = new Setting(0);
        setting.icon = R.drawable.ic_email;
        setting.name = "邮箱";
        setting.index = INDEX_EMAIL;
        setting.value = member.Email;
        setting.canSet = true;
        settingList.add(setting);

        settingsAdapter = new SettingsAdapter(UserInfoEditActivity.this, settingList);
        lsvSettings.setAdapter(settingsAdapter);

        // Called after setAdapter so that the adapter's rows exist when the list is measured.
        CommonMethod.getTotalHeightofListView(lsvSettings);
    }

    @ItemClick(R.id.lsvSettings)
    void onInfosClick(int position) {

        currentPosition = position;
        MyInput myInput = new MyInput();
        MyPicker myPicker = new MyPicker();

        // Dispatch uses the row's index, so reordering or inserting rows does not change which
        // editor opens. Each text field passes its own setSize value, for example 11 for phone and
        // 30 for email.
        switch (settingList.get(position).index) {
            case INDEX_AVATA:
                final CharSequence[] items = {"本地图片", "拍照"};
                imageChooseItem(items);
                break;
            case INDEX_NAME:
                myInput.setHint("请输入姓名");
                myInput.setSize(10);
                callInput(myInput);
                break;
            case INDEX_WECHAT:
                myInput.setHint("请输入微信账号");
                myInput.setSize(20);
                callInput(myInput);
                break;
            case INDEX_EMAIL:
                myInput.setHint("请输入邮箱地址");
                myInput.setSize(30);
                callInput(myInput);
                break;
            case INDEX_QQ:
                myInput.setHint("请输入QQ号码");
                myInput.setSize(16);
                callInput(myInput);
                break;
            case INDEX_PHONE:
                myInput.setHint("请输入联系电话");
                myInput.setSize(11);
                callInput(myInput);
                break;
            case INDEX_BIRTHDAY:
                myPicker.setType("pkd");
                myPicker.setHint("请选择生日");
                callPicker(myPicker);
                break;
            case INDEX_SEX:
                myPicker.setHint("请选择性别");
                showSexList(myPicker);
                break;
            default:
                break;
        }

    }

    /**
     * 提交要修改
     */
    @SuppressWarnings("unused")
    private void personalInfoEdit() {

        // The handler is built on the calling thread; only a non-null parsed response leads to
        // afterSuccess, which toasts and finishes the activity.
        Handler personalInfoEditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                HashMap ret = Response.getInstance().getResponse(msg, this);

                if (ret != null) {
                    afterSuccess();
                }
            }
        };

        CacheUtils.getBaseRequest(this);
        Request.getInstance().personalInfoEdit(postInfo, personalInfoEditHandler);
    }

    /**
     * 提交成功后要执行什么
     */
    private void afterSuccess() {
        showToast("个人信息保存成功");
        member.Email = postInfo.emailOrMobile;

        finish();
    }

    /** 调用输入框 **/
    private void callInput(MyInput myInput) {
        myInput.setText("确定");
        myInput.setType("ipt");
        // Prefills the input with the row's current value; the edited text comes back in
        // onActivityResult under REQUEST_INPUT_CODE, in the "param" extra.
        myInput.setValue(settingList.get(currentPosition).value);
        InputActivity_.intent(UserInfoEditActivity.this).input(myInput).startForResult(REQUEST_INPUT_CODE);
    }

    /** 调用选择框 **/
    private void callPicker(MyPicker myPicker) {
        myPicker.setText("确定");
        myPicker.setValue(settingList.get(currentPosition).value);
        // Offset is half the display height, e.g. a 1920-pixel screen gives offy 960.
        int offy = getScreenHight() / 2;
        this.mPopupWindow =
                new PopupWindowPicker(
                        UserInfoEditActivity.this,
                        myPicker,
                        offy);
        // The picker's choice returns through returnFront, which this activity implements and
        // forwards to callBack.
        this.mPopupWindow.show(inflateView(R.layout.activity_user_info_edit));
    }

    /** 选择性别 **/
    private void showSexList(MyPicker myPicker) {
        final CharSequence[] items = {"男", "女"};

        new AlertDialog.Builder(this)
                .setTitle(myPicker.getHint())
                .setItems(items, new DialogInterface.OnClickListener() {
                    // point is the tapped item, 0 for "男" and 1 for "女"; it is wrapped under the
                    // key "value", the same shape the input and picker results use.
                    public void onClick(DialogInterface dialog, int point) {
                        dialog.dismiss();
                        HashMap<String, Object> _arg = new HashMap<String, Object>();
                        _arg.put("value", items[point].toString());
                        callBack(_arg);
                    }
                }).create()
                .show();
    }

    /**
     * 选择图片
     */
    public void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
                .setItems(items, new DialogInterface.OnClickListener() { // 点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 is the gallery and item 1 the camera, matching the order of the
                        // items array built in onInfosClick.
                        if (item == 0) {
                            startImagePick();
                        } else if (item == 1) {
                            startActionCamera();
                        }
                    }
                })
                .create();
        imageDialog.show();
    }

    /**
     * 从相册中取图片
     */
    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // setAction replaces ACTION_GET_CONTENT with ACTION_PICK on the external image store; the
        // result arrives as request code 2.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    /**
     * 拍照
     */
    private void startActionCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If external storage is not mounted, getCameraTempFile returns null, and the camera gets
        // no output file.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * 相机拍照后照片存储路径
     */
    private Uri getCameraTempFile() {

        // Files are only created on mounted external storage; otherwise the user gets a toast and
        // null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(FILE_SAVEPATH);
            if (!dir.exists()) {
                dir.mkdirs(); // 创建文件夹
            }

            // 用当前时间给取得的图片命名
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            // Names have one-second resolution: a 14-digit stamp from yyyyMMddHHmmss, so two
            // captures in the same second share a file name.
            String date = sdf.format(new Date());
            // 照片命名
            String fileNmae = "EPIC_camera_" + date + ".jpg";

            protraitPath = FILE_SAVEPATH + fileNmae;
            protraitFile = new File(protraitPath);

            cropUri = Uri.fromFile(protraitFile); // 获取图片的路径：
            // Both URIs point at the camera file for now; only cropUri is replaced later, so
            // origUri still names the photo when the camera returns.
            origUri = cropUri;
            return cropUri;
        } else {
            showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
    }

    /**
     * 获取上传文件的文件名
     */
    private Uri getUploadTempFile(Uri uri) {
        LogUtils.showI("getUploadTempFile() uri:" + uri);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(FILE_SAVEPATH);
            if (!dir.exists()) {
                dir.mkdirs(); // 创建文件夹
            }

            // 用当前时间给取得的图片命名
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            String date = sdf.format(new Date());

            // 获取文件绝对路径
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

            // 如果获取失败，则采用常规方法
            if (null == thePath || "".equals(thePath)) {
                thePath = ImageUtils.getAbsoluteImagePath(this, uri);
            }

            // 获取后缀
            int point = thePath.lastIndexOf('.');
            String ext = point >= 0 ? thePath.substring(point + 1) : "";
            if (ext == null || "".equals(ext)) {
                ext = "jpg";
            }

            // 照片命名
            String cropFileName = "epic_crop_" + date + "." + ext;

            // 裁剪头像的绝对路径
            protraitPath = FILE_SAVEPATH + cropFileName;
            protraitFile = new File(protraitPath);

            // The crop writes to this new file, so the picked or captured source image is not
            // overwritten.
            cropUri = Uri.fromFile(protraitFile);
            LogUtils.showI("getUploadTempFile() cropUri:" + cropUri);
            return cropUri;
        } else {
            showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
    }

    /**
     * 截图 调用系统的裁图功能
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // Getting the crop target also resets cropUri, protraitPath and protraitFile; with storage
        // unmounted the output extra is null.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        // A 1:1 frame scaled to a CROP × CROP output, 200 × 200 pixels.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        // The crop result returns as request code 0; onActivityResult only shows a toast for it.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, Object> param;
        // Cancelled or failed results are dropped before the switch, so the row keeps its old
        // value.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {

            case REQUEST_INPUT_CODE:
                if (data != null) {
                    param = new HashMap<String, Object>();
                    param.put("value", data.getStringExtra("param"));
                    callBack(param);
                }
                break;
            case 0:
                // 上传新照片
                showToast("上传新照片");
                break;
            case 1:
                // origUri is null if storage was unmounted when the photo was requested, and then
                // the crop step is skipped.
                if (origUri != null) {
                    startActionCrop(origUri);// 拍照后裁剪
                }
                break;
            case 2:
                // The gallery result's data URI is the crop source; it is read without a null
                // check on data.
                startActionCrop(data.getData());// 选图后裁剪
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as strings; a null URI is stored as null and skipped on restore, so the field
        // keeps its current value.
        outState.putString("cropUri", cropUri != null ? cropUri.toString() : null);
        outState.putString("origUri", origUri != null ? origUri.toString() : null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the camera and crop targets so that results for requests 1 and 0 still refer to
        // the right files after the activity is recreated.
        String uri = savedInstanceState.getString("cropUri");
        if (uri != null) {
            cropUri = Uri.parse(uri);
        }
        String orig = savedInstanceState.getString("origUri");
        if (orig != null) {
            origUri = Uri.parse(orig);
        }
    }

    // 获取标题栏高度
    private int getTitleBarHight() {
        return CommonMethod.dp2px(getApplicationContext(), titleView.getHeight());
    }

    // 获取屏幕高度
    private int getScreenHight() {
        // Display height in pixels, used by callPicker to place the popup.
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public void setTitleImg(int resid) {

    }

    private void callBack(HashMap<String, Object> param) {
        // The value is cast to String and written into the adapter's item at currentPosition;
        // notifyDataSetChanged then redraws the list.
        settingsAdapter.getItem(currentPosition).value = (String) param.get("value");
        settingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void returnFront(MyControl control, HashMap<String, Object> param) {
        // Popup controls hand their result here, and it takes the same path as the dialog and
        // input-screen results.
        callBack(param);
    }
}
