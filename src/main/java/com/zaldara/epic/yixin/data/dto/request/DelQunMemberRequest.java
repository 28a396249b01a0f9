/*
 * Body for delQunMember; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class DelQunMemberRequest {

    public BaseRequest BaseRequest;

}
