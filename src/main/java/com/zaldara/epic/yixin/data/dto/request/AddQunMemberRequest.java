/*
 * Body for addQunMember; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class AddQunMemberRequest {

    public BaseRequest BaseRequest;

}
