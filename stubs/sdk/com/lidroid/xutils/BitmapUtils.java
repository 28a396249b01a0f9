// Stand-in for xUtils 2's BitmapUtils: display() loads an http(s) URL or a file path on a background
// thread, through a memory cache and a disk cache in the app's cache folder, into the ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCacheListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This stub has no clearCache, clearMemoryCache, clearDiskCache, flushCache or closeCache methods,
 * so of the listener's callbacks only onInitMemoryCacheFinished and onInitDiskFinished are ever
 * called; xUtils' BitmapUtils has those methods.
 */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadingImage;
    private int loadFailedImage;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private LruCache<String, Bitmap> memoryCache;
    private File diskCacheDir;
    private BitmapCacheListener cacheListener;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configBitmapCacheListener(BitmapCacheListener listener) {
        cacheListener = listener;
        return this;
    }

    /**
     * Only an ImageView is taken here, unlike xUtils, whose display is generic over any View.
     */
    public void display(final ImageView view, final String uri) {
        if (uri == null || uri.length() == 0) {
            setFailed(view);
            return;
        }
        view.setTag(uri);
        Bitmap cached = memoryCacheEnabled ? memoryCache().get(uri) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(view.getTag())) {
                            return;
                        }
                        if (bitmap == null) {
                            setFailed(view);
                        } else {
                            if (memoryCacheEnabled) {
                                memoryCache().put(uri, bitmap);
                            }
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void setFailed(ImageView view) {
        if (loadFailedImage != 0) {
            view.setImageResource(loadFailedImage);
        }
    }

    private Bitmap load(String uri) {
        try {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                // Every decode in this stub is at full resolution, while xUtils by default samples
                // the image down toward a maximum size tied to the screen.
                return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            // Files in this stub's disk cache are never evicted and the folder has no size limit,
            // unlike xUtils' size-bounded LRU disk cache.
            File cacheFile = diskCacheEnabled ? new File(diskCacheDir(), md5(uri)) : null;
            if (cacheFile != null && cacheFile.length() > 0) {
                return BitmapFactory.decodeFile(cacheFile.getPath());
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                if (cacheFile == null) {
                    return BitmapFactory.decodeStream(in);
                }
                OutputStream out = new FileOutputStream(cacheFile);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                if (bitmap == null) {
                    cacheFile.delete();
                }
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized LruCache<String, Bitmap> memoryCache() {
        if (memoryCache == null) {
            memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            if (cacheListener != null) {
                cacheListener.onInitMemoryCacheFinished();
            }
        }
        return memoryCache;
    }

    private synchronized File diskCacheDir() {
        if (diskCacheDir == null) {
            diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
            diskCacheDir.mkdirs();
            final BitmapCacheListener listener = cacheListener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitDiskFinished();
                    }
                });
            }
        }
        return diskCacheDir;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
