/*
 * Body for addOrRemoveContact: session fields, the target Uid and a StarFriend value.
 */
package com.zaldara.epic.yixin.data.dto.request;

public class AddOrRemoveContactRequest {

    public BaseRequest BaseRequest;

    public String Uid;

    public int StarFriend;

}
