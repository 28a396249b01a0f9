// Stand-in for JMessage's Message: one message inside one user's conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final Conversation conv;
    private final UserInfo from;
    private final MessageContent content;
    private final long createTime;
    BasicCallback sendCallback;
    int id;

    Message(Conversation conv, UserInfo from, MessageContent content, long createTime) {
        this.conv = conv;
        this.from = from;
        this.content = content;
        this.createTime = createTime;
    }

    public ConversationType getTargetType() {
        return conv.getType();
    }

    public String getTargetID() {
        return conv.getTargetId();
    }

    public Object getTargetInfo() {
        return conv.getTargetInfo();
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return from;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCallback = callback;
    }

    public BasicCallback getSendCallback() {
        return sendCallback;
    }
}
