/*
 * Reply of checkUpdate: status, an isUpdate flag and a Msg.
 */
package com.zaldara.epic.yixin.data.dto.response;

import com.zaldara.epic.yixin.data.dto.model.Msg;

public class CheckUpdateResponse {

    public BaseResponse BaseResponse;

    public boolean isUpdate;

    public Msg Msg;

}
