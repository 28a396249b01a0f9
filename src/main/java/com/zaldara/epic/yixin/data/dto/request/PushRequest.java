package com.zaldara.epic.yixin.data.dto.request;

public class PushRequest {

    public BaseRequest BaseRequest;

}
