/*
 * Body for isUserShieldApp; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class IsUserShieldAppRequest {

    public BaseRequest BaseRequest;

}
