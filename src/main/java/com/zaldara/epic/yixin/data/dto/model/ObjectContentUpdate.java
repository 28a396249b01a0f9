/*
 * Structured content of update messages: a download url, a file name and a forced flag.
 */
package com.zaldara.epic.yixin.data.dto.model;

public class ObjectContentUpdate {

    public boolean forced;

    public String url;

    public String fileName;

}
