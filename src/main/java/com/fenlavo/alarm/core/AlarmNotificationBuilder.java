/*
 * Builds and posts alarm notifications on top of NotificationCompat.Builder. On O and above it
 * also registers four notification channels (reminder, message, pin and info) the first time a
 * notification is built. Several setters here replace same-named builder methods and only store
 * values. buildNotification applies all stored values at once, choosing channel, sound, vibration
 * and priority from the stored type, so the setters take effect only when it runs. show or
 * notifyWithId then post the result through the context held by AlarmHelper.
 */
package com.fenlavo.alarm.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.alarm.model.AlarmChannel;

public class AlarmNotificationBuilder extends NotificationCompat.Builder {

    // Vibration pattern.
    private static final long[] vibrationPattern = {500, 500, 250, 250, 250, 250, 250};

    // Is used to set only once on first call and not to create channels twice.
    private static boolean channelsCreated = false;

    /**
     * Only the first call per process on O or above does any work; later calls return at once, so
     * the sound and vibrate flag passed the first time are the ones the channels keep. It uses
     * AlarmHelper's context, so setContext must have run, and the static flag is not synchronized.
     */
    public static void createChannels(Uri alarmSound, boolean vibrate) {

        if (channelsCreated || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager manager = (NotificationManager) AlarmHelper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // A null sound falls back to the system default notification sound for both audible
        // channels.
        Uri sound = alarmSound != null ? alarmSound :
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channel for reminder notifications.
        AlarmChannel reminder = AlarmChannel.REMINDER;
        NotificationChannel reminderChannel = new NotificationChannel(
                reminder.getChannelId(), reminder.getDisplayName(), NotificationManager.IMPORTANCE_HIGH);
        reminderChannel.setSound(sound, audioAttributes);
        reminderChannel.enableVibration(vibrate);
        reminderChannel.setDescription(reminder.getSummary());
        reminderChannel.enableLights(true);
        reminderChannel.setLightColor(Color.RED);
        // The pattern lists alternating off and on durations in milliseconds, starting with a
        // pause: 500 off, 500 on, then 250 off, on, off, on, off.
        reminderChannel.setVibrationPattern(vibrationPattern);
        reminderChannel.setShowBadge(true);

        manager.createNotificationChannel(reminderChannel);

        // Channel for message notifications.
        AlarmChannel message = AlarmChannel.MESSAGE;
        NotificationChannel messageChannel = new NotificationChannel(
                message.getChannelId(), message.getDisplayName(), NotificationManager.IMPORTANCE_HIGH);
        messageChannel.setSound(sound, audioAttributes);
        messageChannel.enableVibration(vibrate);
        messageChannel.setDescription(message.getSummary());
        messageChannel.enableLights(true);
        messageChannel.setVibrationPattern(vibrationPattern);
        messageChannel.setShowBadge(true);

        manager.createNotificationChannel(messageChannel);

        // Channel for pin notifications.
        AlarmChannel pin = AlarmChannel.PIN;
        // Pin and info channels use low importance with no sound, vibration or lights, unlike the
        // reminder and message channels above.
        NotificationChannel pinChannel = new NotificationChannel(
                pin.getChannelId(), pin.getDisplayName(), NotificationManager.IMPORTANCE_LOW);
        pinChannel.setSound(null, null);
        pinChannel.enableVibration(false);
        pinChannel.setDescription(pin.getSummary());
        pinChannel.enableLights(false);
        pinChannel.setShowBadge(true);

        manager.createNotificationChannel(pinChannel);

        // Channel for info notifications.
        AlarmChannel info = AlarmChannel.INFO;
        NotificationChannel infoChannel = new NotificationChannel(
                info.getChannelId(), info.getDisplayName(), NotificationManager.IMPORTANCE_LOW);
        infoChannel.setSound(null, null);
        infoChannel.enableVibration(false);
        infoChannel.setDescription(info.getSummary());
        infoChannel.enableLights(false);
        infoChannel.setShowBadge(true);

        manager.createNotificationChannel(infoChannel);

        // Set only after all four channels exist, so an exception partway through leaves it false
        // and the next build tries again.
        channelsCreated = true;
    }

    /**
     * A null context is ignored; AlarmHelper.cancelNotification passes the alarm id as the
     * notification id.
     */
    public static void cancelNotification(Context context, int notificationID) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    /**
     * color starts at 0 and only -1 skips coloring, so without a setColor call the notification is
     * colored with 0. Both priorities start at 0, the default priority, until set.
     */
    private int color, pinPriority, priority;
    private boolean ongoing, vibrate = true;
    private int notificationId;
    private Uri ringtoneUri;
    private Bitmap largeIcon;
    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;
    private AlarmChannel type;
    private String text, title;

    /**
     * Starts on the reminder channel id; buildNotification later reassigns the channel from the
     * stored type.
     */
    public AlarmNotificationBuilder(Context context) {
        super(context, AlarmChannel.REMINDER.getChannelId());
        type = AlarmChannel.REMINDER;
    }

    public Notification buildNotification() {

        // Channels are created once, on the first build.
        createChannels(ringtoneUri, vibrate);

        // A type set to null is treated as REMINDER, so only the reminder path gets sound and
        // lights.
        AlarmChannel notificationType = type != null ? type : AlarmChannel.REMINDER;
        boolean reminder = notificationType == AlarmChannel.REMINDER;

        // Set sound, LED lights and vibration for reminders.
        if (reminder) {
            // A missing ringtone becomes the default notification sound and is stored back, so
            // later builds on this builder reuse it. On O and above the channel's own settings
            // govern sound and vibration, so these calls matter mainly below O.
            if (ringtoneUri == null) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            setSound(ringtoneUri);
            // The LED is white, on for 1000 ms and off for 3000 ms.
            setLights(Color.WHITE, 1000, 3000);

            if (vibrate) {
                setVibrate(vibrationPattern);
            }
        }

        if (largeIcon != null) {
            setLargeIcon(largeIcon);
        }

        // Set notification priority.
        super.setPriority(notificationType == AlarmChannel.PIN ? pinPriority : priority);

        // Set notification color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && color != -1) {
            // setColor, setPriority, setContentIntent, setDeleteIntent and setOngoing are
            // overridden in this class to only store fields, so the real builder methods must be
            // reached through super.
            super.setColor(color);
        }

        // The channel always follows the stored type, whatever id the constructor used.
        setChannelId(notificationType.getChannelId());
        setWhen(System.currentTimeMillis());
        setVisibility(Notification.VISIBILITY_PUBLIC);

        setContentTitle(title);
        setContentText(text);
        super.setContentIntent(contentIntent);
        super.setDeleteIntent(deleteIntent);
        super.setOngoing(ongoing);
        // Ongoing notifications stay when tapped; all others are removed on tap.
        setAutoCancel(!ongoing);

        return super.build();
    }

    //
    //
    // Setters
    //
    //

    public AlarmNotificationBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public AlarmNotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public AlarmNotificationBuilder setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    /**
     * show posts under this id. It starts at 0, so repeated shows without setting it replace one
     * another.
     */
    public AlarmNotificationBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public AlarmNotificationBuilder setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public AlarmNotificationBuilder setPinPriority(int priority) {
        this.pinPriority = priority;
        return this;
    }

    public AlarmNotificationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public AlarmNotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public AlarmNotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlarmNotificationBuilder setType(AlarmChannel type) {
        this.type = type;
        return this;
    }

    //
    //
    // Notifiers
    //
    //

    public void notifyWithId(int notificationID, Notification notification) {
        // Uses AlarmHelper's context rather than the builder's, so AlarmHelper.setContext must
        // have run; posting again with the same id replaces the notification already shown.
        NotificationManager manager =
                (NotificationManager) AlarmHelper.getInstance().getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationID, notification);
    }

    public void show(Notification notification) {
        notifyWithId(notificationId, notification);
    }

}
