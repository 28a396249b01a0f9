package com.zaldara.epic.yixin.data.dto.response;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * Token, isAdmin and isExternalContactManager are the session values that later go out in every
 * BaseRequest.
 */
public class LoginResponse {

    public BaseResponse BaseResponse;

    public String Uid;

    public String Token;

    public String isAdmin;

    public String isExternalContactManager;

    public Member Member;

}
