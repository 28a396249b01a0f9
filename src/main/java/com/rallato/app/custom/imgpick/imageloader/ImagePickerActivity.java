/*
 * Grid screen for picking several images from the device's media store. afterViews sets up the
 * Done button, loads every image path newest first and attaches an adapter. Each item click
 * toggles a path in selectedPaths, which dims or restores that cell and updates the count on the
 * button. Done returns the paths, in the order they were picked, as the photoPaths String array
 * with RESULT_OK.
 */
package com.rallato.app.custom.imgpick.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 多选图片：列出相册图片，完成后以"photoPaths"(String[])返回所选图片路径
 */
@EActivity(R.layout.activity_image_picker)
public class ImagePickerActivity extends BaseActivity {

	@ViewById
	GridView grdImages;

	/**
	 * Every image path in query order. A grid position is an index into this list.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Picked paths in the order they were picked. Toggling on click keeps each path at most once.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	private BaseAdapter imageAdapter;

	@AfterViews
	void afterViews() {
		initTitle("选择图片");
		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText("完成");
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// With nothing picked, it still returns RESULT_OK with a zero-length array.
				intent.putExtra("photoPaths", selectedPaths.toArray(new String[selectedPaths.size()]));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// 相册图片，新的在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty, so the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagePaths.add(cursor.getString(0));
			}
			cursor.close();
		}

		// Square cells one third of the screen width: a 1080 px width gives 360 px cells.
		final int size = getScreenWidth() / 3;
		imageAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object getItem(int position) {
				return imagePaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view already has its size and crop. Only new views get them set.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(ImagePickerActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = imagePaths.get(position);
				// 选中的图片变暗
				imageView.setAlpha(selectedPaths.contains(path) ? 0.4f : 1f);
				ImageLoader.getInstance().displayImage("file://" + path, imageView);
				return imageView;
			}
		};
		grdImages.setAdapter(imageAdapter);
	}

	@ItemClick(R.id.grdImages)
	void onGrdImagesItemClick(int position) {
		String path = imagePaths.get(position);
		// remove returns false when the path was not picked, so one call both unpicks and decides
		// whether to add.
		if (!selectedPaths.remove(path)) {
			selectedPaths.add(path);
		}
		// The button shows the count, for example 完成(3) after three picks, and drops back to 完成 at
		// zero.
		txtMore.setText(selectedPaths.size() > 0 ? "完成(" + selectedPaths.size() + ")" : "完成");
		// Redraws every cell so that each one's alpha matches the new selection.
		imageAdapter.notifyDataSetChanged();
	}
}
