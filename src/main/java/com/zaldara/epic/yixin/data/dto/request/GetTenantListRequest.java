/*
 * Body for getTenantList: session fields plus a user name and password.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class GetTenantListRequest {

    public BaseRequest BaseRequest;

    public String UserName;

    public String Password;

}
