/*
 * Reply of setUserAvatar, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class SetUserAvatarResponse {

    public BaseResponse BaseResponse;

}
