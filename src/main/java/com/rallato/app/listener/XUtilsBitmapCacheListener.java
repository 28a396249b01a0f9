/*
 * Bridges xUtils bitmap cache events to one app-level callback. Of all the cache hooks, only
 * clearing the cache for a single uri does any work: it forwards that uri to the registered
 * OnAvatarFlushListener, and every other hook has an empty body. The listener sits in a public
 * field set through setOnAvatarFlashListener, so one listener is active at a time and a later set
 * replaces the earlier one.
 */
package com.rallato.app.listener;

import com.lidroid.xutils.bitmap.BitmapCacheListener;

public class XUtilsBitmapCacheListener implements BitmapCacheListener {
    public interface OnAvatarFlushListener {
        void onAvatarFlush(String uri);
    }

    public OnAvatarFlushListener mOnAvatarFlashListener;

    public void setOnAvatarFlashListener(OnAvatarFlushListener listener){
        mOnAvatarFlashListener = listener;
    }

    @Override
    public void onInitMemoryCacheFinished() {

    }

    @Override
    public void onInitDiskFinished() {

    }

    @Override
    public void onClearCacheFinished() {

    }

    @Override
    public void onClearMemoryCacheFinished() {

    }

    @Override
    public void onClearDiskCacheFinished() {

    }

    @Override
    public void onClearCacheFinished(String uri) {
        // 头像清除
        if(mOnAvatarFlashListener != null){
            // With no listener set, the uri event is dropped silently.
            mOnAvatarFlashListener.onAvatarFlush(uri);
        }
    }

    @Override
    public void onClearMemoryCacheFinished(String uri) {

    }

    @Override
    public void onClearDiskCacheFinished(String uri) {

    }

    @Override
    public void onFlushCacheFinished() {

    }

    @Override
    public void onCloseCacheFinished() {

    }
}
