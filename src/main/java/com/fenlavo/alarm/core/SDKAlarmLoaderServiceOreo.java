package com.fenlavo.alarm.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.alarm.util.AlarmLogger;

/**
 * AlarmLoaderService starts the loader on Oreo and above
 * (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O).
 * <p>
 * Do not start any work inside the service! This service is used only to
 * start the loader!
 */
public class SDKAlarmLoaderServiceOreo extends JobIntentService {

    static void startWork(Context context, Intent work) {
        // The job id 100500 must stay the same on every call and be unique among the app's
        // JobIntentService classes.
        JobIntentService.enqueueWork(context, SDKAlarmLoaderServiceOreo.class, 100500, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        AlarmLogger.log("SDKAlarmLoaderService", "onHandleWork()");
        // The loader is null if it was never configured; this is logged rather than thrown.
        AbstractAlarmLoader loader = AlarmHelper.getInstance().getLoader();
        if (loader != null) {
            loader.loadAlarms();
        } else {
            AlarmLogger.logError(new RuntimeException("SDKAlarmLoader should not be null"));
        }
    }

}
