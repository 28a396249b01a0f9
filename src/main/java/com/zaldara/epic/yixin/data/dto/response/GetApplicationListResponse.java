/*
 * Reply of getApplicationList: status plus the returned list of Member entries.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.zaldara.epic.yixin.data.dto.model.Member;
import java.util.List;

public class GetApplicationListResponse {

    public BaseResponse BaseResponse;

    public List<Member> memberList;

}
