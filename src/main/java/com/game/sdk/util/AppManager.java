/*
 * Keeps one shared list of SDK activities. add records an activity; finish drops it from the list
 * and then finishes it. A null activity is ignored.
 */
package com.game.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 打开的 Activity
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        mActivities.add(activity);
    }

    public void finish(Activity activity) {
        if (activity != null) {
            mActivities.remove(activity);
            activity.finish();
        }
    }
}
