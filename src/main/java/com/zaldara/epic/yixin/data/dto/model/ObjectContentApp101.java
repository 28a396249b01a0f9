/*
 * Structured content of message type 101: a data object holding title and content.
 */
package com.zaldara.epic.yixin.data.dto.model;

public class ObjectContentApp101 {

    public Data data;

    public static class Data {

        public String title;

        public String content;

    }

}
