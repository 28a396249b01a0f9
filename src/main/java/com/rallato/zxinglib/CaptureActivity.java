/*
 * Full-screen camera preview that scans each frame for a QR code and returns the first text read
 * as the activity result. The view tree is built in code. Once the preview surface exists, the
 * camera opens and every frame goes to onPreviewFrame, which hands the luminance plane to the
 * ZXing QR reader. The camera is released on pause or when the surface goes away, and a failed
 * open ends the activity with a toast.
 */
package com.rallato.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描：从相机预览帧中识别二维码，识别成功后通过KEY_DATA返回内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String KEY_DATA = "KEY_DATA";

	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Set on the first successful read, so frames that are still queued before finish do not
	 * produce a second result.
	 */
	private boolean decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView hint = new TextView(this);
		hint.setText("将二维码放入取景框内，即可自动扫描");
		hint.setTextColor(0xFFFFFFFF);
		root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		// Camera work waits for surfaceCreated, because setPreviewDisplay needs a live surface.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera.
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded || data == null) {
			return;
		}
		// The frame size is read from the current preview parameters; display orientation does not
		// rotate callback data.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			decoded = true;
			Intent intent = new Intent();
			intent.putExtra(KEY_DATA, text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 预览帧为NV21格式，前width*height字节即亮度数据
	private String decode(byte[] data, int width, int height) {
		try {
			// The whole frame from offset 0,0 is used, without mirroring. A frame with no readable
			// code throws ReaderException. That or an IllegalArgumentException makes decode return
			// null, and scanning goes on with the next frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			// Reset after every attempt, success or failure, so no reader state carries from one
			// frame to the next.
			reader.reset();
		}
	}
}
