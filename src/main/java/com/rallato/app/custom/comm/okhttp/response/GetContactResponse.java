/*
 * Serializable holder for a contact list reply: a BaseResponse plus a starred list and a regular
 * member list, each next to its own count field.
 */
package com.rallato.app.custom.comm.okhttp.response;

import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人列表返回(getColleague/getContacts/getPersonal/getOrgUserList)
 */
public class GetContactResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseResponse BaseResponse;
    public int StarMemberCount;
    public List<Member> StarMemberList;
    public int MemberCount;
    public List<Member> MemberList;
}
