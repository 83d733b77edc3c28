package com.fenlavo.alarm.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.alarm.model.Alarm;
import app.alarm.model.AlarmWithChannel;
import app.alarm.model.AlarmChannel;
import app.alarm.util.AlarmLogger;
import app.alarm.util.ParcelHelper;

/**
 * Subclasses only fill in the notification content. This class then attaches the tap and dismiss
 * intents and shows it.
 */
public abstract class AbstractAlarmNotifier {
    public static final String LOG_TAG = "AlarmNotifier";

    /**
     * Here goes implementation of custom notification builder.
     *
     * @param builder  notification builder instance
     * @param alarm    alarm for notification
     * @param context  context
     * @param channel  notification channel
     */
    protected abstract void buildNotification(AlarmNotificationBuilder builder, Alarm alarm,
                                              Context context, AlarmChannel channel);

    /**
     * Factory method for {@link Intent} targeting the activity class of {@link AlarmHelper}.
     *
     * @param alarm any alarm instance
     * @param context any app context
     * @param channel application notification channel
     * @return an {@link Intent} instance targeting the alarm activity
     */
    protected Intent createIntent(Context context, Alarm alarm,
                                  AlarmChannel channel) {
        // NEW_TASK is required to start an activity from a non-activity context. setFlags replaces
        // any existing flags before the others are added.
        Intent intent = new Intent(context, AlarmHelper.getInstance().getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Factory method for {@link PendingIntent} pointing to the alarm activity.
     *
     * @param alarm alarm instance
     * @param context any app context
     * @param channel application notification channel
     * @return an {@link PendingIntent} instance targeting the alarm activity
     */
    protected PendingIntent createActivityPendingIntent(Context context, Alarm alarm,
                                                        AlarmChannel channel) {
        Intent intent = createIntent(context, alarm, channel);
        // From Android 12 (S), a PendingIntent must declare its mutability or creation fails.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The alarm id is the request code, so each alarm gets its own PendingIntent, and repeated
        // calls for one alarm reuse it.
        return PendingIntent.getActivity(context, alarm.getId(),
                intent, flags);
    }

    /**
     * Factory method for {@link Intent} targeting {@link SDKAlarmDismissedReceiver}.
     *
     * @param context  any app context
     * @param alarm alarm instance
     * @param channel application notification channel
     * @return an {@link Intent} instance targeting {@link SDKAlarmDismissedReceiver}
     */
    protected Intent createDismissIntent(Context context, Alarm alarm,
                                         AlarmChannel channel) {
        return new Intent(context, SDKAlarmDismissedReceiver.class);
    }

    /**
     * Factory method for {@link PendingIntent} targeting {@link SDKAlarmDismissedReceiver}.
     *
     * @param context any app context
     * @param alarm alarm instance
     * @param channel application notification channel
     * @return {@link PendingIntent} instance targeting {@link SDKAlarmDismissedReceiver}
     */
    protected PendingIntent createDismissPendingIntent(Context context, Alarm alarm,
                                                       AlarmChannel channel) {
        Intent intent = createDismissIntent(context, alarm, channel);
        // Alarm and channel are serialized together so both travel in a single extra.
        intent.putExtra("SDKAlarmWrapper", ParcelHelper.toBytes(new AlarmWithChannel(alarm, channel)));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same alarm
        // id.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, alarm.getId(),
                intent, flags);
    }

    /**
     * Display notification.
     *
     * @param context any app context
     * @param alarm alarm instance
     * @param channel application notification channel
     */
    public void showNotification(Context context, Alarm alarm,
                                 AlarmChannel channel) {
        AlarmLogger.log(LOG_TAG, "onNotify() alarm: " + alarm.describe(channel));
        AlarmNotificationBuilder builder = new AlarmNotificationBuilder(context);
        buildNotification(builder, alarm, context, channel);
        builder.setContentIntent(createActivityPendingIntent(context, alarm, channel));
        builder.setDeleteIntent(createDismissPendingIntent(context, alarm, channel));
        // The content and delete intents are set after buildNotification, so any a subclass set
        // there are replaced.
        builder.show(builder.buildNotification());
    }
}
