/*
 * Shows the signed-in member's profile and lets the user replace the avatar or change phone
 * numbers. Avatar flow: a two-item dialog picks gallery (request 2) or camera (request 1),
 * onActivityResult sends either image to a 200x200 square crop (request 0), and the cropped file
 * is POSTed to the file server. A successful upload goes to setUserAvatar in @Background, and the
 * reply is handled on the UI thread. The phone listeners call doInBackgroundSetUserInfo, which
 * shows a dialog, calls setUserInfo and saves the updated member locally. The uri fields and
 * mProgressDialog are shared state across these steps.
 */
package com.rallato.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.fragment.ReMobileDialogFragment;
import com.rallato.app.fragment.ReTelDialogFragment;
import com.rallato.app.listener.XUtilsBitmapCacheListener;
import com.rallato.app.rest.Appmsgsrv8094Proxy;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.ImageUtils;
import com.rallato.app.utils.Utils;
import com.rallato.app.utils.XXBitmapUtils;
import com.rallato.app.view.MeInfoView;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.SetUserAvatarRequest;
import com.zaldara.epic.yixin.data.dto.request.SetUserInfoRequest;
import com.zaldara.epic.yixin.data.dto.response.ResponseUpload;
import com.zaldara.epic.yixin.data.dto.response.SetUserAvatarResponse;
import com.zaldara.epic.yixin.data.dto.response.SetUserInfoResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends ActionBarActivity implements
		RestErrorHandler {
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private static final String TAG = "UserInfoActivity";
	/** 裁剪输出的像素尺寸 */
	private static final int CROP = 200;

	/**
	 * Built once when the class loads, from the external storage root; both temp-file methods
	 * create this directory when it is missing.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/EPIC/Portrait/";

	private BitmapUtils bitmapUtils;

	/**
	 * Camera output location, set only by getCameraTempFile and read back when request 1 returns.
	 */
	private Uri origUri;
	/**
	 * Target of the most recent camera capture or crop; uploadNewPhoto and onPostExecute read the
	 * cropped image through it.
	 */
	private Uri cropUri;
	private File protraitFile;
	private String protraitPath;

	private String userName;
	/**
	 * Loaded from MyApplication in afterViews; onPostExecuteSetUserInfo updates it and writes it
	 * back.
	 */
	Member member;
	Context context;
	private ProgressDialog mProgressDialog;

	@ViewById(R.id.viewAvatar)
	MeInfoView viewAvatar;
	@ViewById(R.id.viewBarCode)
	MeInfoView viewBarCode;
	@ViewById(R.id.viewName)
	MeInfoView viewName;
	@ViewById(R.id.viewTel)
	MeInfoView viewTel;
	@ViewById(R.id.viewEMail)
	MeInfoView viewEMail;
	@ViewById(R.id.viewWeChat)
	MeInfoView viewWeChat;
	@ViewById(R.id.viewQQ)
	MeInfoView viewQQ;
	@ViewById(R.id.viewBirthday)
	MeInfoView viewBirthday;

	/**
	 * Client for the avatar call, created in afterViews; mAppmsgsrv8094 serves setUserInfo, and
	 * both report errors to this activity.
	 */
	Appmsgsrv8094 myRestClient;

	/**
	 * Called once for each cache flush reported by the listener attached to bitmapUtils in
	 * afterViews.
	 */
	private XUtilsBitmapCacheListener.OnAvatarFlushListener avatarFlushListener = new XUtilsBitmapCacheListener.OnAvatarFlushListener() {

		@Override
		public void onAvatarFlush(String uri) {
			Log.d(TAG, "onFlushCacheFinished() : " + uri);
			// The broadcast goes out for every flushed URI, before the size check below.
			Intent intent = new Intent("abcabc");
			sendBroadcast(intent);
			// Only the large-size avatar URL is shown here, so flushes of the small or normal URLs
			// do not redisplay anything.
			if (uri.equals(Utils.getAvataUrl(userName, sizeBigger))) {
				bitmapUtils.display(viewAvatar.ivRight,
						Utils.getAvataUrl(userName, sizeBigger));
			}
		}
	};

	@DimensionPixelOffsetRes(R.dimen.icon_size_bigger)
	int sizeBigger;
	@DimensionPixelOffsetRes(R.dimen.icon_size_normal)
	int sizeNormal;
	@DimensionPixelOffsetRes(R.dimen.icon_size_small)
	int sizeSmall;

	@AfterInject
	void afterInject() {
		// Created before the views are bound, so the phone listeners can call setUserInfo at any
		// time after injection.
		mAppmsgsrv8094 = Appmsgsrv8094Proxy.create();
		mAppmsgsrv8094.setRestErrorHandler(this);
	}

	@AfterViews
	void afterViews() {
		member = MyApplication.getInstance().getLocalMember();
		userName = MyApplication.getInstance().getLocalUserName();
		myRestClient = Appmsgsrv8094Proxy.create(10 * 1000);
		myRestClient.setRestErrorHandler(UserInfoActivity.this);
		bitmapUtils = new XXBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_default_avata);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_default_avata);
		// With the memory cache off, bitmapUtils reads from disk or the network, so it does not
		// show a stale avatar from memory after an upload.
		bitmapUtils.configMemoryCacheEnabled(false);
		bitmapUtils.configDiskCacheEnabled(true);
		XUtilsBitmapCacheListener acheListemer = new XUtilsBitmapCacheListener();
		bitmapUtils.configBitmapCacheListener(acheListemer);
		// The listener is registered after it is attached; flushes before this line are not
		// forwarded.
		acheListemer.setOnAvatarFlashListener(avatarFlushListener);

		context = this;

		ActionBar bar = getSupportActionBar();
		bar.setTitle("个人信息");
		int flags = ActionBar.DISPLAY_HOME_AS_UP;
		// XOR with a mask of the same flag flips only the home-as-up bit and leaves the other
		// display options unchanged.
		bar.setDisplayOptions(bar.getDisplayOptions() ^ flags, flags);

		viewAvatar.showDivider(1);
		viewAvatar.setupGroupLine(MeInfoView.GroupLineStyle.UP);
		viewAvatar.tvLeft.setText("头像");
		viewAvatar.ivRight.setVisibility(View.VISIBLE);
		viewAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 个人信息头像上传：选择相册或拍照
				CharSequence[] items = { "本地图片", "拍照" };
				imageChooseItem(items);
			}
		});
		// The first avatar shown comes through ImageLoader with memory and disk caching;
		// onPostExecute clears those entries after an upload.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_avata)
				.showImageForEmptyUri(R.drawable.ic_default_avata)
				.showImageOnFail(R.drawable.ic_default_avata).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
		ImageLoader.getInstance().displayImage(Utils.getAvataUrl(userName, sizeBigger),
				viewAvatar.ivRight, options);

		viewBarCode.tvLeft.setText("我的二维码");
		// Wrap-content lets the QR icon show at its own size instead of the row's image size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBarCode.ivRight
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		viewBarCode.ivRight.setLayoutParams(params);
		viewBarCode.ivRight.setVisibility(View.VISIBLE);
		viewBarCode.ivRight.setImageResource(R.drawable.ic_qr);
		viewBarCode.showDivider(0);
		viewBarCode.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewBarCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我的二维码
				MeBarCodeActivity_.intent(context).start();
			}
		});

		viewName.showDivider(1);
		viewName.setupGroupLine(MeInfoView.GroupLineStyle.UP);
		viewName.tvLeft.setText("姓名");
		// These rows show member fields read-only; the arrow is hidden because the rows have no
		// click handler.
		viewName.tvRight.setText(member.NickName);
		viewName.tvRight.setVisibility(View.VISIBLE);
		viewName.ivArrow.setVisibility(View.INVISIBLE);

		viewTel.showDivider(0);
		viewTel.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewTel.tvLeft.setText("电话");
		// This row shows Mobile, not Tel; onPostExecuteSetUserInfo refreshes it with the same
		// field.
		viewTel.tvRight.setText(member.Mobile);
		viewTel.tvRight.setVisibility(View.VISIBLE);
		viewTel.ivArrow.setVisibility(View.INVISIBLE);

		viewEMail.showDivider(0);
		viewEMail.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewEMail.tvLeft.setText("邮箱");
		viewEMail.tvRight.setText(member.Email);
		viewEMail.tvRight.setVisibility(View.VISIBLE);
		viewEMail.ivArrow.setVisibility(View.INVISIBLE);

		viewWeChat.showDivider(0);
		viewWeChat.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewWeChat.tvLeft.setText("微信");
		viewWeChat.tvRight.setText(member.WeChat);
		viewWeChat.tvRight.setVisibility(View.VISIBLE);
		viewWeChat.ivArrow.setVisibility(View.INVISIBLE);

		viewQQ.showDivider(0);
		viewQQ.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewQQ.tvLeft.setText("QQ");
		viewQQ.tvRight.setText(member.QQ);
		viewQQ.tvRight.setVisibility(View.VISIBLE);
		viewQQ.ivArrow.setVisibility(View.INVISIBLE);

		viewBirthday.showDivider(0);
		viewBirthday.setupGroupLine(MeInfoView.GroupLineStyle.DOWN);
		viewBirthday.tvLeft.setText("生日");
		viewBirthday.tvRight.setText(member.Birthday);
		viewBirthday.tvRight.setVisibility(View.VISIBLE);
		viewBirthday.ivArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Returning true marks the Up event as handled after the activity closes.
		finish();
		return true;
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("上传头像").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	/*
	 * 从相册获取
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The ACTION_GET_CONTENT action is replaced here, so the request is sent as ACTION_PICK
		// over external images.
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 makes onActivityResult crop the URI returned by the gallery.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	/*
	 * 拍照获取
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this URI, so the result Intent is not needed;
		// onActivityResult reads origUri instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	private Uri getCameraTempFile() {
		// When storage is not mounted, a toast is shown and null is returned, so no file path is
		// set.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			// 创建照片存放的目录
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			return null;
		}

		// 用当前时间给取得的图片命名
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		// The name is "EPIC_camera_" plus a 14-digit time to the second; two captures in the same
		// second get the same name.
		String cropFileName = "EPIC_camera_" + timeStamp + ".jpg";
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		// origUri keeps the camera file, because getUploadTempFile later points cropUri at the
		// crop output.
		this.origUri = this.cropUri;
		return this.cropUri;
	}

	private Uri getUploadTempFile(Uri uri) {
		Log.d(TAG, "getUploadTempFile() uri:" + uri);
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			// 创建照片存放的目录
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
					.show();
			return null;
		}

		// 用当前时间给取得的图片命名
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		// A path is first sought for a non-standard URI; if it is null or empty, the standard
		// lookup through the content resolver is used.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (thePath == null || "".equals(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(UserInfoActivity.this,
					uri);
		}
		// The extension is kept: "/sd/pic.png" gives "png" and "epic_crop_<time>.png"; a path with
		// no dot gives "" and falls back to "jpg".
		int point = thePath.lastIndexOf('.');
		String ext = point >= 0 ? thePath.substring(point + 1) : "";
		if (ext == null || "".equals(ext)) {
			ext = "jpg";
		}
		String cropFileName = "epic_crop_" + timeStamp + "." + ext;
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		// The crop writes here, and the same field is read later by uploadNewPhoto, doInBackground
		// and onPostExecute.
		cropUri = Uri.fromFile(protraitFile);
		Log.d(TAG, "getUploadTempFile() cropUri:" + cropUri);
		return cropUri;
	}

	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also updates cropUri, so the crop output and the later upload use the
		// same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// aspectX and aspectY of 1 force a square crop; outputX and outputY scale it to CROP, 200
		// by 200 pixels.
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出X方向的像素
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		// Request code 0 sends the cropped result to uploadNewPhoto.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step ends the flow, and the picked or captured image is not
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 裁剪获取
				// The crop result Intent is passed on, but the upload reads the file from cropUri.
				uploadNewPhoto(data);
				break;
			case 1:// 拍照获取
				startActionCrop(origUri);
				break;
			case 2:// 相册获取
				// The gallery returns a content URI in the Intent data, and that URI is the crop
				// input.
				startActionCrop(data.getData());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * cropUri is kept across recreation, because uploadNewPhoto reads the cropped file through it
	 * after the crop result (request 0) comes back; origUri is kept for the camera result
	 * (request 1).
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cropUri", cropUri != null ? cropUri.toString()
				: null);
		outState.putString("origUri", origUri != null ? origUri.toString()
				: null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A null saved string leaves the field unchanged, so a missing key does not overwrite a
		// uri already set.
		super.onRestoreInstanceState(savedInstanceState);
		String cropUriStr = savedInstanceState.getString("cropUri");
		if (cropUriStr != null) {
			cropUri = Uri.parse(cropUriStr);
		}
		String origUriStr = savedInstanceState.getString("origUri");
		if (origUriStr != null) {
			origUri = Uri.parse(origUriStr);
		}
	}

	@SuppressWarnings("deprecation")
	private void uploadNewPhoto(Intent data) {
		Log.i("上传照片", "ok");
		Log.d(TAG, "uploadNewPhoto() cropUri:" + cropUri);
		// 上传至服务器
		RequestCallBack<String> callback = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.d(TAG, "onStart()");
				// onPreExecute is posted to the UI thread, so the dialog may be shown after this
				// callback returns.
				onPreExecute();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.d(TAG, "onLoading() isUploading:" + isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "onSuccess()");
				ResponseUpload responseUpload = Utils.readValue(
						responseInfo.result, ResponseUpload.class);
				Log.d(TAG, "onSuccess() responseUpload:" + responseUpload);

				// An upload counts as good only when the body parses and its error field is empty;
				// the parsed reply is sent on to setUserAvatar.
				if (responseUpload != null
						&& TextUtils.isEmpty(responseUpload.error)) {
					// The local path is passed so that doInBackground can take the file extension
					// from it.
					doInBackground(cropUri.getPath(), responseUpload);
				} else {
					mProgressDialog.dismiss();
					Utils.showToastShort(UserInfoActivity.this, "上传头像失败！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onFailure() error:" + error);
				Log.d(TAG, "onFailure() msg:" + msg);
				mProgressDialog.dismiss();
				Utils.showToastShort(UserInfoActivity.this, "上传头像失败！");
			}
		};

		// The crop is sent as the multipart body field "file" to the file server's submit path.
		String url = Utils.getURLFileServer("/submit?collection=yixinavata");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(cropUri.getPath()));
		http.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	@UiThread
	void onPreExecute() {
		Log.d(TAG, "onPreExecute()");
		// The dialog is stored in the shared field; later success, failure or REST error handlers
		// dismiss it.
		mProgressDialog = ProgressDialog.show(this, null, "正在上传头像...");
	}

	@Background
	void doInBackground(String fileUrl, ResponseUpload responseUpload) {
		SetUserAvatarRequest request = new SetUserAvatarRequest();
		request.BaseRequest = CacheUtils.getBaseRequest(this);
		// The extension comes from the local crop path, e.g. "epic_crop_<time>.jpg" gives "jpg".
		request.fileExtention = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
		request.responseUpload = responseUpload;
		request.userName = userName;
		Log.d(TAG, "request:" + request);
		// A REST failure goes to onRestClientExceptionThrown; this line then goes on with whatever
		// the client returns.
		SetUserAvatarResponse response = myRestClient.setUserAvatar(request);
		Log.d(TAG, "response:" + response);
		onPostExecute(response);
	}

	@UiThread
	void onPostExecute(SetUserAvatarResponse response) {
		// A null response only closes the dialog; no toast is shown for it.
		mProgressDialog.dismiss();
		if (response != null) {
			if (response.BaseResponse.Ret.intValue() != 0) {
				Utils.showToastShort(context, "上传头像失败！");
			} else {
				// All three avatar sizes are cleared from ImageLoader's memory and disk caches, so
				// other screens load the new avatar.
				ImageLoader.getInstance().getMemoryCache()
						.remove(Utils.getAvataUrl(userName, sizeSmall));
				ImageLoader.getInstance().getMemoryCache()
						.remove(Utils.getAvataUrl(userName, sizeNormal));
				ImageLoader.getInstance().getMemoryCache()
						.remove(Utils.getAvataUrl(userName, sizeBigger));
				ImageLoader.getInstance().getDiskCache()
						.remove(Utils.getAvataUrl(userName, sizeSmall));
				ImageLoader.getInstance().getDiskCache()
						.remove(Utils.getAvataUrl(userName, sizeNormal));
				ImageLoader.getInstance().getDiskCache()
						.remove(Utils.getAvataUrl(userName, sizeBigger));

				// Both loaders target the same ImageView; the ImageLoader call below shows the
				// local cropped file, which is already on the device.
				bitmapUtils.display(viewAvatar.ivRight,
						Utils.getAvataUrl(userName, sizeBigger));
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_default_avata)
						.showImageForEmptyUri(R.drawable.ic_default_avata)
						.showImageOnFail(R.drawable.ic_default_avata)
						.cacheInMemory(true).cacheOnDisk(true)
						.resetViewBeforeLoading(true)
						.displayer(new SimpleBitmapDisplayer()).build();
				if (cropUri != null) {
					ImageLoader.getInstance().displayImage(cropUri.toString(),
							viewAvatar.ivRight, options);
				}
				Utils.showToastShort(this, "上传头像成功！");
			}
		}
	}

	@Override
	@UiThread
	public void onRestClientExceptionThrown(RestClientException exception) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Utils.showToastShort(this, "未连接到网络，请检查网络连接！");
	}

	// 设置电话

	Appmsgsrv8094 mAppmsgsrv8094;

	ReMobileDialogFragment.OnMobileChangeListener mOnMobileChangeListener = new ReMobileDialogFragment.OnMobileChangeListener() {

		@Override
		public void onMobileChange(String mobile) {
			// Both numbers are always sent: a mobile change resends the current Tel, and a tel
			// change below resends the current Mobile.
			doInBackgroundSetUserInfo(mobile, member.Tel);
		}
	};

	ReTelDialogFragment.OnTelChangeListener mOnTelChangeListener = new ReTelDialogFragment.OnTelChangeListener() {

		@Override
		public void onTelChange(String tel) {
			doInBackgroundSetUserInfo(member.Mobile, tel);
		}
	};

	@UiThread
	void onPreExecuteSetUserInfo() {
		mProgressDialog = ProgressDialog.show(this, null, "正在设置...");
	}

	@Background
	void doInBackgroundSetUserInfo(String mobile, String tel) {
		// This is posted to the UI thread ahead of onPostExecuteSetUserInfo, and posts run in
		// order, so the dialog exists before it is dismissed.
		onPreExecuteSetUserInfo();
		SetUserInfoRequest request = new SetUserInfoRequest();
		request.BaseRequest = CacheUtils.getBaseRequest(context);
		request.mobile = mobile;
		request.tel = tel;
		Log.d(TAG, "doInBackgroundSetUserInfo() request:" + request);
		SetUserInfoResponse response = mAppmsgsrv8094.setUserInfo(request);
		Log.d(TAG, "doInBackgroundSetUserInfo() response:" + response);
		onPostExecuteSetUserInfo(mobile, tel, response);
	}

	@UiThread
	void onPostExecuteSetUserInfo(String mobile, String tel,
			SetUserInfoResponse response) {
		// On a non-zero Ret only a toast is shown; the member and the screen stay unchanged.
		mProgressDialog.dismiss();
		if (response != null) {
			if (response.BaseResponse.Ret.intValue() != 0) {
				Utils.showToastShort(context, "设置失败！");
			} else {
				member.Mobile = mobile;
				member.Tel = tel;
				// The updated member is stored in MyApplication, and the phone row shows the new
				// Mobile value.
				MyApplication.getInstance().putLocalMember(member);
				viewTel.tvRight.setText(member.Mobile);
				Utils.showToastShort(context, "设置成功！");
			}
		}
	}
}
