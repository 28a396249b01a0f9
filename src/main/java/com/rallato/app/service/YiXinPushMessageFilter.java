/*
 * Decides which push messages are kept: a message passes only when its payload parses to a BaseMsg
 * whose type code is 0. The offline methods apply this same per-message check to a list.
 * getAcceptOfflineMessage returns the messages that pass, and acceptOfflineMessage reports whether
 * any of them do.
 */
package com.rallato.app.service;

import com.zaldara.epic.yixin.data.dto.model.BaseMsg;
import com.zaldara.epic.yixin.push.cli.PushMessage;
import com.zaldara.epic.yixin.push.service.PushMessageFilter;

import java.util.ArrayList;

public class YiXinPushMessageFilter implements PushMessageFilter {
    public static final String TAG = "YouXinPushMessageFilter";

    // 有信消息consumer消息类型
    private static final int BASE_MSG_TYPE_CODE_YOUXIN = 0;


    @Override
    public boolean acceptOnlineMessage(PushMessage pushMessage) {
        if (pushMessage != null) {
            // A null message, or a payload that yields a null BaseMsg, is rejected, never
            // accepted.
            BaseMsg baseMsg = BaseMsg.readValue(pushMessage.getMsg());

            if (baseMsg != null) {
                if (baseMsg.BaseMsgTypeCode == BASE_MSG_TYPE_CODE_YOUXIN)
                    return true;
            }
        }

        return false;
    }

    @Override
    public boolean acceptOfflineMessage(ArrayList<PushMessage> pushMessageList) {
        ArrayList<PushMessage> messageList = getAcceptOfflineMessage(pushMessageList);
        // True when at least one message passes; an empty list gives false.
        if (null != messageList && messageList.size() > 0)
            return true;

        return false;
    }

    @Override
    public ArrayList<PushMessage> getAcceptOfflineMessage(ArrayList<PushMessage> pushMessageList) {
        ArrayList<PushMessage> messageList = new ArrayList<PushMessage>();

        // Keeps the input order; for example, messages whose type codes are 0, 2 and 0 give a list
        // holding the first and third messages.
        for (PushMessage pushMessage : pushMessageList) {
            if (acceptOnlineMessage(pushMessage))
                messageList.add(pushMessage);
        }

        return messageList;
    }

}
