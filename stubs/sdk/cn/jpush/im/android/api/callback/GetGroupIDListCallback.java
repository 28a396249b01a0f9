// Stand-in for JMessage's GetGroupIDListCallback.
package cn.jpush.im.android.api.callback;

import java.util.List;

public abstract class GetGroupIDListCallback {
    public abstract void gotResult(int responseCode, String responseMessage, List<Long> groupIDList);
}
