// Stand-in for xUtils 2's HttpUtils: send() runs the request on a background thread and reports
// onStart, onLoading, onSuccess or onFailure to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** connTimeout in milliseconds, used for connecting and for reading. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * send returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler for
     * cancelling the request.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final HttpRequest request = new HttpRequest(method, url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request.execute(params, timeout, new HttpRequest.ProgressListener() {
                        @Override
                        public void onProgress(final long total, final long current) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only upload progress reaches onLoading here, always with
                                    // isUploading true; xUtils also reports download progress,
                                    // with false.
                                    callBack.onLoading(total, current, true);
                                }
                            });
                        }
                    });
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body, request.getStatusCode()));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
