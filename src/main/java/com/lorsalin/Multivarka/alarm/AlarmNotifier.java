/*
 * Shows the notification for a due alarm, which opens MessageActivity when tapped or shown full
 * screen. showNotification creates a builder and fills its title, text, icon, color and priority
 * through buildNotification. It then attaches one activity PendingIntent and the base class's
 * dismiss PendingIntent before posting. Each alarm's id is both the notification id and the
 * PendingIntent request code.
 */
package com.lorsalin.Multivarka.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.alarm.common.PreferenceStore;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmChannel;
import app.alarm.util.AlarmLogger;

import com.lorsalin.Multivarka.MessageActivity;
import com.lorsalin.Multivarka.R;
import com.fenlavo.alarm.core.AbstractAlarmNotifier;
import com.fenlavo.alarm.core.AlarmNotificationBuilder;

public final class AlarmNotifier extends AbstractAlarmNotifier {

    @Override
    @NonNull
    protected PendingIntent createActivityPendingIntent(@NonNull final Context context,
                              @NonNull final Alarm sdkAlarm,
                              @NonNull final AlarmChannel channel) {
        // SINGLE_TOP reuses a MessageActivity already on top instead of stacking another. NEW_TASK
        // lets the start come from outside an activity, as from a notification.
        final Intent activityIntent = new Intent(context, MessageActivity.class);
        activityIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API level S a PendingIntent must declare its mutability, so IMMUTABLE is added
        // there. UPDATE_CURRENT gives an existing PendingIntent with the same request code the new
        // intent's extras.
        final int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Using the alarm id as request code gives each alarm its own PendingIntent, and a repeat
        // for the same id replaces the earlier one.
        return PendingIntent.getActivity(
                context,
                sdkAlarm.getId(),
                activityIntent,
                flag
        );
    }

    @Override
    public void showNotification(@NonNull final Context context,
                  @NonNull final Alarm sdkAlarm,
                  @NonNull final AlarmChannel channel) {
        AlarmLogger.log(LOG_TAG, "onNotify() alarm: " + sdkAlarm.describe(channel));
        final AlarmNotificationBuilder alarmNotification = new AlarmNotificationBuilder(context);
        buildNotification(alarmNotification, sdkAlarm, context, channel);

        final PendingIntent activityPendingIntent = createActivityPendingIntent(context, sdkAlarm, channel);
        // The same PendingIntent is the content and the full-screen intent.
        alarmNotification.setContentIntent(activityPendingIntent);
        alarmNotification.setFullScreenIntent(activityPendingIntent, true);

        alarmNotification.setPinPriority(Notification.PRIORITY_HIGH);
        alarmNotification.setDeleteIntent(createDismissPendingIntent(context, sdkAlarm, channel));

        alarmNotification.show(alarmNotification.buildNotification());
    }

    @Override
    public void buildNotification(@NonNull final AlarmNotificationBuilder notification,
                  @NonNull final Alarm alarm,
                  @NonNull final Context context,
                  @NonNull final AlarmChannel channel) {
        notification.setNotificationId(alarm.getId());
        // The color is resolved through the PreferenceStore's context, not the context passed in.
        notification.setColor(ContextCompat.getColor(PreferenceStore.getInstance().getContext(), R.color.primary));
        notification.setSmallIcon(R.drawable.ic_alarm_24);
        notification.setTitle(alarm.getTitle());
        notification.setText(alarm.getMessage());
        // A pinned alarm becomes an ongoing notification the user cannot swipe away.
        notification.setOngoing(alarm.isPinned());
        notification.setType(channel);

        // MAX priority and the alarm category are what systems that rank notifications by these
        // values use to treat it as an alarm.
        notification.setPriority(Notification.PRIORITY_MAX);
        notification.setCategory(Notification.CATEGORY_ALARM);
    }

}
