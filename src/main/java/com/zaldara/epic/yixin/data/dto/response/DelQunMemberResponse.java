/*
 * Reply of delQunMember, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class DelQunMemberResponse {

    public BaseResponse BaseResponse;

}
