package com.zaldara.epic.yixin.data.dto.response;

import java.io.Serializable;

/**
 * Ret 0 is success; 65533 means the session timed out, 65539 that authentication failed.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public Integer Ret;

    public String ErrMsg;

}
