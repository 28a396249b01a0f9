// Stand-in for JMessage's CreateGroupCallback.
package cn.jpush.im.android.api.callback;

public abstract class CreateGroupCallback {
    public abstract void gotResult(int responseCode, String responseMsg, long groupId);
}
