/*
 * Body for getMember: session fields and the UserName to look up.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class GetMemberRequest {

    public BaseRequest BaseRequest;

    public String UserName;

}
