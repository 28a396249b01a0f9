/*
 * One page of the chat image viewer. bind loads the image named by the message content into a
 * zoomable PhotoView through Universal Image Loader. A loading layout with a progress bar and
 * percent text stays up until the load completes or fails.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallato.app.R;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

import uk.co.senab.photoview.PhotoView;

/**
 * One picture of the chat's image viewer (ChatImagesAdapter), zoomable, with the load progress in
 * percent.
 */
@EViewGroup(R.layout.list_item_chat_item_imgs)
public class ChatItemImgsView extends ChatItem {

    PhotoView mPhotoView;
    ProgressBar mProgressBar;
    LinearLayout mLayoutLoading;
    TextView mTvPercennt;

    public ChatItemImgsView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        // Shown before the request starts, so progress updates land in a visible layout.
        mLayoutLoading.setVisibility(View.VISIBLE);
        // The message content fills the single placeholder of the download address string
        // resource.
        String url = String.format(getResources().getString(R.string.format_url_download_image2), message.getContent());
        ImageLoader.getInstance().displayImage(url, mPhotoView, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mLayoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mLayoutLoading.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // An unknown total of zero or less skips the update, so there is never a division
                // by zero.
                if (total > 0) {
                    // Multiplying before dividing keeps the integer result: 300 of 1200 bytes
                    // gives 100*300/1200 = 25, while 300/1200*100 would give 0.
                    mProgressBar.setProgress(100 * current / total);
                    mTvPercennt.setText(100 * current / total + "%");
                }
            }
        });
    }
}
