/*
 * Content subtype for non-qun sessions; it adds nothing beyond storing the text.
 */
package com.rallato.app.model;

public class ContentNormal extends Content {
    public ContentNormal(String content){
        super(content);
    }
}
