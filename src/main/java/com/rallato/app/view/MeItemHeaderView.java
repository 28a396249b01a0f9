/*
 * Header row of the me list, tied to list_item_me_header. It shows a member's nickname,
 * organisation name and avatar, which is loaded through Universal Image Loader. A QR button opens
 * MeBarCodeActivity_, and a style enum toggles the top and bottom group lines. The annotated
 * fields stay null until the layout is inflated and bound, so bind, setupGroupLine and
 * setOnClickListener must be called after that.
 */
package com.rallato.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rallato.app.R;
import com.rallato.app.activity.MeBarCodeActivity_;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

@EViewGroup(R.layout.list_item_me_header)
public class MeItemHeaderView extends RelativeLayout {
    @ViewById
    View viewRoot;
    @ViewById
    View viewGroupLineUp;
    @ViewById
    View viewGroupLineDown;

    @ViewById(R.id.iv_icon)
    ImageView ivAvatar;

    @ViewById(R.id.tv_name)
    TextView tvName;

    @ViewById(R.id.tvOrgName)
    TextView tvOrgName;

    /**
     * Pixel size of icon_size_bigger; it goes into the avatar URL so the server returns an image
     * of that size.
     */
    @DimensionPixelOffsetRes(R.dimen.icon_size_bigger)
    int size;

    public MeItemHeaderView(Context context) {
        super(context);
    }

    /**
     * The text fields come straight from the member. The avatar shows ic_default_avata while
     * loading, for an empty URI and on failure, and the result is cached in memory and on disk.
     */
    public void bind(Member member) {
        tvName.setText(member.NickName);
        tvOrgName.setText(member.OrgName);
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_default_avata)
                        .showImageForEmptyUri(R.drawable.ic_default_avata)
                        .showImageOnFail(R.drawable.ic_default_avata)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .displayer(new SimpleBitmapDisplayer()).build();
        // If the image was already cached when loading started, the cached copy is shown, then
        // dropped from both caches and fetched again. This means an avatar that changed on the
        // server gets refreshed.
        ImageLoader.getInstance().displayImage(Utils.getAvataUrl(member.UserName, size), ivAvatar, new SimpleImageLoadingListener() {
            // Set in onLoadingStarted and read in onLoadingComplete for the same request.
            boolean cacheFound;

            @Override
            public void onLoadingStarted(String url, View view) {
                // Returns every memory key stored for this URI, including size variants, so any of
                // them counts as a hit.
                List<String> memCache = MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache());
                cacheFound = !memCache.isEmpty();

                if (!cacheFound) {
                    // The disk cache is checked only on a memory miss; a null result means there
                    // is no cached file.
                    File discCache = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    if (discCache != null) {
                        cacheFound = discCache.exists();
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // When nothing was cached, the freshly downloaded image simply stays.
                if (cacheFound) {
                    MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
                    // This second request has no listener and uses default options, so it does not
                    // repeat the cache check.
                    ImageLoader.getInstance().displayImage(imageUri, (ImageView) view);
                }
            }

        });
    }

    @Click(R.id.btnQr)
    void onClickBtnQr(){
        MeBarCodeActivity_.intent(getContext()).start();
    }

    /**
     * Sends clicks to the inner viewRoot instead of this view; viewRoot must already be bound.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        viewRoot.setOnClickListener(l);
    }

    /**
     * Both lines are hidden first, so the style alone decides what shows; for example, DOWN shows
     * only the lower line. A null style makes the switch throw NullPointerException.
     */
    public void setupGroupLine(GroupLineStyle style) {
        viewGroupLineUp.setVisibility(View.GONE);
        viewGroupLineDown.setVisibility(View.GONE);

        switch (style) {
            case UP:
                viewGroupLineUp.setVisibility(View.VISIBLE);
                break;
            case DOWN:
                viewGroupLineDown.setVisibility(View.VISIBLE);
                break;
            case BOTH:
                viewGroupLineUp.setVisibility(View.VISIBLE);
                viewGroupLineDown.setVisibility(View.VISIBLE);
                break;
        }
    }

    public enum GroupLineStyle {
        UP, DOWN, BOTH
    }
}
