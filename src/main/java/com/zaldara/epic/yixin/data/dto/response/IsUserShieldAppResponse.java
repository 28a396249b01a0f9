/*
 * Reply of isUserShieldApp, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class IsUserShieldAppResponse {

    public BaseResponse BaseResponse;

}
