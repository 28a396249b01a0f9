package com.rallato.app.model;

/**
 * Content for a group (qun) remote user, as Member.isTypeQun decides.
 */
public class ContentQun extends Content {
    public ContentQun(String content){
        super(content);
    }
}
