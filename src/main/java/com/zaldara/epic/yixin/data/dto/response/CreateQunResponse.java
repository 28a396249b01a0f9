/*
 * Reply of createQun, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class CreateQunResponse {

    public BaseResponse BaseResponse;

}
