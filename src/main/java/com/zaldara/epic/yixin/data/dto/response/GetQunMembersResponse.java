/*
 * Reply of getQunMembers, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class GetQunMembersResponse {

    public BaseResponse BaseResponse;

}
