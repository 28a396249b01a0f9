/*
 * Body for setUserAvatar: session fields, fileExtention, userName and the file server's upload
 * reply.
 */
package com.zaldara.epic.yixin.data.dto.request;

import com.zaldara.epic.yixin.data.dto.response.ResponseUpload;

public class SetUserAvatarRequest {

    public BaseRequest BaseRequest;

    public String fileExtention;

    public String userName;

    public ResponseUpload responseUpload;

}
