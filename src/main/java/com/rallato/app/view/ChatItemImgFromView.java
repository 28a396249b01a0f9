/*
 * Row for a received image. bind caps the image view's size, shows the progress layout and loads
 * the address built from urlFormat and the content through Universal Image Loader. Either load
 * outcome hides the progress again. ChatItemImgToView extends this row to add the sending state.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallato.app.R;
import com.rallato.app.db.Message;

import org.androidannotations.annotations.EViewGroup;

/**
 * An image message received. Content is the image's file id, turned into its address by urlFormat;
 * the picture is kept within ivMaxSize and a spinner shows while it loads.
 */
@EViewGroup(R.layout.list_item_chat_item_img_from)
public class ChatItemImgFromView extends ChatItem {

    String urlFormat;
    int ivMaxSize;
    ImageView ivImg;
    View layoutProgress;
    ProgressBar pbSendingStatus;

    public ChatItemImgFromView(Context context) {
        super(context);
    }

    @Override
    protected void bind(Message message) {
        // The max width and height only apply with adjustViewBounds on; together they keep the
        // picture within an ivMaxSize square and keep its aspect ratio.
        ivImg.setAdjustViewBounds(true);
        ivImg.setMaxWidth(ivMaxSize);
        ivImg.setMaxHeight(ivMaxSize);
        layoutProgress.setVisibility(View.VISIBLE);
        // urlFormat takes the message content as its one string argument.
        ImageLoader.getInstance().displayImage(String.format(urlFormat, message.getContent()), ivImg, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Completion and failure both hide the progress layout.
                layoutProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }
}
