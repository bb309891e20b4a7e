/*
 * Handles two alarm broadcasts. ACTION_ALARM rotates log files through FileUtils while holding a
 * partial wake lock, which keeps the CPU running during the work. ACTION_NETWORK_ALARM schedules
 * WifiStatusService through JobScheduler to run between 30 and 60 seconds later. The two action
 * checks are independent ifs.
 */
package com.oblazo.android.push.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.services.WifiStatusService;
import com.oblazo.android.push.utils.FileUtils;

public class WifiWakeLockReceiver extends BroadcastReceiver {

    /**
     * Both action strings are built from this tag, for example "AlarmReceiver.Action.ALARM".
     */
    private static String TAG = "AlarmReceiver";

    public static final String ACTION_ALARM = TAG + ".Action.ALARM";

    public static final String ACTION_NETWORK_ALARM = TAG + ".Action.NETWORK_ALARM";

    /**
     * JobInfo and JobScheduler exist only from API 21, which is why this is marked for Lollipop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log log = new Log(TAG, context);

        final String action = intent.getAction();
        if (ACTION_ALARM.equals(action)) {
            log.i("Intent: action " + intent.getAction());

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU on while the screen may be off. It is acquired
            // just before the rotation and released just after it.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();

            FileUtils.logRotation(context);

            log.i("AlarmReceiver ok");

            wakeLock.release();
        }
        if (ACTION_NETWORK_ALARM.equals(action)) {
            JobScheduler jobScheduler;
            ComponentName mServiceComponent = new ComponentName(context, WifiStatusService.class);
            // Job id 0 is fixed, so scheduling again replaces any pending job with the same id
            // rather than queuing a second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, mServiceComponent);
            // Latency is 30 * 1000 = 30000 ms. The override deadline of 60000 ms makes the job run
            // within a minute even if other constraints are unmet.
            builder.setMinimumLatency(30 * 1000); // wait at least
            builder.setOverrideDeadline(60 * 1000); // maximum delay
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }
}
