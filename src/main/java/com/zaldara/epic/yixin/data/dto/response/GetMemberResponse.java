/*
 * Reply of getMember: status and the Member that was found.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.zaldara.epic.yixin.data.dto.model.Member;

public class GetMemberResponse {

    public BaseResponse BaseResponse;

    public Member Member;

}
