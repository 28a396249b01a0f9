/*
 * Base type for the text of a session page entry. The static factory picks ContentQun when
 * Member.isTypeQun returns true for the remote user name, and ContentNormal otherwise.
 */
package com.rallato.app.model;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * <p>
 * 数据表会话页面的数据类
 * </p>
 */
public abstract class Content {

    public String content;

    /**
     * Package-private, so only classes in this package can subclass it directly.
     */
    Content(String content) {
        this.content = content;
    }

    public static Content createContent(String remoteUserName, String content) {
        if (Member.isTypeQun(remoteUserName)) {
            return new ContentQun(content);
        } else {
            return new ContentNormal(content);
        }
    }
}
