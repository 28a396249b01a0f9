// Stand-in for JMessage's BasicCallback: result of a call, code 0 means success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
