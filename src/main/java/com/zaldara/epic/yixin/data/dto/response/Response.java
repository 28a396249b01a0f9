/*
 * Generic reply type that holds only the BaseResponse status fields.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class Response {

    public BaseResponse BaseResponse;

}
