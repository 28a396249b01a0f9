/*
 * Body for getApplicationList; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class GetApplicationListRequest {

    public BaseRequest BaseRequest;

}
