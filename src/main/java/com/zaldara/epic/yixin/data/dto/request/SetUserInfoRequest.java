/*
 * Body for setUserInfo: session fields with new mobile and tel values.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class SetUserInfoRequest {

    public BaseRequest BaseRequest;

    public String mobile;

    public String tel;

}
