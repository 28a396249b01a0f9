/*
 * Lets a screen take, pick, crop, compress and upload images and upload arbitrary files to the
 * server's upload URL, then reports each outcome as a message to the inherited mHandler. The
 * camera and crop launchers create timestamped files under FILE_SAVEPATH and point the shared dest
 * fields at the newest one. The single-upload methods then read those fields, shrink the image in
 * place with compressImage7 and POST it. The multi-image path copies every source to a temp file
 * on a background thread, splits the copies by limitSize and posts each one. A shared callback
 * counts the replies, and once all have arrived afterUploadMultiPhotos deletes the temps and
 * reports.
 */
package com.rallato.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.fasterxml.jackson.databind.JsonNode;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rallato.app.conf.PermissionGroup;
import com.rallato.app.custom.domain.MyFile;
import com.rallato.app.custom.utils.FileProvider7;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.frame.YopUtils;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bither.util.NativeUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class BaseCameraActivity extends BaseActivity {
	// 拍照存放的本地地址
	protected static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/RallaTo"
			+ "/Portrait/";

	/**
	 * Pixel side length requested from the cropper through outputX and outputY; with aspect 1:1
	 * the crop is a CROP x CROP square.
	 */
	protected static final int CROP = 200;

	/**
	 * Photo result codes for mHandler: UPLOAD_PHOTO_SUCCEED carries a one-item List<MyFile> in
	 * obj, UPLOAD_PHOTOS_SUCCEED carries successList itself, and UPLOAD_PHOTO_FAIL carries no obj.
	 */
	protected static final int UPLOAD_PHOTO_SUCCEED = 0x0100;
	protected static final int UPLOAD_PHOTO_FAIL = 0x0101;
	protected static final int UPLOAD_PHOTOS_SUCCEED = 0x0102;

	/**
	 * File result codes; UPLOAD_FILE_OUT_LIMIT is sent without any request when the picked file is
	 * larger than limitSize.
	 */
	protected static final int UPLOAD_FILE_SUCCEED = 0x0200;
	protected static final int UPLOAD_FILE_FAIL = 0x0201;
	protected static final int UPLOAD_FILE_OUT_LIMIT = 0x0202;

	/**
	 * Camera output file, set by getCameraTempFile and rebuilt from origPath in
	 * onRestoreInstanceState.
	 */
	protected String origPath = null;
	protected File origFile = null;
	protected Uri origUri = null;

	/**
	 * Crop output file, set by getCropTempFile; its Uri is a plain file Uri, unlike the
	 * FileProvider7 Uri used for orig and dest.
	 */
	protected String cropPath = null;
	protected File cropFile = null;
	protected Uri cropUri = null;

	/**
	 * The file every single-upload method reads; getCameraTempFile, getCropTempFile,
	 * uploadNewPhoto(Intent) and uploadNewFile each repoint it, so the last of these calls decides
	 * what gets uploaded.
	 */
	protected String destPath = null;
	protected File destFile = null;
	protected Uri destUri = null;

	protected boolean deleteAfterUpload = false;

	// 业务类型
	protected String businessType = null;
	// 应用编号
	protected String appCode = null;
	/**
	 * A negative value turns the size check off. With the default 0, uploadNewFile rejects every
	 * non-empty file and doMultiUpload sets aside every non-empty image, so a subclass sets a byte
	 * count or a negative value before uploading.
	 */
	protected long limitSize = 0;

	/**
	 * total is the number of requests sent in the current batch and count the number of callbacks
	 * received; afterUploadMultiPhotos runs when they become equal.
	 */
	private int total = 0;
	private int count = 0;

	/**
	 * Batch lists, cleared at the start of each doMultiUpload; successList is handed to mHandler
	 * as the same list object, not a copy.
	 */
	private List<MyFile> successList = new ArrayList<MyFile>();
	private List<MyFile> failList = new ArrayList<MyFile>();
	private List<File> waitUploadList = new ArrayList<File>();
	private List<File> limitSizeList = new ArrayList<File>();
	private List<File> waitDelete = new ArrayList<File>();
	
	/**
	 * Only origPath is saved, so crop paths and dest values set before recreation are not
	 * restored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("origPath", origPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After a restore the dest fields point at the camera file again, even if a crop target
		// had been chosen before.
		origPath = savedInstanceState.getString("origPath");
		if (origPath != null) {
			destPath = origPath;
			destFile = origFile = new File(origPath);
			destUri = origUri = FileProvider7.getUriForFile(this, origFile);
		}
	}

	/**
	 * The action is changed from GET_CONTENT to PICK over the gallery content Uri; the result
	 * arrives with request code 0 and carries the chosen image Uri that uploadNewPhoto(Intent)
	 * reads.
	 */
	protected void startImagePick() {
		Intent intent;
		intent = new Intent(
				Intent.ACTION_GET_CONTENT);
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择照片"), 0);
	}

	/**
	 * On M and above the camera is launched from the handler callback once getPerms reports the
	 * grant; below M, isCameraCanUse probes the hardware instead. getCameraTempFile is called at
	 * launch, so the output Uri and the dest fields refer to a new timestamped file; if storage is
	 * unmounted the extra is null.
	 */
	protected void startActionCamera(final int requestCode) {
		Handler afterGetPermsHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 启动相机开始拍照
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						getCameraTempFile());
				startActivityForResult(cameraintent, requestCode);
				return false;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			noPermsTips = "相机权限已被您手动禁止，若需使用拍照功能，请在应用权限设置中授予！";
			getPerms(new String[][] { PermissionGroup.CAMERA },
					afterGetPermsHandler, false);
		} else {
			if (BaseCameraActivity.isCameraCanUse()) {
				// 启动相机开始拍照
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						getCameraTempFile());
				startActivityForResult(cameraintent, requestCode);
			} else {
				showNoPremsAlert("相机权限已被您手动禁止，若需使用拍照功能，请在应用权限设置中授予！", false);
			}
		}
	}

	/**
	 * Builds a name such as YOP_ followed by the 17-digit millisecond timestamp plus .jpg, exposes
	 * it through FileProvider7 and makes it the dest file; the local variable shadows the field
	 * and stays null, returned after a toast, when external storage is not mounted.
	 */
	protected Uri getCameraTempFile() {
		Uri origUri = null;
		// 判断是否存在存储卡，只有当存储卡存在的情况下在使用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// 设置相片名字
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
					.format(new Date());
			String cropFileName = "YOP_" + timeStamp + ".jpg";

			origPath = FILE_SAVEPATH + cropFileName;
			origFile = new File(origPath);
			this.origUri = FileProvider7.getUriForFile(this, origFile);
			LogUtils.showD("getCameraTempFile() uri:" + this.origUri);

			destPath = origPath;
			destFile = origFile;
			destUri = this.origUri;
			origUri = this.origUri;
		} else {
			showToast("无法保存上传的照片，请检查SD卡是否挂载");
		}
		return origUri;
	}

	/**
	 * Same naming as getCameraTempFile, but it fills the crop fields and returns a file Uri; since
	 * it also repoints dest, an upload after cropping sends the cropped image.
	 */
	protected Uri getCropTempFile() {
		Uri cropUri = null;
		// 判断是否存在存储卡，只有当存储卡存在的情况下在使用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// 设置相片名字
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
					.format(new Date());
			String cropFileName = "YOP_" + timeStamp + ".jpg";

			cropPath = FILE_SAVEPATH + cropFileName;
			cropFile = new File(cropPath);
			this.cropUri = Uri.fromFile(cropFile);
			LogUtils.showD("getCropTempFile() uri:" + this.cropUri);

			destPath = cropPath;
			destFile = cropFile;
			destUri = this.cropUri;
			cropUri = this.cropUri;
		} else {
			showToast("无法保存上传的照片，请检查SD卡是否挂载");
		}
		return cropUri;
	}

	/**
	 * Calls getCropTempFile while building the intent, so dest switches to the crop output before
	 * the cropper starts.
	 */
	protected void startActionCrop(Uri imageUri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("output", getCropTempFile());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);

		// Read and write access on the source Uri is granted to every activity that can handle the
		// crop intent, because a FileProvider7 content Uri is otherwise unreadable by the external
		// cropper; the query uses the bare intent, not the chooser.
		List<ResolveInfo> resInfoList = this.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, imageUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
		
		startActivityForResult(Intent.createChooser(intent, "选择剪裁工具"),
				requestCode);
	}

	/**
	 * 限制上传的照片的最大尺寸，并且限制上传时的文件大小
	 * 
	 * @param maxWidth
	 *            限制照片的最大宽度
	 * @param maxHeight
	 *            限制照片的最大高度
	 * @param maxSize
	 *            限制最大文件大小，单位字节，
	 */
	protected void uploadNewPhoto(int maxWidth, int maxHeight, long maxSize) {
		// Compression overwrites the file at destPath before upload; this overload leaves
		// deleteAfterUpload unchanged.
		compressImage7(destPath, maxWidth, maxHeight, maxSize,
				false);
		doUploadNewPhoto();
	}

	/**
	 * Uses the defaults 1920 x 1080 and 1048576 bytes, which is 1024 x 1024, and marks the file
	 * for deletion after upload.
	 */
	protected void uploadNewPhoto() {
		deleteAfterUpload = true;
		// 图片大于网络传输最大上限，进行压缩
		compressImage7(destPath, 1920, 1080, 1048576,
				false);
		doUploadNewPhoto();
	}
	
	// 将所选照片复制为临时文件并压缩，再上传
	protected void uploadNewPhoto(Intent data) {
		LogUtils.showI("destUri:" + destUri);
		Uri originalUri = data.getData();
		String tmpPath = getTmpFilePath();
		YopUtils.copy(FileUtils.getPath(this, originalUri), tmpPath);
		destPath = tmpPath;
		destFile = new File(tmpPath);
		destUri = FileProvider7.getUriForFile(this, destFile);
		deleteAfterUpload = true;
		// 图片大于网络传输最大上限，进行压缩
		compressImage7(tmpPath, 1920, 1080, 1048576,
				false);
		doUploadNewPhoto();
	}

	/**
	 * Refuses a file that getFileSize reports as 0, which includes a file that cannot be opened.
	 * Otherwise it POSTs the file with appCode, businessType and uid, and turns the reply into
	 * UPLOAD_PHOTO_SUCCEED or UPLOAD_PHOTO_FAIL on mHandler.
	 */
	protected void doUploadNewPhoto() {
		LogUtils.showD("上传照片");
		LogUtils.showD("uploadNewPhoto() destUri:" + destUri);
		
		long fileSize = getFileSize(destFile);
		LogUtils.showD("文件大小:" + fileSize);
		if (fileSize > 0) {
			RequestCallBack<String> callback = new RequestCallBack<String>() {

				@Override
				public void onStart() {
					LogUtils.showD("onStart()");
					onPreExecuteUploadPhoto();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					LogUtils.showD("onLoading() isUploading:" + isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.showD("onSuccess()");
					// Null here means the server reply lacked succeed true or could not be parsed,
					// which is reported as a failure.
					MyFile myFileUploaded = getMyFileUploaded(responseInfo);

					if (myFileUploaded != null) {
						dismissProgressDialog();
						List<MyFile> data = new ArrayList<MyFile>();
						data.add(myFileUploaded);

						Message msg = new Message();
						msg.what = UPLOAD_PHOTO_SUCCEED;
						msg.obj = data;
						mHandler.sendMessage(msg);
					} else {
						dismissProgressDialog();
						Message msg = new Message();
						msg.what = UPLOAD_PHOTO_FAIL;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.showD("onFailure() error:" + error);
					LogUtils.showD("onFailure() msg:" + msg);
					dismissProgressDialog();
					Message msg2 = new Message();
					msg2.what = UPLOAD_PHOTO_FAIL;
					mHandler.sendMessage(msg2);
				}

			};

			String url = YopRuntimeUtils.uploadUrl();

			LogUtils.showI(url);
			// The constructor argument is xUtils' connection timeout in milliseconds, here ten
			// minutes.
			HttpUtils http = new HttpUtils(600000);

			RequestParams params = new RequestParams();
			params.addBodyParameter("file", destFile);
			// businessType is sent only by this single-photo upload; the file and multi-image
			// uploads omit it.
			if (isNotNil(businessType)) {
				params.addBodyParameter("businessType", businessType);
			}
			if(isNotNil(appCode)) {
				params.addBodyParameter("appCode", appCode);
			}
			params.addBodyParameter("uid", CacheUtils.getBaseRequest(this).Uid);

			http.send(HttpRequest.HttpMethod.POST, url, params, callback);
		} else {
			showToast("大小为0字节的照片无法上传");
		}
	}

	@UiThread
	void onPreExecuteUploadPhoto() {
		LogUtils.showD("onPreExecute()");
		showProgressDialog("请稍侯", "正在上传照片...");
	}

	// 上传文件
	protected void uploadNewFile(Intent data) {
		Uri fileuri = data.getData();
		destPath = FileUtils.getPath(this, fileuri);
		if (!isNotNil(destPath)) {
			dismissProgressDialog();
			showToast("文件路径有误，请重新选择！");
			return;
		}
		destFile = new File(destPath);
		destUri = FileProvider7.getUriForFile(this, destFile);
		LogUtils.showD("上传文件");
		LogUtils.showD("uploadNewFile() cropUri:" + destUri);
		long fileSize = getFileSize(destFile);
		LogUtils.showD("文件大小:" + fileSize + (limitSize < 0 ? "，无大小限制" : ("，大小限制：" + limitSize)));

		if (fileSize > 0) {
			// Example: limitSize 5000 and a 6000-byte file sends UPLOAD_FILE_OUT_LIMIT, while
			// limitSize -1 lets the 6000-byte file through.
			if (limitSize >= 0 && fileSize > limitSize) {
				LogUtils.showD("所选文件超过限制大小");
				dismissProgressDialog();
				Message msg2 = new Message();
				msg2.what = UPLOAD_FILE_OUT_LIMIT;
				mHandler.sendMessage(msg2);
			} else {
				RequestCallBack<String> callback = new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.showD("onStart()");
						onPreExecuteUploadFile();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.showD("onLoading() isUploading:" + isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.showD("onSuccess()");
						MyFile myFileUploaded = getMyFileUploaded(responseInfo);

						if (myFileUploaded != null) {
							// Tags the result as a generic file so the handler can tell it from a
							// photo.
							myFileUploaded.setType("file");
							dismissProgressDialog();
							List<MyFile> data = new ArrayList<MyFile>();
							data.add(myFileUploaded);

							Message msg = new Message();
							msg.what = UPLOAD_FILE_SUCCEED;
							msg.obj = data;

							mHandler.sendMessage(msg);
						} else {
							dismissProgressDialog();
							Message msg = new Message();
							msg.what = UPLOAD_FILE_FAIL;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.showD("onFailure() error:" + error);
						LogUtils.showD("onFailure() msg:" + msg);
						dismissProgressDialog();
						// A transport failure here is reported only by a toast; mHandler receives
						// no UPLOAD_FILE_FAIL in this case.
						showToast("上传文件失败！");
					}

				};

				String url = YopRuntimeUtils.uploadUrl();
				HttpUtils http = new HttpUtils(600000);

				RequestParams params = new RequestParams();
				params.addBodyParameter("file", destFile);
				if(isNotNil(appCode)) {
					params.addBodyParameter("appCode", appCode);
				}
				params.addBodyParameter("uid", CacheUtils.getBaseRequest(this).Uid);

				http.send(HttpRequest.HttpMethod.POST, url, params, callback);
			}
		} else {
			showToast("大小为0字节的文件无法上传");
		}
	}

	@UiThread
	void onPreExecuteUploadFile() {
		LogUtils.showD("onPreExecute()");
		showProgressDialog("请稍侯", "正在上传文件...");
	}

	/**
	 * One callback instance serves every request in the batch and tallies replies into the shared
	 * counters and lists; the progress dialog is shown before the background copying starts.
	 */
	protected void uploadMultiImage(List<String> pathList,
			final boolean noNeedCompress) {
		RequestCallBack<String> callback = new RequestCallBack<String>() {

			@Override
			public void onStart() {
				LogUtils.showD("uploadMultiImage()===onStart()");
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				LogUtils.showD("uploadMultiImage()===onLoading() isUploading:"
						+ isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.showD("uploadMultiImage()===onSuccess(),responseInfo:"
						+ responseInfo);
				// Every reply, good or bad, increments count. Example: with total 3, the third
				// callback, whichever kind it is, makes count equal total and triggers the summary
				// exactly once.
				count++;
				if (responseInfo != null) {
					MyFile myFile = getMyFileUploaded(responseInfo);
					if (myFile != null) {
						successList.add(myFile);
					} else {
						failList.add(new MyFile());
					}
				} else {
					failList.add(new MyFile());
				}

				if (count == total) {
					afterUploadMultiPhotos();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.showI("uploadMultiImage()===onFailure() error:" + error);
				LogUtils.showI("uploadMultiImage()===onFailure() msg:" + msg);
				count++;
				failList.add(new MyFile());

				if (count == total) {
					afterUploadMultiPhotos();
				}
			}
		};

		onPreExecuteuploadMultiPhotos();

		doMultiUpload(pathList, noNeedCompress, callback);
	}

	/**
	 * Runs on the AndroidAnnotations background executor, keeping file copies and compression off
	 * the main thread.
	 */
	@Background
	void doMultiUpload(List<String> pathList, boolean noNeedCompress,
			RequestCallBack<String> callback) {
		waitUploadList.clear();
		limitSizeList.clear();
		waitDelete.clear();
		successList.clear();
		failList.clear();

		for (String path : pathList) {
			String tmpPath = getTmpFilePath();
			// Names come from millisecond timestamps, so two copies made within the same
			// millisecond would collide; the loop keeps drawing names until one is unused.
			while (tmpPath != null && new File(tmpPath).exists()) {
				tmpPath = getTmpFilePath();
			}

			YopUtils.copy(path, tmpPath);
			// 非原图时进行压缩
			if (!noNeedCompress) {
				compressImage7(tmpPath, 1920, 1080, 1048576,
						false);
			}

			File tmpFile = new File(tmpPath);
			// Oversized copies are kept out of the upload but still counted in the summary through
			// limitSizeList.
			if (limitSize < 0 || getFileSize(tmpFile) <= limitSize) {
				waitUploadList.add(tmpFile);
			} else {
				limitSizeList.add(tmpFile);
			}
			// Every copy, uploaded or not, is queued so afterUploadMultiPhotos can delete it.
			waitDelete.add(tmpFile);
		}

		// total is fixed before any request is sent, so no early callback can see a partial total.
		total = waitUploadList.size();
		count = 0;

		// Since count is 0, this tests for at least one file to send; when none qualifies the
		// summary runs at once.
		if (total > count) {
			String url = YopRuntimeUtils.uploadUrl();

			for (File uploadFile : waitUploadList) {
				LogUtils.showI("开始上传图片===" + uploadFile.getAbsolutePath());

				HttpUtils http = new HttpUtils(600000);

				RequestParams params = new RequestParams();
				params.addBodyParameter("file", uploadFile);
				if(isNotNil(appCode)) {
					params.addBodyParameter("appCode", appCode);
				}
				params.addBodyParameter("uid", CacheUtils.getBaseRequest(this).Uid);

				http.send(HttpRequest.HttpMethod.POST, url, params, callback);
			}
		} else {
			afterUploadMultiPhotos();
		}
	}

	/**
	 * Deletes every temp copy of the batch, shows either a plain success toast or counts of
	 * successes, failures and oversized images, and sends UPLOAD_PHOTOS_SUCCEED only when at least
	 * one upload succeeded.
	 */
	@UiThread
	void afterUploadMultiPhotos() {
		for (File file : waitDelete) {
			if (file.exists()) {
				file.delete();
				LogUtils.showI("已删除临时照片文件:" + file.getAbsolutePath());
			}
		}

		dismissProgressDialog();
		LogUtils.showI("上传成功：" + successList.size() + "，上传失败：" + failList.size()
				+ "，大小超限：" + limitSizeList.size());

		if (failList.size() > 0 || limitSizeList.size() > 0) {
			showToast("上传照片成功：" + successList.size() + "张\n上传失败："
					+ failList.size() + "张，大小超限：" + limitSizeList.size()
					+ "张");
		} else {
			showToast("上传照片成功");
		}

		if (successList.size() > 0) {
			Message msg = new Message();
			msg.what = UPLOAD_PHOTOS_SUCCEED;
			msg.obj = successList;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns a path only, creating the directory but not the file, or null after a toast when
	 * external storage is not mounted.
	 */
	protected String getTmpFilePath() {
		String tmpPath = null;
		// 判断是否存在存储卡，只有当存储卡存在的情况下在使用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// 设置相片名字
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
					.format(new Date());
			String cropFileName = "YOP_" + timeStamp + ".jpg";

			tmpPath = FILE_SAVEPATH + cropFileName;
		} else {
			showToast("无法保存上传的照片，请检查SD卡是否挂载");
		}
		return tmpPath;
	}

	/**
	 * Expects JSON with a boolean succeed and a data object holding fid, fileUrl, fileName, size
	 * and optionally contentType. Any exception, such as a missing field, is printed and yields
	 * null. A failure reading contentType alone is ignored and the object is still returned.
	 */
	private MyFile getMyFileUploaded(ResponseInfo<String> responseInfo) {
		MyFile myFile = null;
		if (responseInfo != null) {
			String responseJson = null;
			JsonNode root = null;
			JsonNode data = null;

			boolean succeed = false;
			try {
				responseJson = responseInfo.result;

				if (isNotNil(responseJson)) {
					root = Utils.readTree(responseJson);
					succeed = root.get("succeed").asBoolean();

					if (succeed) {
						data = root.get("data");
						
						myFile = new MyFile();
						
						myFile.setId(data.get("fid").asText());
						myFile.setUrl(data.get("fileUrl").asText());
						myFile.setName(data.get("fileName").asText());
						myFile.setSize(data.get("size").asInt());
						try {
							myFile.setContentType(data.get("contentType")
									.asText());
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myFile;
	}

	@UiThread
	void onPreExecuteuploadMultiPhotos() {
		LogUtils.showD("onPreExecute()");
		showProgressDialog("请稍侯", "正在上传图片...");
	}

	/**
	 * Reports available() on a freshly opened stream, or 0 if the file cannot be opened.
	 */
	protected long getFileSize(File file) {
		FileInputStream fis = null;
		long fileSize = 0;
		try {
			fis = new FileInputStream(file);
			fileSize = fis.available();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

	/**
	 * Decodes the image at a reduced sample size, rotates it per EXIF, optionally greys it, and
	 * has NativeUtil write it back over srcPath limited to maxSize bytes. Exceptions are printed
	 * and not rethrown, so callers go on to upload whatever is at srcPath.
	 */
	protected void compressImage7(String srcPath, int maxWidth, int maxHeight,
			long maxSize, boolean bmp2gray) {
		
		Bitmap bitmap = null;
		try {
			LogUtils.showI("压缩规则：" + maxWidth + "x" + maxHeight + "，文件大小："
					+ maxSize);
			BitmapFactory.Options opts = new BitmapFactory.Options();// 获取图片的宽、高
			opts.inJustDecodeBounds = true;// 设置此参数为ture，不需要分配内存
			// With inJustDecodeBounds set no pixels are allocated; the call only fills outWidth
			// and outHeight for calculateInSampleSize.
			bitmap = BitmapFactory.decodeFile(srcPath, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
			opts.inJustDecodeBounds = false;// 设置为false以解析 bitmap 对象加入到内存中
			bitmap = BitmapFactory.decodeFile(srcPath, opts);
			
			// The rotation comes from the EXIF of srcPath, the image being compressed.
			bitmap = rotaingImageView(BaseCameraActivity.readPictureDegree(srcPath), bitmap);

			// 图片转灰白
			if (bmp2gray) {
				bitmap = bitmap2Gray(bitmap);
			}

			NativeUtil.compressBitmap(bitmap, srcPath, maxSize);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Integer division gives the sample factor. Example: a 4000 x 3000 landscape image with limits
	 * 1920 x 1080 gives 4000 / 1920 = 2. A 3000 x 4000 portrait image gives 4000 / 1080 = 3. A
	 * square image matches neither branch and stays at 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int mWidth, int mHeight) {
		int inSampleSize = 1;
		int yHeight = options.outHeight;
		int yWidth = options.outWidth;
		if (yWidth > yHeight && yWidth > mWidth) {
			inSampleSize = yWidth / mWidth;
		} else if (yWidth < yHeight && yHeight > mHeight) {
			inSampleSize = (int) (yHeight / mHeight);
		}

		// Keeps the factor at least 1, for instance when a limit is larger than the compared side.
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}

		return inSampleSize;
	}

	/** * 将彩色图转换为灰度图 ** */
	public static Bitmap bitmap2Gray(Bitmap bmSrc) {
		// 得到图片的长和宽
		int width = bmSrc.getWidth();
		int height = bmSrc.getHeight();

		// 创建目标灰度图像
		Bitmap bmpGray = null;
		bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		// 创建画布
		Canvas c = new Canvas(bmpGray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmSrc, 0, 0, paint);
		return bmpGray;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		LogUtils.showI("照片旋转角度：" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * Opens the default camera and writes its parameters back; any exception means the camera is
	 * treated as unusable, and the camera is released either way.
	 */
	public static boolean isCameraCanUse() {   
        boolean canUse = true;   
        Camera mCamera = null;   
        try {   
            mCamera = Camera.open();     
            Camera.Parameters mParameters = mCamera.getParameters();  
            mCamera.setParameters(mParameters);  
        } catch(Exception e) {   
            canUse = false;   
        }   
           
        if(mCamera != null) {   
        	mCamera.release();
        	mCamera = null;
        }   
        return canUse;
    }
	
}
