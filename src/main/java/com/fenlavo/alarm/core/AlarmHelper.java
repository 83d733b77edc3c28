/*
 * Schedules alarms through the platform AlarmManager and passes alarm events to one configurable
 * Listener, held in a process-wide singleton that the receivers and loader services also read. An
 * app configures it once through the chained setters (context, listener, loader and notifier
 * classes, receiver class), then calls schedule, scheduleReminder or scheduleWithPin.
 * scheduleInternal asks the listener whether to schedule, picks an AlarmScheduler by SDK level and
 * registers a broadcast PendingIntent that carries the alarm and channel as bytes. The configured
 * receiver class gets that broadcast when the alarm fires, and cancelAlarm rebuilds a matching
 * PendingIntent from the same receiver class and alarm id to remove it.
 */
package com.fenlavo.alarm.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;

import app.alarm.res.R;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;
import app.alarm.model.AlarmWithChannel;
import app.alarm.util.AlarmLogger;
import app.alarm.util.ParcelHelper;
import app.alarm.util.TimeUtils;

import app.alarm.common.TaskRunner;

/**
 * AlarmHelper helps
 * - to schedule the alarms;
 * - to notify the listener when event happened;
 * - to check is the alarm can be scheduled;
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AlarmHelper {

    // Strategy for handing a wake-up time to AlarmManager; createScheduler builds a new
    // implementation on every scheduling call, chosen from the running SDK level.
    private interface AlarmScheduler {
        void set(AlarmManager mgr, long triggerAtTime, PendingIntent pendingIntent);
    }

    // Chosen only when the SDK is below KitKat, with plain set and RTC_WAKEUP so the device wakes
    // at the wall-clock time.
    private static final class InexactAlarmScheduler implements AlarmScheduler {
        @Override
        public void set(AlarmManager mgr, long triggerAtTime, PendingIntent pendingIntent) {
            mgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    // Chosen from KitKat up to, but not including, M; setExact asks for delivery at the given time
    // instead of a batched window.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static final class ExactAlarmScheduler19 implements AlarmScheduler {
        @Override
        public void set(AlarmManager mgr, long triggerAtTime, PendingIntent pendingIntent) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    // Looks up setExactAndAllowWhileIdle by reflection so the alarm can also fire while the device
    // is idle. Any failure falls back to setExact, whether it is a missing method or an exception
    // thrown by the call itself, which invoke wraps.
    @TargetApi(Build.VERSION_CODES.M)
    private static class AllowWhileIdleScheduler implements AlarmScheduler {
        @Override
        public void set(AlarmManager mgr, long triggerAtTime, PendingIntent pendingIntent) {
            try {
                Class manager = mgr.getClass();
                Method method = manager.getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class);
                method.invoke(mgr, AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            } catch (Throwable t) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            }
        }
    }

    // On S and above exact alarms can be refused with a SecurityException. This wrapper catches
    // anything the inherited path throws, including from the setExact fallback, logs it and hands
    // it to reportError, so scheduleInternal still goes on to its notify step.
    @TargetApi(Build.VERSION_CODES.S)
    private static final class ExactAlarmScheduler31 extends AllowWhileIdleScheduler {
        @Override
        public void set(AlarmManager mgr, long triggerAtTime, PendingIntent pendingIntent) {
            try {
                super.set(mgr, triggerAtTime, pendingIntent);
            } catch (Throwable t) {
                AlarmLogger.logError(t);
                AlarmHelper.getInstance().reportError(t);
            }
        }
    }

    // Callback base class in which every method except canSchedule does nothing, so a subclass
    // overrides only the events it needs. shouldSchedule calls canSchedule before every schedule
    // and again when an alarm fires, and the base version throws, so a listener in use needs its
    // own.
    public static class Listener {

        public boolean canSchedule(@NonNull Alarm alarm) {
            throw new NullPointerException();
        }

        public void onAlarmDismissed(@NonNull Alarm alarm, @Nullable AlarmChannel channel) {
        }

        public void onAlarmShown(@NonNull Alarm alarm, @Nullable AlarmChannel channel) {
        }

        public void onError(@NonNull Throwable throwable) {
        }

        public void onScheduled(@NonNull Alarm alarm, @Nullable AlarmChannel channel,
                                long millis, @NonNull String notifyText) {
        }

    }

    // Volatile so that the double-checked locking in getInstance never hands another thread a
    // reference to a partly built instance.
    private static volatile AlarmHelper instance;

    private Listener listener;
    private Context context;
    private AbstractAlarmLoader loader;
    private AbstractAlarmNotifier notifier;

    private DefaultAlarmStyle style;
    // Defaults stay in place until the setters replace them. The receiver class decides which
    // BroadcastReceiver gets the alarm broadcasts, and cancelAlarm reads the same field, so
    // changing it between scheduling and cancelling stops the cancel from matching.
    private Class<? extends Activity> activityClass = Activity.class;
    private Class<? extends SDKAlarmReceiver> receiverClass = SDKAlarmReceiver.class;

    // Used as the notify argument by schedule and scheduleReminder; when true, each alarm that is
    // actually registered also produces an onScheduled callback with the delay text.
    private boolean notifyOnAdd;
    private HashSet<Integer> scheduledIds = new HashSet<>();

    private AlarmHelper() {
    }

    // The alarm id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an existing
    // match. Because PendingIntent matching ignores extras, scheduling the same id again, even on
    // another channel, overwrites the earlier alarm instead of adding a second one.
    private PendingIntent createPendingIntent(@NonNull Context context, @NonNull Alarm alarm,
                                              @NonNull AlarmChannel channel) {
        Intent intent = new Intent(context, getReceiverClass());
        // The alarm and channel travel as bytes under "SDKAlarmWrapper", the key that
        // SDKAlarmReceiver and SDKAlarmDismissedReceiver read back with ParcelHelper.fromBytes.
        byte[] bytes = ParcelHelper.toBytes(new AlarmWithChannel(alarm, channel));
        intent.putExtra("SDKAlarmWrapper", bytes);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From S on a PendingIntent must declare its mutability; cancelAlarm builds the same flags
        // so both sides match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, alarm.getId(), intent, flags);
    }

    private AlarmScheduler createScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new ExactAlarmScheduler31();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new AllowWhileIdleScheduler();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ExactAlarmScheduler19();
        }
        return new InexactAlarmScheduler();
    }

    // The first unsynchronized read avoids taking the lock once the instance exists; the second
    // read inside the lock stops two threads that both saw null from creating two instances.
    public static AlarmHelper getInstance() {
        AlarmHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AlarmHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AlarmHelper();
                }
            }
        }
        return localInstance;
    }

    //
    //
    // Set up methods
    //
    //

    @NonNull
    public AlarmHelper setActivityClass(@NonNull Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    @NonNull
    public AlarmHelper setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    @NonNull
    public AlarmHelper setListener(@NonNull Listener listener) {
        this.listener = listener;
        return this;
    }

    // Requires a public no-argument constructor. On any failure the error is only logged and the
    // previous loader is kept, so getLoader can stay null and the loader services then log an
    // error instead of loading.
    @NonNull
    public AlarmHelper setLoaderClass(@NonNull Class<? extends AbstractAlarmLoader> loaderClass) {
        try {
            Class<?> clazz = Class.forName(loaderClass.getName());
            loader = loaderClass.cast(clazz.getConstructor().newInstance());
        } catch (Throwable t) {
            AlarmLogger.logError(t);
        }
        return this;
    }

    @NonNull
    public AlarmHelper setLogging(boolean enable) {
        AlarmLogger.setEnabled(enable);
        return this;
    }

    // Same reflective creation as setLoaderClass; while notifier stays null, notifyAlarm returns
    // without showing anything.
    @NonNull
    public AlarmHelper setNotifierClass(@NonNull Class<? extends AbstractAlarmNotifier> notifierClass) {
        try {
            Class<?> clazz = Class.forName(notifierClass.getName());
            notifier = notifierClass.cast(clazz.getConstructor().newInstance());
        } catch (Throwable t) {
            AlarmLogger.logError(t);
        }
        return this;
    }

    @NonNull
    public AlarmHelper setNotifyOnAdd(boolean notifyOnAdd) {
        this.notifyOnAdd = notifyOnAdd;
        return this;
    }

    @NonNull
    public AlarmHelper setReceiverClass(@NonNull Class<? extends SDKAlarmReceiver> receiverClass) {
        this.receiverClass = receiverClass;
        return this;
    }

    //
    //
    // Notifiers
    //
    //

    void reportError(@NonNull final Throwable throwable) {
        // The listener is fetched when the background task runs, not when reportError is called,
        // so a listener set in between still receives the error.
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                Listener listener = getInstance().getListener();
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        });
    }

    // The text is built on the calling thread from R.string.snooze_text with the formatted delay.
    // onScheduled is then posted to the main looper, and the listener field is read only when that
    // runnable runs, so a listener cleared in the meantime is skipped.
    public void notifyListenerDelayed(final @NonNull Context context, final long delayMillis, @NonNull final Alarm alarm,
                                      @NonNull final AlarmChannel channel) {
        String timeString = TimeUtils.formatElapsed(delayMillis);
        final String notifyText = context.getString(R.string.snooze_text, timeString);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScheduled(alarm, channel, delayMillis, notifyText);
                }
            }
        });
    }

    // Returns quietly if any argument or the notifier is null; otherwise the configured notifier
    // decides how the notification is rendered.
    public void notifyAlarm(@NonNull Context context, @NonNull Alarm alarm, @NonNull AlarmChannel channel) {
        if (context == null || alarm == null || notifier == null || channel == null) {
            return;
        }
        AlarmLogger.log("AlarmHelper", "notify() alarm: " + alarm.describe(channel));
        notifier.showNotification(context, alarm, channel);
    }

    // Goes through notifyAlarm on the PIN channel, so the same null checks apply.
    public void notifyPinned(Context context, @NonNull Alarm alarm) {
        notifyAlarm(context, alarm, AlarmChannel.PIN);
    }

    //
    //
    // Scheduler methods
    //
    //

    public void scheduleReminder(@NonNull Context context, @NonNull Alarm alarm) {
        scheduleInternal(context, alarm, AlarmChannel.REMINDER, notifyOnAdd);
    }

    // A pinned alarm first gets its pin notification and is then scheduled on the given channel. A
    // null alarm skips the pin step and is ignored by scheduleInternal.
    public void scheduleWithPin(@NonNull Context context, @Nullable Alarm alarm,
                                @NonNull AlarmChannel channel) {
        if (alarm != null && alarm.isPinned()) {
            notifyPinned(context, alarm);
        }
        schedule(context, alarm, channel);
    }

    public void schedule(Context context, Alarm alarm, @NonNull AlarmChannel channel) {
        scheduleInternal(context, alarm, channel, notifyOnAdd);
    }

    public void scheduleInternal(Context context, final Alarm alarm,
                                 final AlarmChannel channel, boolean notify) {

        // Null arguments, a missing listener or a listener that refuses the alarm all end here
        // with no callback at all.
        if (context == null || alarm == null || channel == null) return;

        if (!shouldSchedule(alarm)) return;

        final int id = alarm.getId();
        long timeMillis = alarm.nextTriggerMillis();
        long currTimeMillis = System.currentTimeMillis();

        // A trigger time in the past, or -1 for no next time, registers nothing. Instead
        // onAlarmDismissed runs on a background thread, and the listener is checked again inside
        // because it can change before the task runs. For example, a trigger of now minus 1000 ms
        // ends here as dismissed.
        if (timeMillis < currTimeMillis || timeMillis == -1) {
            if (listener != null) {
                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAlarmDismissed(alarm, channel);
                        }
                    }
                });
            }
            return;
        }

        AlarmLogger.log("AlarmHelper", "addAlarm() " + alarm.describe(channel));

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context, alarm, channel);
        AlarmScheduler scheduler = createScheduler();
        // On S and above a refused exact alarm is caught inside the scheduler, so the notify step
        // below still runs.
        scheduler.set(manager, timeMillis, pendingIntent);

        if (notify) {
            // The delay uses the same currTimeMillis as the past-time check. For example, a
            // trigger at 1,000,060,000 with now at 1,000,000,000 gives 60,000 ms, which is
            // formatted into the snooze text.
            long delayMillis = timeMillis - currTimeMillis;
            notifyListenerDelayed(context, delayMillis, alarm, channel);
        }

        scheduledIds.add(id);
    }

    //
    //
    // Checked methods
    //
    //

    public boolean canScheduleExact() {
        // Reads the stored context, so setContext must have run first. Below S no exact-alarm
        // permission exists, so the answer is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return alarmMgr.canScheduleExactAlarms();
        }
        return true;
    }

    public boolean hasNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Tiramisu on; below that the method
        // reports true. It also reads the stored context, so setContext must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    //
    //
    // Getters
    //
    //

    @NonNull
    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @Nullable
    public AbstractAlarmLoader getLoader() {
        return loader;
    }

    @NonNull
    public DefaultAlarmStyle getStyle() {
        // Created lazily on the first call without any locking, so two threads calling it at once
        // can each build a style.
        if (style == null) {
            style = new DefaultAlarmStyle();
        }
        return style;
    }

    //
    //
    // Checkers
    //
    //

    @Nullable
    public Listener getListener() {
        return listener;
    }

    @Nullable
    public Class<? extends SDKAlarmReceiver> getReceiverClass() {
        return receiverClass;
    }

    // False when no listener is set or the alarm is null; otherwise the listener decides.
    // SDKAlarmReceiver asks the same question again when the alarm fires.
    public boolean shouldSchedule(Alarm alarm) {
        return listener != null && alarm != null && listener.canSchedule(alarm);
    }

    //
    //
    // Cancel methods
    //
    //

    public final void cancelAlarm(Context context, int alarmID) {
        if (context == null) {
            return;
        }
        // Rebuilds a PendingIntent with the same receiver class, request code and flags as
        // createPendingIntent. Extras are ignored when PendingIntents are matched, so this finds
        // the alarm scheduled for that id on any channel.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context, getReceiverClass());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmID, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        AlarmLogger.log("AlarmHelper", "Cancel Alarm");
    }

    public final void cancelNotification(Context context, int alarmID) {
        // The alarm id doubles as the notification id here.
        AlarmNotificationBuilder.cancelNotification(context, alarmID);
    }

    public final void cancelAlarmAndNotification(Context context, int alarmID) {
        cancelAlarm(context, alarmID);
        cancelNotification(context, alarmID);
    }

}
