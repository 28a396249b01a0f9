// Stand-in for the Weibo SDK 3.x WeiboMessage.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
