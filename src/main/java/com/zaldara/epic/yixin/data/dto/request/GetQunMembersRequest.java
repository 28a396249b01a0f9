/*
 * Body for getQunMembers; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class GetQunMembersRequest {

    public BaseRequest BaseRequest;

}
