// Stand-in for JMessage's GroupInfo.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.api.BasicCallback;

public class GroupInfo {
    private final long groupID;
    String groupName;
    String groupDesc;
    String groupOwner;
    final List<UserInfo> members = new ArrayList<UserInfo>();

    GroupInfo(long groupID) {
        this.groupID = groupID;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public List<UserInfo> getGroupMembers() {
        synchronized (Store.class) {
            return new ArrayList<UserInfo>(members);
        }
    }

    public void updateName(String name, BasicCallback callback) {
        Store.answer(callback, Store.rename(this, name));
    }
}
