/*
 * Reply of setUserInfo, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class SetUserInfoResponse {

    public BaseResponse BaseResponse;

}
