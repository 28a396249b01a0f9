package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A user, a group (qun) or an app account. Group user names start with QUN_PREFIX.
 */
public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String QUN_PREFIX = "qun_";

    public String Uid;

    public String UserName;

    public String NickName;

    public String PYQuanPin;

    public String PYInitial;

    public String Avatar;

    /** 0 男, 1 女 */
    public int Sex;

    public String Birthday;

    public String Email;

    public String Mobile;

    public String Tel;

    public String QQ;

    public String WeChat;

    public String OrgName;

    /** 1 when the member is a starred contact. */
    public int StarFriend;

    /** "1" when the app account is followed. */
    public String Follow;

    public static boolean isTypeQun(String userName) {
        return userName != null && userName.startsWith(QUN_PREFIX);
    }

    @JsonIgnore
    public boolean isTypeUser() {
        return !isTypeQun(UserName);
    }

}
