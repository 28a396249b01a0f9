package io.jchat.android.model;

import java.io.Serializable;

/**
 * 相册中选中的图片
 */
public class PhotoInfo implements Serializable {
    private final String absolutePath;

    public PhotoInfo(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
