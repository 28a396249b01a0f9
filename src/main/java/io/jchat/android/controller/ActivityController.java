package io.jchat.android.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录转发流程中打开的界面，转发完成后一并关闭
 */
public class ActivityController {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
