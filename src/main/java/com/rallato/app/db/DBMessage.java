/*
 * Defines the message table and converts between the service's Msg, the Message entity and
 * database rows. retriveMessageFromMsg builds a Message for storing: it stamps the current time
 * and decides which side of the conversation is local. toValues and readEntity map every column to
 * and from a Message, and DBManager uses them to insert and query. retriveMsgFromMessage goes the
 * other way and carries the stored remote display name back as ToDisplayName.
 */
package com.rallato.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.rallato.app.MyApplication;
import com.zaldara.epic.yixin.data.dto.model.Msg;

/**
 * The message table of the local store, and the conversions between a Msg of the app message
 * service and a stored Message.
 */
public class DBMessage {

    public static final String TABLE = "message";

    /**
     * Column names here must match the keys used in toValues, readEntity and DBManager's queries
     * and updates.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, clientMsgId TEXT, msgType INTEGER, fromUserName TEXT, "
            + "toUserName TEXT, content TEXT, objectContent TEXT, createTime INTEGER, extLocalUserName TEXT, "
            + "extRemoteUserName TEXT, extRemoteDisplayName TEXT, extStatus INTEGER, extRead INTEGER)";

    /**
     * Files the Msg under the conversation of the logged-in user: when he sent it the remote user
     * is the receiver (named by ToDisplayName), else the sender.
     */
    public static Message retriveMessageFromMsg(Msg msg, int status, int read) {
        Message message = new Message();
        message.setClientMsgId(msg.ClientMsgId);
        message.setMsgType(msg.MsgType);
        message.setFromUserName(msg.FromUserName);
        message.setToUserName(msg.ToUserName);
        message.setContent(msg.Content);
        message.setObjectContent(msg.ObjectContent);
        // createTime is the time of this conversion, not a value taken from the Msg, so a chat is
        // ordered by when each message was stored.
        message.setCreateTime(System.currentTimeMillis());
        // Needs a non-null local user name, since equals is called on it.
        String localUserName = MyApplication.getInstance().getLocalUserName();
        // Example: local user "a" sending to "b" is filed as local "a", remote "b". A message from
        // "b" to "a" is filed the same way, so both directions fall into one conversation.
        if (localUserName.equals(msg.FromUserName)) {
            message.setExtLocalUserName(msg.FromUserName);
            message.setExtRemoteUserName(msg.ToUserName);
            message.setExtRemoteDisplayName(msg.ToDisplayName);
        } else {
            message.setExtLocalUserName(msg.ToUserName);
            // Incoming messages get no remote display name, so that field stays unset.
            message.setExtRemoteUserName(msg.FromUserName);
        }
        message.setExtStatus(status);
        message.setExtRead(read);
        return message;
    }

    public static Msg retriveMsgFromMessage(Message message) {
        Msg msg = new Msg();
        msg.ClientMsgId = message.getClientMsgId();
        msg.MsgType = message.getMsgType();
        msg.FromUserName = message.getFromUserName();
        msg.ToUserName = message.getToUserName();
        // The display name is stored only for messages the local user sent, so a received message
        // gives back no ToDisplayName.
        msg.ToDisplayName = message.getExtRemoteDisplayName();
        msg.Content = message.getContent();
        msg.ObjectContent = message.getObjectContent();
        return msg;
    }

    /**
     * _id is left out so that SQLite assigns it on insert.
     */
    static ContentValues toValues(Message m) {
        ContentValues v = new ContentValues();
        v.put("clientMsgId", m.getClientMsgId());
        v.put("msgType", m.getMsgType());
        v.put("fromUserName", m.getFromUserName());
        v.put("toUserName", m.getToUserName());
        v.put("content", m.getContent());
        v.put("objectContent", m.getObjectContent());
        v.put("createTime", m.getCreateTime());
        v.put("extLocalUserName", m.getExtLocalUserName());
        v.put("extRemoteUserName", m.getExtRemoteUserName());
        v.put("extRemoteDisplayName", m.getExtRemoteDisplayName());
        v.put("extStatus", m.getExtStatus());
        v.put("extRead", m.getExtRead());
        return v;
    }

    static Message readEntity(Cursor c) {
        Message m = new Message();
        // getColumnIndexOrThrow throws when a column is missing instead of reading index -1.
        m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setClientMsgId(c.getString(c.getColumnIndexOrThrow("clientMsgId")));
        m.setMsgType(c.getInt(c.getColumnIndexOrThrow("msgType")));
        m.setFromUserName(c.getString(c.getColumnIndexOrThrow("fromUserName")));
        m.setToUserName(c.getString(c.getColumnIndexOrThrow("toUserName")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setObjectContent(c.getString(c.getColumnIndexOrThrow("objectContent")));
        m.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
        m.setExtLocalUserName(c.getString(c.getColumnIndexOrThrow("extLocalUserName")));
        m.setExtRemoteUserName(c.getString(c.getColumnIndexOrThrow("extRemoteUserName")));
        m.setExtRemoteDisplayName(c.getString(c.getColumnIndexOrThrow("extRemoteDisplayName")));
        m.setExtStatus(c.getInt(c.getColumnIndexOrThrow("extStatus")));
        m.setExtRead(c.getInt(c.getColumnIndexOrThrow("extRead")));
        return m;
    }
}
