/*
 * Holds one stored chat message, mapped column for column by DBMessage. id is the SQLite row id;
 * it stays zero until DBManager.insertMessage or DBMessage.readEntity sets it. isSend works out
 * the direction by comparing the local user name with the sender.
 */
package com.rallato.app.db;

/**
 * A chat message as kept in the local store: the Msg fields, when it was stored, and the "ext"
 * fields that file it under a conversation (local and remote user) with its send status.
 */
public class Message {

    /** extStatus values. */
    public static final int STATUS_OK = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_ERROR = 2;

    private long id;
    private String clientMsgId;
    private int msgType;
    private String fromUserName;
    private String toUserName;
    private String content;
    private String objectContent;
    /**
     * Milliseconds since the epoch at the moment DBMessage converted the Msg; getChat orders a
     * conversation by it.
     */
    private long createTime;
    /**
     * The logged-in user's name, whichever side sent the message; together with extRemoteUserName
     * it selects the conversation in getChat.
     */
    private String extLocalUserName;
    private String extRemoteUserName;
    /**
     * Set only for messages the local user sent.
     */
    private String extRemoteDisplayName;
    /**
     * One of the STATUS_ values; DBManager.updateMessageStatus writes only this field back to the
     * row.
     */
    private int extStatus;
    /**
     * Read flag; getChat writes 1 into every row of the conversation it loads.
     */
    private int extRead;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getClientMsgId() { return clientMsgId; }
    public void setClientMsgId(String clientMsgId) { this.clientMsgId = clientMsgId; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public String getToUserName() { return toUserName; }
    public void setToUserName(String toUserName) { this.toUserName = toUserName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getObjectContent() { return objectContent; }
    public void setObjectContent(String objectContent) { this.objectContent = objectContent; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getExtLocalUserName() { return extLocalUserName; }
    public void setExtLocalUserName(String extLocalUserName) { this.extLocalUserName = extLocalUserName; }
    public String getExtRemoteUserName() { return extRemoteUserName; }
    public void setExtRemoteUserName(String extRemoteUserName) { this.extRemoteUserName = extRemoteUserName; }
    public String getExtRemoteDisplayName() { return extRemoteDisplayName; }
    public void setExtRemoteDisplayName(String extRemoteDisplayName) { this.extRemoteDisplayName = extRemoteDisplayName; }
    public int getExtStatus() { return extStatus; }
    public void setExtStatus(int extStatus) { this.extStatus = extStatus; }
    public int getExtRead() { return extRead; }
    public void setExtRead(int extRead) { this.extRead = extRead; }

    /** True when the local user sent it. */
    public boolean isSend() {
        // Checks for null first, so a message with no local user counts as received. Example:
        // local "a" with sender "a" gives true; sender "b" gives false.
        return extLocalUserName != null && extLocalUserName.equals(fromUserName);
    }
}
