package com.melvarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: the app is in the background while none is started. When it comes
 * to the foreground, the activated In-app Messages and Contents are fetched again (each manager
 * decides from its refresh type whether it is time).
 */
class ApplicationStateHandler implements Application.ActivityLifecycleCallbacks {
    static int startedActivities = 0;

    static boolean isBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            if (SMManager.IN_APP_MESSAGES_ACTIVATED) {
                SMManager.getInstance().getInAppMessageManager().fetchNewMessages(activity.getApplicationContext());
            }
            if (SMManager.IN_APP_CONTENT_ACTIVATED) {
                SMManager.getInstance().getInAppContentManager().fetchNewContent(activity.getApplicationContext());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
