package io.jchat.android.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图结果在Intent中的存取
 */
public class PickerContract {
    private static final String EXTRA_PHOTO_LIST = "photo_list";

    public static Intent putPhotos(Intent data, ArrayList<PhotoInfo> photos) {
        return data.putExtra(EXTRA_PHOTO_LIST, photos);
    }

    @SuppressWarnings("unchecked")
    public static List<PhotoInfo> getPhotos(Intent data) {
        List<PhotoInfo> photos = (List<PhotoInfo>) data.getSerializableExtra(EXTRA_PHOTO_LIST);
        return photos != null ? photos : new ArrayList<PhotoInfo>();
    }
}
