/*
 * Reply of addOrRemoveContact, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class AddOrRemoveContactResponse {

    public BaseResponse BaseResponse;

}
