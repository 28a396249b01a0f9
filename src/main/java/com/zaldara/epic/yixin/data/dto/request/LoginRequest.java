/*
 * Login body: session fields, user name, password and the chosen TenantId.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class LoginRequest {

    public BaseRequest BaseRequest;

    public String UserName;

    public String Password;

    public String TenantId;

}
