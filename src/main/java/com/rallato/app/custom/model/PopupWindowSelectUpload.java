/*
 * Shows a full-screen popup with a selection panel of up to three upload sources (camera, photo,
 * file). Each source is made visible only when the passed types list contains its string. The
 * constructor builds the views once and casts the context to IPopupWindowController, so the
 * context must implement it. Callers then attach actions through the three listener setters and
 * open the popup with show. Tapping outside the panel or pressing back closes it through dismiss.
 */
package com.rallato.app.custom.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallato.app.R;

import java.util.List;

public class PopupWindowSelectUpload extends BasePopupWindow {
	private Context mContext;
	private LayoutInflater inflater;
	private LinearLayout lltPopup;
	private RelativeLayout rltPopup;
	private LinearLayout lltSelect;
	private LinearLayout lltCamera;
	private LinearLayout lltPhoto;
	private LinearLayout lltFile;

	/**
	 * types is checked with exact, case-sensitive matches against "camera", "photo" and "file".
	 * Any other value is ignored.
	 */
	public PopupWindowSelectUpload(Context context, List<String> types) {
		mContext = context;
		controller = (IPopupWindowController) mContext;
		initPopupWindow(types);
	}

	@SuppressLint("NewApi")
	private void initPopupWindow(List<String> types) {
		// Everything inside this guard runs only while mPopupWindow is null, which includes
		// creating every view field the setters below rely on.
		if (mPopupWindow == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lltPopup = (LinearLayout) inflater.inflate(
					R.layout.popup_select_upload, null);
			rltPopup = (RelativeLayout) lltPopup.findViewById(R.id.rltSelect);
			lltSelect = (LinearLayout) lltPopup.findViewById(R.id.lltSelect);
			lltCamera = (LinearLayout) lltPopup.findViewById(R.id.lltCamera);
			lltPhoto = (LinearLayout) lltPopup.findViewById(R.id.lltPhoto);
			lltFile = (LinearLayout) lltPopup.findViewById(R.id.lltFile);

			// One params object is shared by all three entries, each a third of the screen width.
			// For example, a 1080-pixel screen gives 360 pixels per entry.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.getScreenWidth() / 3,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lltCamera.setLayoutParams(params);
			lltPhoto.setLayoutParams(params);
			lltFile.setLayoutParams(params);

			if (types.contains("camera")) {
				lltCamera.setVisibility(View.VISIBLE);
			}

			if (types.contains("photo")) {
				lltPhoto.setVisibility(View.VISIBLE);
			}

			if (types.contains("file")) {
				lltFile.setVisibility(View.VISIBLE);
			}

			// Returning false leaves the key event unconsumed, so other handlers still see it
			// after the popup is dismissed.
			rltPopup.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& mPopupWindow != null
							&& mPopupWindow.isShowing()) {
						dismiss();
					}
					return false;
				}
			});

			// Both outer containers dismiss on tap, so a tap anywhere outside the panel closes the
			// popup.
			rltPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			lltPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// Swallow clicks on the panel so they don't reach the dismissing background
			lltSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			mPopupWindow = new PopupWindow(lltPopup,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// This runs outside the guard, so the panel's slide-in animation starts on every call.
		lltSelect.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.in_down));
	}

	@Override
	public void show(View parent) {
		// The guard keeps a second show call from re-showing a window that is already visible.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.setFocusable(true);
			// The status-bar fitting and the resize mode are applied before showing, so they take
			// effect when the window first appears.
			fitPopupWindowOverStatusBar(mPopupWindow, true);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// With MATCH_PARENT size and a 0,0 offset, the window covers the whole parent window
			// from its top-left corner.
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			mPopupWindow.update();
		}
	}

	public void dismiss() {
		super.dismiss(mContext, null, -1);
	}

	/**
	 * Setting a listener replaces whatever click listener the entry had. These setters need the
	 * views created in initPopupWindow.
	 */
	public void setOnCameraClickListener(View.OnClickListener onClickListener) {
		lltCamera.setOnClickListener(onClickListener);
	}

	public void setOnPhotoClickListener(View.OnClickListener onClickListener) {
		lltPhoto.setOnClickListener(onClickListener);
	}

	public void setOnFileClickListener(View.OnClickListener onClickListener) {
		lltFile.setOnClickListener(onClickListener);
	}
}
