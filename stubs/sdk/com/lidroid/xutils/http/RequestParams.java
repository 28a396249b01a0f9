// Stand-in for xUtils 2's RequestParams: the body fields of a request, text or files, in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** One body field: value is a String or a File. */
    public static final class Part {
        public final String name;
        public final Object value;

        Part(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final List<Part> bodyParams = new ArrayList<Part>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Part(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Part(name, file));
    }

    public List<Part> getBodyParams() {
        return bodyParams;
    }

    public boolean hasFile() {
        for (Part p : bodyParams) {
            if (p.value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
