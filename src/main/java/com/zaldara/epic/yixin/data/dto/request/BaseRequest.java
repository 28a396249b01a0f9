package com.zaldara.epic.yixin.data.dto.request;

import java.io.Serializable;

/**
 * Session fields sent with every request. isAdmin and isExternalContactManager are "true" or "false".
 */
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Uid;

    public String Token;

    public String isAdmin;

    public String isExternalContactManager;

}
