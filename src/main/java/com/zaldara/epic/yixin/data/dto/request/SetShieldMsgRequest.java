/*
 * Body for setShieldMsg; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class SetShieldMsgRequest {

    public BaseRequest BaseRequest;

}
