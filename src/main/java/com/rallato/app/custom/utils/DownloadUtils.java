/*
 * Downloads files over URL connections on background threads and reports progress to Android
 * Handlers. Each download is keyed by its URL in four synchronized maps, which hold the worker
 * thread, the MyPreview record, a stop flag and the target Handler. The public overloads fill
 * these maps, downloadFile reads them while streaming, and success, failure or stopDownload clears
 * them. downloadByProgress sends the same worker's messages through an internal handler that
 * drives a modal progress dialog, then passes the saved path or a failure on to the caller.
 */
package com.rallato.app.custom.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.custom.domain.MyPreview;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadUtils {

	/**
	 * Ends in a separator because paths are built by plain concatenation with the file name; any
	 * filePath given to the overloads needs the same trailing slash.
	 */
	public static final String RALLATO_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/RallaTo/Download/";

	/**
	 * In downloadFile, DOWNLOAD_COMPLETE is sent after every chunk as progress and DOWNLOAD_FINISHED
	 * once the loop ends; what 0 carries the size, -1 a failure.
	 */
	public static final int DOWNLOAD_COMPLETE = 0x001;
	public static final int DOWNLOAD_FINISHED = 0x002;

	private AlertDialog downloadDialog;
	private Handler callbackHandler;

	private ProgressBar pb;
	private TextView pbtv;

	/**
	 * Replaced on every getInstance call, so the cookie lookup, the dialog and the toasts use the
	 * latest caller's context.
	 */
	private static Context mContext;

	private static DownloadUtils mInstance;

	// 用于保存url与下载线程对应关系
	private Map<String, Thread> threadMap = Collections.synchronizedMap(new LinkedHashMap<String, Thread>());
	// 用于保存相关url和file对应关系
	private Map<String, MyPreview> fileMap = Collections.synchronizedMap(new LinkedHashMap<String, MyPreview>());
	// 用于保存终止对应关系
	private Map<String, Boolean> stopMap = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
	/**
	 * Read again for every message the worker sends, so setmHandler can redirect a running
	 * download from its next chunk.
	 */
	private Map<String, Handler> handlerMap = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
	private MyPreview dlFile = null;

	/**
	 * Creates the shared instance on the first call, which also binds progressHandler to that
	 * thread's Looper; that thread must have one, and it should be the UI thread because the
	 * handler updates views.
	 */
	public static DownloadUtils getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new DownloadUtils();
		}
		return mInstance;
	}

	/**
	 * Registering the caller's MyPreview first keeps the four-argument overload from creating a
	 * fresh one, so the worker fills in the caller's object.
	 */
	public void download(MyPreview file, String fileName, Handler mHandler) {
		// 一个文件会对应一个Handler
		fileMap.put(file.getDownloadUrl(), file);

		// 固定下载地址+下载的文件名为fileName
		download(file.getDownloadUrl(), DownloadUtils.RALLATO_DOWNLOAD_DIR, fileName, mHandler);
	}

	public void download(MyPreview file, String filePath, String fileName, Handler mHandler) {
		// 一个文件会对应一个Handler
		fileMap.put(file.getDownloadUrl(), file);

		// 下载到filePath，文件名为fileName
		download(file.getDownloadUrl(), filePath, fileName, mHandler);
	}

	public void download(String downloadUrl, String fileName, Handler mHandler) {
		// 固定下载地址+下载的文件名为fileName
		download(downloadUrl, DownloadUtils.RALLATO_DOWNLOAD_DIR, fileName, mHandler);
	}

	/**
	 * The handler and the record must be mapped before the thread starts, because downloadFile
	 * reads both entries for the URL.
	 */
	public void download(String downloadUrl, String filePath, String fileName, Handler mHandler) {
		// 把 Handler和url的关系存起来，用于Thread中进行回传
		handlerMap.put(downloadUrl, mHandler);

		// 还没有对应的文件对象时新建一个
		if (fileMap.get(downloadUrl) == null) {
			MyPreview pvFile = new MyPreview();
			pvFile.setDownloadUrl(downloadUrl);
			fileMap.put(pvFile.getDownloadUrl(), pvFile);
		}

		download(downloadUrl, filePath, fileName);
	}

	private void download(final String downloadUrl, final String filePath, final String fileName) {
		// 采用线程，因为Android中网络请求不可以放到主线程中。
		try {
			Thread dlThread = new Thread() {

				public void run() {
					downloadFile(downloadUrl, filePath, fileName);
				}
			};

			// 保存线程对象及对应的文件下载地址、是否终止下载标识
			threadMap.put(downloadUrl, dlThread);
			stopMap.put(downloadUrl, false);
			dlThread.start();

		} catch (Exception e) {
			handlerMap.get(downloadUrl).sendEmptyMessage(-1);
			// 清空相关url对应关系
			fileMap.remove(downloadUrl);
			threadMap.remove(downloadUrl);
			stopMap.remove(downloadUrl);
			handlerMap.remove(downloadUrl);
		}
	}

	// 外部获取该downloadUrl对应的thread
	public Thread getThred(String downloadUrl) {
		return threadMap.get(downloadUrl);
	}

	// 外部获取该downloadUrl对应的file
	public MyPreview getFile(String downloadUrl) {
		return fileMap.get(downloadUrl);
	}

	// 停止该downloadUrl对应的下载，并删除未完成的文件
	public void stopDownload(String downloadUrl) {
		// Acts only while the URL has a record and a live thread; a finished or failed download
		// has already left the maps, so the call then does nothing.
		try {
			MyPreview dlFile = fileMap.get(downloadUrl);
			Thread dlThread = threadMap.get(downloadUrl);
			if (dlFile != null && dlThread != null) {
				if (dlThread.isAlive()) {
					stopMap.put(downloadUrl, true);// 抛出终止任务的标记
					// 打断下载线程
					dlThread.interrupt();
					// Blocks until the worker sees the flag after its current chunk and closes its
					// streams, so the partial file is deleted only after writing stops.
					dlThread.join();// 等待线程执行完毕

					// 检查文件是否存在，存在删除
					File file = new File(dlFile.filePath);
					if (file.exists()) {
						file.delete();
						LogUtils.showI("下载取消，删除未完成的文件：" + dlFile.filePath);
					}

					// 清空相关url对应关系
					fileMap.remove(downloadUrl);
					threadMap.remove(downloadUrl);
					stopMap.remove(downloadUrl);
					handlerMap.remove(downloadUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置新的handler
	public void setmHandler(String downloadUrl, Handler mHandler) {
		handlerMap.put(downloadUrl, mHandler);
	}

	/**
	 * Worker body: rejects responses without a positive length, records size and path in the URL's
	 * MyPreview, and streams into the file with one message per chunk. It removes all four map
	 * entries on success and on failure alike.
	 */
	private void downloadFile(String downloadUrl, String filePath, String fileName) {
		// 注意！！！Dir为文件夹路径+文件名！！
		String Dir = filePath + fileName;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();

			// 不压缩以便获取文件长度，并带上登录cookie
			conn.setRequestProperty("Accept-Encoding", "identity");
			BaseRequest baseReq = CacheUtils.getBaseRequest(mContext);
			String cookie = "_APP_LOGIN_USER_KEY=" + baseReq.Token + ";_APP_LOGIN_UID=" + baseReq.Uid;
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();
			is = conn.getInputStream();
			int flength = conn.getContentLength();
			LogUtils.showI("文件大小：" + flength);
			// getContentLength gives -1 when the length is unknown, so such responses end in the
			// catch block as what -1; a positive size is also needed because the dialog divides by
			// it.
			if (flength <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			// 记录fileSize,filePath
			fileMap.get(downloadUrl).fileSize = flength;
			fileMap.get(downloadUrl).filePath = Dir;

			// 通知handler文件大小
			Message msg0 = new Message();
			// Every message carries this same MyPreview object, which the worker keeps updating.
			msg0.what = 0;
			msg0.obj = fileMap.get(downloadUrl);
			handlerMap.get(downloadUrl).sendMessage(msg0);

			// 该文件夹不存在新建
			File updir = new File(filePath);
			if (!updir.exists()) {
				updir.mkdirs();
			}

			// 文件已存在则删除后新建，解决重新下载时下载进度不对
			File isexist = new File(filePath + fileName);
			if (isexist.exists()) {
				isexist.delete();
			}
			if (!isexist.exists()) {
				isexist.createNewFile();
			}

			// 将文件保存
			fos = new FileOutputStream(filePath + fileName, false);
			// Reads up to 1024 bytes a pass, so a 10,240-byte file yields at least ten progress
			// messages; read may return fewer bytes, so numread drives both the write and the
			// total.
			byte[] buf = new byte[1024];
			int downloadSize = 0;
			do {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				downloadSize += numread;
				// 记录该文件每次写入的位置
				fileMap.get(downloadUrl).downloadSize = downloadSize;
				Message msg = new Message();
				msg.what = DownloadUtils.DOWNLOAD_COMPLETE;
				msg.obj = fileMap.get(downloadUrl);
				handlerMap.get(downloadUrl).sendMessage(msg);
			} while (!stopMap.get(downloadUrl));// 检查是否已停止任务，停止跳出
			// Reached at end of stream and after a stop request alike, so DOWNLOAD_FINISHED is
			// also sent for a stopped download before stopDownload deletes its file.
			is.close();
			fos.close();

			// 通知handler下载结束
			Message msg = new Message();
			msg.what = DownloadUtils.DOWNLOAD_FINISHED;
			msg.obj = fileMap.get(downloadUrl);
			handlerMap.get(downloadUrl).sendMessage(msg);

			// 清除相关url对应关系
			fileMap.remove(downloadUrl);
			threadMap.remove(downloadUrl);
			stopMap.remove(downloadUrl);
			handlerMap.remove(downloadUrl);

		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(is);
			closeQuietly(fos);

			// Any error closes both streams and sends what -1; a partly written file stays on
			// disk.
			handlerMap.get(downloadUrl).sendEmptyMessage(-1);
			fileMap.remove(downloadUrl);
			threadMap.remove(downloadUrl);
			stopMap.remove(downloadUrl);
			handlerMap.remove(downloadUrl);
		}
	}

	/**
	 * Connects on the calling thread without reading the body. Returns the reported length, or -1
	 * when the length is unknown or anything throws.
	 */
	public int getFileLength(String downloadUrl) throws Exception {
		int iFileLength = -1;
		try {
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");

			BaseRequest baseReq = CacheUtils.getBaseRequest(mContext);
			String cookie = "_APP_LOGIN_USER_KEY=" + baseReq.Token + ";_APP_LOGIN_UID=" + baseReq.Uid;
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();
			iFileLength = conn.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iFileLength;
	}

	/*      以下为带进度对话框的下载      */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					// No break: after the maximum is set, control falls into the next case, so the
					// first message also draws the bar and the percentage.
					case 0:
						dlFile = (MyPreview) msg.obj;
						pb.setMax(dlFile.fileSize);
						// 继续更新进度
					case DOWNLOAD_COMPLETE:
						dlFile = (MyPreview) msg.obj;
						pb.setProgress(dlFile.downloadSize);
						// Multiplies in long because 30,000,000 bytes times 100 exceeds the int
						// range; for 512 of 2048 bytes it gives 51200 / 2048 = 25.
						int percent = (int) ((long) dlFile.downloadSize * 100 / dlFile.fileSize);
						pbtv.setText(percent + "%");
						break;
					// The caller receives the saved path under what DOWNLOAD_COMPLETE, not
					// DOWNLOAD_FINISHED.
					case DOWNLOAD_FINISHED:
						dlFile = (MyPreview) msg.obj;
						// 关闭进度条对话框
						downloadDialog.dismiss();

						// 回传给下一个view的handler
						Message msg0 = new Message();
						msg0.what = DownloadUtils.DOWNLOAD_COMPLETE;
						msg0.obj = dlFile.filePath;
						callbackHandler.sendMessage(msg0);
						break;
					case -1:
						downloadDialog.dismiss();
						String result = "下载失败";
						if (mContext instanceof BaseActivity) {
							((BaseActivity) mContext).showToast(result);
						} else {
							Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
						}

						// 回传给下一个view的handler
						callbackHandler.sendEmptyMessage(-1);
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Writes only into RALLATO_DOWNLOAD_DIR and must run on the UI thread because it shows the
	 * dialog. callbackHandler is a single field, so only the latest caller receives results.
	 */
	public void downloadByProgress(final String downloadUrl, final String fileName, Handler callbackHandler) {
		// 保存activity的回调Handler
		handlerMap.put(downloadUrl, progressHandler);
		this.callbackHandler = callbackHandler;

		// 创建PreviewFile
		MyPreview file = new MyPreview();
		file.setDownloadUrl(downloadUrl);
		fileMap.put(file.getDownloadUrl(), file);

		// 采用线程，因为Android中网络请求不可以放到主线程中。
		try {
			// 初始化对话框
			downloadDialog = initDownloadBuilder().create();
			downloadDialog.show();

			Thread dlThread = new Thread() {

				public void run() {
					downloadFile(downloadUrl, DownloadUtils.RALLATO_DOWNLOAD_DIR, fileName);
				}
			};

			// 保存线程对象及对应的文件下载地址、是否终止下载标识
			threadMap.put(downloadUrl, dlThread);
			stopMap.put(downloadUrl, false);
			dlThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			// A failure to show the dialog or start the thread goes straight to the caller as what
			// -1.
			this.callbackHandler.sendEmptyMessage(-1);
		}
	}

	// 创建下载进度Builder
	private AlertDialog.Builder initDownloadBuilder() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.download_progress_bar, null);
		pb = (ProgressBar) layout.findViewById(R.id.download_pb);
		pbtv = (TextView) layout.findViewById(R.id.download_pb_txt);

		builder.setTitle("请稍侯");
		builder.setView(layout);
		// With cancel disabled, the dialog closes only when progressHandler sees DOWNLOAD_FINISHED
		// or -1.
		builder.setCancelable(false);

		return builder;
	}

	/**
	 * Close errors are printed and ignored so the failure path finishes its cleanup.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
