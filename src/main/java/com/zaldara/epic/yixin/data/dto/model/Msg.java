/*
 * Message DTO whose ObjectContent JSON is parsed on demand into a class chosen by MsgType. The
 * getter maps the four structured type codes to their classes and parses with BaseMsg's shared
 * mapper, which ignores unknown fields.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A chat or system message. ObjectContent is JSON whose shape MsgType names.
 */
public class Msg {

    /**
     * Text, image and voice have no structured class, so the getter returns null for them.
     */
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_IMAGE = 3;
    public static final int MSG_TYPE_VOICE = 34;
    public static final int MSG_TYPE_UPDATE = 100;
    public static final int MSG_TYPE_APP_101 = 101;
    public static final int MSG_TYPE_APP_102 = 102;
    public static final int MSG_TYPE_APP_103 = 103;

    public String ClientMsgId;

    public int MsgType;

    public String FromUserName;

    public String ToUserName;

    public String ToDisplayName;

    public String Content;

    public String ObjectContent;

    /** ObjectContent read as the class for MsgType; null for other types or unreadable JSON. */
    @JsonIgnore
    public Object getObjectContentAsObjectContent() {
        Class<?> type;
        switch (MsgType) {
            case MSG_TYPE_UPDATE:
                type = ObjectContentUpdate.class;
                break;
            case MSG_TYPE_APP_101:
                type = ObjectContentApp101.class;
                break;
            case MSG_TYPE_APP_102:
                type = ObjectContentApp102.class;
                break;
            case MSG_TYPE_APP_103:
                type = ObjectContentApp103.class;
                break;
            default:
                return null;
        }
        // The type is checked first, so a text message with ObjectContent set still gets null.
        if (ObjectContent == null) {
            return null;
        }
        try {
            // For example, MsgType 103 with {"title":"a"} yields an ObjectContentApp103 whose
            // content is null; malformed JSON yields null.
            return BaseMsg.MAPPER.readValue(ObjectContent, type);
        } catch (Exception e) {
            return null;
        }
    }

}
