package com.fenlavo.alarm.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.alarm.util.AlarmLogger;

/**
 * AlarmLoaderService starts the loader on devices
 * lower than Oreo (Build.VERSION.SDK_INT < Build.VERSION_CODES.O).
 * <p>
 * Do not start any work inside the service! This service is used only to
 * start the loader!
 */
public class SDKAlarmLoaderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        AlarmLogger.logSeparator();
        AlarmLogger.log("SDKAlarmLoaderService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        AlarmLogger.log("SDKAlarmLoaderService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmLogger.log("SDKAlarmLoaderService", "onStartCommand()");
        // The loader is null if setLoaderClass was never called or could not instantiate the
        // class. This is logged, not thrown.
        AbstractAlarmLoader loader = AlarmHelper.getInstance().getLoader();
        if (loader != null) {
            loader.loadAlarms();
        } else {
            AlarmLogger.logError(new RuntimeException("SDKAlarmLoader should not be null"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
