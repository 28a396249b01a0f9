// Stand-in for JMessage's Conversation: a single or group chat in the logged-in user's list.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

public class Conversation {
    private final ConversationType type;
    private final String targetId;
    final String owner;
    final List<Message> messages = new ArrayList<Message>();
    int unread;

    Conversation(ConversationType type, String targetId, String owner) {
        this.type = type;
        this.targetId = targetId;
        this.owner = owner;
    }

    public static Conversation createSingleConversation(String userName, String appKey) {
        return Store.single(userName, appKey, true);
    }

    public static Conversation createGroupConversation(long groupId) {
        return Store.group(groupId, true);
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public Object getTargetInfo() {
        synchronized (Store.class) {
            return type == ConversationType.single ? Store.users.get(targetId) : Store.groups.get(Long.parseLong(targetId));
        }
    }

    public String getTitle() {
        synchronized (Store.class) {
            if (type == ConversationType.single) {
                UserInfo u = Store.users.get(targetId);
                return u == null ? targetId : u.displayName();
            }
            GroupInfo g = Store.groups.get(Long.parseLong(targetId));
            if (g == null) {
                return targetId;
            }
            if (g.groupName != null && g.groupName.length() > 0) {
                return g.groupName;
            }
            StringBuilder sb = new StringBuilder();
            for (UserInfo u : g.members) {
                sb.append(sb.length() > 0 ? "," : "").append(u.displayName());
            }
            return sb.toString();
        }
    }

    public List<Message> getAllMessage() {
        synchronized (Store.class) {
            return new ArrayList<Message>(messages);
        }
    }

    public Message getLatestMessage() {
        synchronized (Store.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnReadMsgCnt() {
        return unread;
    }

    public boolean resetUnreadCount() {
        synchronized (Store.class) {
            unread = 0;
        }
        return true;
    }

    public Message createSendTextMessage(String text) {
        synchronized (Store.class) {
            return new Message(this, Store.users.get(owner), new TextContent(text), System.currentTimeMillis());
        }
    }
}
