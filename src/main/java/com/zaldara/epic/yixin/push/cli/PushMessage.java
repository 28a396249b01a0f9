package com.zaldara.epic.yixin.push.cli;

/**
 * One message received from the push channel; msg is its JSON text.
 */
public class PushMessage {

    private final String msg;

    public PushMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

}
