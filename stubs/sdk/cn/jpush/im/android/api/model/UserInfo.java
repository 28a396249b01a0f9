// Stand-in for JMessage's UserInfo.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    /**
     * Only nickname is declared in this stub, while JMessage's UserInfo.Field also has other
     * profile fields such as gender and birthday.
     */
    public enum Field {
        nickname
    }

    private final String userName;
    private final String appKey;
    String nickname;
    String avatarPath;

    UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    UserInfo copy() {
        UserInfo u = new UserInfo(userName, appKey);
        u.nickname = nickname;
        u.avatarPath = avatarPath;
        return u;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAppKey() {
        return appKey;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    String displayName() {
        return nickname == null || nickname.length() == 0 ? userName : nickname;
    }
}
