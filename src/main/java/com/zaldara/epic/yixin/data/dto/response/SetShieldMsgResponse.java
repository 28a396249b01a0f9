/*
 * Reply of setShieldMsg, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class SetShieldMsgResponse {

    public BaseResponse BaseResponse;

}
