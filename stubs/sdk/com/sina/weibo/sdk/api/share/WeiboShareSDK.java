// Stand-in for the Weibo SDK 3.x WeiboShareSDK, as on a device without the Weibo app: nothing can be
// sent; a response intent (extras _weibo_resp_errcode, _weibo_resp_errstr, _weibo_transaction) is still read.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    /**
     * The context and appKey go unused here, while the Weibo SDK registers the app under that key.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                resp.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(resp);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}
