/*
 * Body for createQun; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class CreateQunRequest {

    public BaseRequest BaseRequest;

}
