package com.zaldara.epic.yixin.data.dto.response;

import java.io.Serializable;

/**
 * Reply of the file server's submit. error is empty on success; fid names the stored file.
 */
public class ResponseUpload implements Serializable {

    private static final long serialVersionUID = 1L;

    public String error;

    public String fid;

}
