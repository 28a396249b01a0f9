/*
 * Online messages are judged singly; an offline list gets a yes/no check and a method that returns
 * the accepted messages.
 */
package com.zaldara.epic.yixin.push.service;

import com.zaldara.epic.yixin.push.cli.PushMessage;

import java.util.ArrayList;

/**
 * Decides which pushed messages the app takes.
 */
public interface PushMessageFilter {

    boolean acceptOnlineMessage(PushMessage pushMessage);

    boolean acceptOfflineMessage(ArrayList<PushMessage> pushMessageList);

    ArrayList<PushMessage> getAcceptOfflineMessage(ArrayList<PushMessage> pushMessageList);

}
