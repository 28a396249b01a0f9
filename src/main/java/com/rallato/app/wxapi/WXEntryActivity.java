/*
 * Receives WeChat callbacks and also sends share requests for the app. onCreate registers with
 * WeChat and passes the launch intent to handleIntent, so WeChat calls back into onReq or onResp.
 * When the extras carry the "yop2wechat" tag, onCreate also builds a webpage share through
 * sendToWx. onNewIntent feeds later intents through the same handler, and both callbacks and the
 * second onResume close the screen.
 */
package com.rallato.app.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivityNoTitle;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.LogUtils;

import net.bither.util.NativeUtil;

public class WXEntryActivity extends BaseActivityNoTitle implements IWXAPIEventHandler {

    /**
     * The same id is used to create the API object and to register the app.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信分享使用的应用id
    /**
     * These values are passed unchanged as the request scene in sendToWx.
     */
    public static final int SESSION = 0;// 分享到好友会话
    public static final int TIMELINE = 1;// 分享到朋友圈
    private IWXAPI api;
    /**
     * Counts resumes; onResume uses it to close the screen.
     */
    private int runTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        LogUtils.showI("从微信回调有谱Work");
        regToWx();
        // Without the WeChat client nothing is handled: a toast is shown and the screen closes.
        if (api.isWXAppInstalled()) {
            api.handleIntent(getIntent(), this);
            Bundle b = getIntent().getExtras();
            // Only extras tagged "yop2wechat" under the key "yoptag" start a share; other intents
            // are only passed to handleIntent above.
            if (b != null && "yop2wechat".equals(b.getString("yoptag", ""))) {
            	int type = b.getInt("type");
            	String url = b.getString("url");
            	String title = b.getString("title");
            	String desc = b.getString("desc");
            	String imgUrl = b.getString("imgUrl");
            	sendToWx(type, url, title, desc, imgUrl);
            }
        } else {
            showToast("您还未安装微信");
            finish();
        }
    }

    /**
     * 注册应用到微信
     */
    private void regToWx() {
        try {
            api = WXAPIFactory.createWXAPI(this, APP_ID, false);
            api.registerApp(APP_ID);
            LogUtils.showI("注册应用到微信");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送分享消息到对应的微信终端
     * 
     * @param shareType 0-分享给朋友	1-分享到朋友圈
     */
    public void sendToWx(int shareType, String url, String title, String desc, String imgUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        Bitmap thumb;
        // The bundled icon is used when imgUrl is empty or the download yields null, so a
        // thumbnail is set even without a usable image URL.
        if(TextUtils.isEmpty(imgUrl)){
        	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);
        }else{
        	thumb = CommonMethod.getBitmapFromUrl(this, imgUrl);
        }
        if(thumb==null){
        	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rallato);
        }
        Bitmap compressedBitmap = thumb;
        try{
        	// If compression throws, the uncompressed thumbnail is kept and set on the message.
        	compressedBitmap = NativeUtil.compressBitmap(thumb, 200, 200, 30*1024);
        }catch(Exception e){
        	LogUtils.showI("压缩图片失败");
        }
		msg.setThumbImage(compressedBitmap);
		// 检查微信客户端版本是否支持分享到好友朋友圈
        if (shareType == 1 && api.getWXAppSupportAPI() < 0x21020001) {
        	showToast("您当前的微信版本不支持分享到朋友圈");
        } else {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives e.g. "rallato_" followed by the current milliseconds.
			req.transaction = buildTransaction("rallato_");
			req.message = msg;
			// shareType goes straight in as the scene, so 0 sends to a chat and 1 to the timeline,
			// matching SESSION and TIMELINE.
			req.scene = shareType;
			api.sendReq(req);
			LogUtils.showI("发送分享到微信");
        }
        thumb.recycle();
        compressedBitmap.recycle();
    }

    @Override
    protected void onResume() {
        // The first resume, right after onCreate, only raises the counter to 1; any later resume,
        // such as coming back from WeChat, finishes the activity.
        if(runTimes>=1){
            finish();
        }
        runTimes++;
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            // Only show-message requests are acted on: their messageExt text goes to
            // WXOpenAppUtils for routing and the screen closes; other request types are ignored.
            if (req instanceof ShowMessageFromWX.Req) {
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
				WXMediaMessage mediaMsg = showReq.message;
				String extInfo = mediaMsg.messageExt;
				LogUtils.showI("从微信开放标签启动app");
				LogUtils.showI("启动参数===" + extInfo);
				WXOpenAppUtils.getInstance(this).openYopApp(extInfo);
				finish();
			}
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "";
        // Any code other than OK, cancel or denied shows the generic error text; every outcome
        // ends by closing the screen.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "分享成功";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "分享取消";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "分享被拒绝";
            break;
        default:
            result = "分享出错";
            break;
        }
        showToast(result);
        finish();
    }

    /**
     * A null prefix yields just the digits of currentTimeMillis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
