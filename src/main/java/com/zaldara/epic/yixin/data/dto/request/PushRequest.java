/*
 * Body for push: session fields and the Msg to send.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.zaldara.epic.yixin.data.dto.model.Msg;

public class PushRequest {

    public BaseRequest BaseRequest;

    public Msg Msg;

}
