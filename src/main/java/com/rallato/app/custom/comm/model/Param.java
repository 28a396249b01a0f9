/*
 * Holds one name/value pair, such as a cookie, in serializable form; the fixed serialVersionUID
 * keeps saved instances readable after compatible class changes.
 */
package com.rallato.app.custom.comm.model;

import java.io.Serializable;

/**
 * 名称/值参数(cookie等)
 */
public class Param implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
