/*
 * Reply of updateQunTopic, holding just the BaseResponse status.
 */
package com.zaldara.epic.yixin.data.dto.response;

public class UpdateQunTopicResponse {

    public BaseResponse BaseResponse;

}
