/*
 * Body for updateQunTopic; it carries only the session BaseRequest.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class UpdateQunTopicRequest {

    public BaseRequest BaseRequest;

}
