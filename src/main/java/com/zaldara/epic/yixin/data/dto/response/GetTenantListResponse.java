/*
 * Reply of getTenantList: status and the list of Tenant entries to choose from.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.zaldara.epic.yixin.data.dto.model.Tenant;
import java.util.List;

public class GetTenantListResponse {

    public BaseResponse BaseResponse;

    public List<Tenant> TenantList;

}
