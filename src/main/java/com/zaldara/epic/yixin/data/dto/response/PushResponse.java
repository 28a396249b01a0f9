/*
 * Reply of push, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class PushResponse {

    public BaseResponse BaseResponse;

}
