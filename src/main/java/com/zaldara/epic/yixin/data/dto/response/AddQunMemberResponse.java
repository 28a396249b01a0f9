/*
 * Reply of addQunMember, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class AddQunMemberResponse {

    public BaseResponse BaseResponse;

}
