/*
 * Shares a web page to Weibo through the installed Weibo client and reports the outcome as a
 * toast. onCreate registers the app with the share API. If the client is installed and supports
 * the API, it reads url, title, desc and imgUrl from the intent extras and sends them as a
 * WebpageObject. The client answers by delivering an intent back. onNewIntent, or onCreate after
 * the activity is recreated, passes that intent to handleWeiboResponse, so onResponse shows the
 * result and finishes.
 */
package com.rallato.app.wbsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivityNoTitle;
import com.rallato.app.custom.model.CommonMethod;

import net.bither.util.NativeUtil;

public class WBShareRespActivity extends BaseActivityNoTitle implements IWeiboHandler.Response
{
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_blank);

        // 创建微博分享接口实例
        regWeiboAPI();

        // 已安装且支持 API 的微博客户端时发起分享，否则退出本Activity
        if (mWeiboShareAPI.isWeiboAppInstalled()
                && mWeiboShareAPI.isWeiboAppSupportAPI())
        {
            // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
            // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博的响应结果。
            if (savedInstanceState != null)
            {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
                return;
            }

            // 获取分享参数
            Bundle b = getIntent().getExtras();
            String url = b.getString("url");
            String title = b.getString("title");
            String desc = b.getString("desc");
            String imgUrl = b.getString("imgUrl");

            sendToWeibo(url, title, desc, imgUrl);
        }
        else
        {
            // 提示未安装微博
            this.showToast("您还未安装新浪微博");

            // 结束本界面，退回父Activity
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // 收到微博的响应,要通过handleWeiboResponse调用onResponse
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void regWeiboAPI()
    {
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);

        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        // NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
        mWeiboShareAPI.registerApp();
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void sendToWeibo(String url, String title, String desc, String imgUrl)
    {
        // If the API is unsupported here, nothing is sent and the activity is not finished.
        if( mWeiboShareAPI.isWeiboAppSupportAPI())
        {
            WeiboMessage weiboMessage = new WeiboMessage();

            weiboMessage.mediaObject = getWebpageObj(url, title, desc, imgUrl);

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(this, request);
        }
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String url, String title, String desc, String imgUrl)
    {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;

        // 设置 Bitmap 类型的图片到网页对象里
        // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
        Bitmap thumb;
        // Thumbnail choice: an empty or null imgUrl uses the app icon. Otherwise the image is
        // fetched from imgUrl, and a null fetch result also falls back to the icon.
        if( TextUtils.isEmpty(imgUrl) )
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato); // 设置缩略图
        else
            thumb = CommonMethod.getBitmapFromUrl(this, imgUrl);
        if( thumb == null )
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);

        // The final argument, 30 * 1024 = 30720, is below the 32 KB (32768 bytes) ceiling stated
        // above.
        Bitmap compressedBitmap = NativeUtil.compressBitmap(thumb, 200, 200, 30 * 1024);
        mediaObject.setThumbImage(compressedBitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "欢迎使用示例应用";
        // Both bitmaps are recycled before returning, so neither may be used after this method.
        thumb.recycle();
        compressedBitmap.recycle();

        return mediaObject;
    }

    /**
     * 接收微博客户端返回的分享结果。
     *
     * @param baseResp 微博响应数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // A null response shows nothing and leaves the activity open.
        if( baseResp != null )
        {
            String result = "";
            // Error codes map to toasts: 0 success, 1 cancelled, 2 failed, and any other value a
            // generic error. Every non-null response then finishes the activity.
            switch( baseResp.errCode )
            {
                case 0: // 成功
                    result = "分享成功";
                    break;
                case 1: // 取消
                    result = "分享取消";
                    break;
                case 2: // 失败
                    result = "分享失败";
                    break;
                default:
                    result = "分享出错";
                    break;
            }
            this.showToast(result);

            // 结束本界面
            finish();
        };
    }
}
