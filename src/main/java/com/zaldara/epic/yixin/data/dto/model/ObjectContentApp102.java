package com.zaldara.epic.yixin.data.dto.model;

import java.util.List;

/**
 * App message 102: a head (title, status), body lines (key, value) and operations; an operation
 * opens url or holds operations of its own.
 */
public class ObjectContentApp102 {

    public Head head;

    public List<Body> body;

    public List<Operation> operations;

    public static class Head {

        public String title;

        public String status;

    }

    public static class Body {

        public String key;

        public String value;

    }

    public static class Operation {

        public String name;

        public String url;

        public List<Operation> operations;

    }

}
