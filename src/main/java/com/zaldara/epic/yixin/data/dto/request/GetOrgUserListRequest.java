/*
 * Request body holding session fields, an orgid and a categoryId.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class GetOrgUserListRequest {

    public BaseRequest BaseRequest;

    public String orgid;

    public String categoryId;

}
