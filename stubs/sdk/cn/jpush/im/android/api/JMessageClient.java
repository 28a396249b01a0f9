// Stand-in for JMessage's JMessageClient: static front of the in-memory IM server in model.Store.
package cn.jpush.im.android.api;

import android.content.Context;

import java.io.File;
import java.util.List;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.Store;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context, boolean msgRoaming) {
        // msgRoaming is ignored here, whereas the real JMessageClient.init uses it to turn on
        // message roaming.
        Store.init(context);
    }

    public static void registerEventReceiver(Object receiver) {
        Store.register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        Store.unregister(receiver);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        Store.answer(callback, Store.register(userName, password));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        Store.answer(callback, Store.login(userName, password));
    }

    public static void logout() {
        Store.logout();
    }

    public static UserInfo getMyInfo() {
        return Store.myInfo();
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        // The field argument is ignored and only the nickname is updated, unlike the real
        // updateMyInfo, which updates whichever field is given.
        Store.answer(callback, Store.updateNickname(info));
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        Store.answer(callback, Store.updateAvatar(avatar));
    }

    public static int getAllUnReadMsgCount() {
        return Store.unreadTotal();
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        getUserInfo(userName, null, callback);
    }

    public static void getUserInfo(String userName, String appKey, final GetUserInfoCallback callback) {
        final UserInfo u = Store.user(userName, appKey);
        final int code = u == null ? Store.USER_NOT_EXIST : 0;
        Store.post(() -> callback.gotResult(code, Store.describe(code), u));
    }

    public static Conversation getSingleConversation(String userName) {
        return Store.single(userName, null, false);
    }

    public static Conversation getSingleConversation(String userName, String appKey) {
        return Store.single(userName, appKey, false);
    }

    public static Conversation getGroupConversation(long groupId) {
        return Store.group(groupId, false);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return Store.deleteGroupConversation(groupId);
    }

    public static List<Conversation> getConversationList() {
        return Store.conversations();
    }

    public static void sendMessage(final Message message) {
        final int code = Store.send(message);
        final BasicCallback cb = message.getSendCallback();
        Store.answer(cb, code);
    }

    public static void createGroup(String groupName, String groupDesc, final CreateGroupCallback callback) {
        final long id = Store.createGroup(groupName, groupDesc);
        final int code = id < 0 ? (int) -id : 0;
        Store.post(() -> callback.gotResult(code, Store.describe(code), code == 0 ? id : 0));
    }

    public static void addGroupMembers(long groupId, List<String> userNameList, BasicCallback callback) {
        Store.answer(callback, Store.addMembers(groupId, userNameList));
    }

    public static void removeGroupMembers(long groupId, List<String> userNameList, BasicCallback callback) {
        Store.answer(callback, Store.removeMembers(groupId, userNameList));
    }

    public static void exitGroup(long groupId, BasicCallback callback) {
        Store.answer(callback, Store.exitGroup(groupId));
    }

    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo g = Store.groupInfo(groupId);
        final int code = g == null ? Store.GROUP_NOT_EXIST : 0;
        Store.post(() -> callback.gotResult(code, Store.describe(code), g));
    }

    public static void getGroupIDList(final GetGroupIDListCallback callback) {
        final List<Long> ids = getMyInfo() == null ? null : Store.myGroupIds();
        final int code = ids == null ? Store.NOT_LOGGED_IN : 0;
        Store.post(() -> callback.gotResult(code, Store.describe(code), ids));
    }
}
