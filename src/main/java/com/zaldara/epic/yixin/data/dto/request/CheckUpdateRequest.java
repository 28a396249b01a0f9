/*
 * Body for checkUpdate: session fields plus the client's version code and name.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class CheckUpdateRequest {

    public BaseRequest BaseRequest;

    public int VersionCode;

    public String VersionName;

}
