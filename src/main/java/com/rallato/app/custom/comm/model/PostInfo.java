/*
 * A mutable set of form fields for account and company requests. Callers fill the fields they
 * need, and Request copies a subset of them into form parameters.
 */
package com.rallato.app.custom.comm.model;

import java.io.Serializable;

/**
 * 账号、企业相关请求的提交信息
 */
public class PostInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String emailOrMobile;
    public String codeType;
    public String code;
    public String uuid;
    public String pass;
    public String oldPass;
    public String passConfirm;
    public String feedback;
    public String email;
    public String companyCode;
    public String companyName;
    public String business;
}
