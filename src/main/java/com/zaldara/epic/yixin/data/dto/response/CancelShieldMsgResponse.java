/*
 * Reply of cancelShieldMsg, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class CancelShieldMsgResponse {

    public BaseResponse BaseResponse;

}
