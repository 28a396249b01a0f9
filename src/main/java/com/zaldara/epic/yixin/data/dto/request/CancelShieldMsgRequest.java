/*
 * Body for cancelShieldMsg; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class CancelShieldMsgRequest {

    public BaseRequest BaseRequest;

}
