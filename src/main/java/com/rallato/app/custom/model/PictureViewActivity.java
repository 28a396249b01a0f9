/*
 * Screen that titles itself with the preview's document name, or a fixed fallback title, and loads
 * the preview URL into a PhotoView through the shared ImageLoader instance.
 */
package com.rallato.app.custom.model;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.custom.domain.MyPreview;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览：显示myPreview.url（网络地址或file:///本地文件），可缩放
 */
@EActivity(R.layout.activity_picture_view)
public class PictureViewActivity extends BaseActivity {

	@Extra
	MyPreview myPreview;

	@ViewById
	PhotoView imgPicture;

	@AfterViews
	void afterViews() {
		initTitle(isNotNil(myPreview.getDocName()) ? myPreview.getDocName() : "图片预览");
		// ImageLoader loads asynchronously, so afterViews returns before the image appears.
		ImageLoader.getInstance().displayImage(myPreview.getUrl(), imgPicture);
	}
}
