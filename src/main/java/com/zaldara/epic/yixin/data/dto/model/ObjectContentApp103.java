package com.zaldara.epic.yixin.data.dto.model;

/**
 * App message 103: a titled notice.
 */
public class ObjectContentApp103 {

    public String title;

    public String content;

}
