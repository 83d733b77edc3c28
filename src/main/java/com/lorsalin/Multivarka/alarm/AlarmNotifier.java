package com.lorsalin.Multivarka.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import app.alarm.model.d;

import com.lorsalin.Multivarka.MessageActivity;
import com.lorsalin.Multivarka.R;
import com.fenlavo.alarm.core.b_2;
import com.fenlavo.alarm.core.f;

public final class AlarmNotifier extends f {

    @Override
    @NonNull
    protected PendingIntent b(@NonNull final Context context,
                              @NonNull final d sdkAlarm,
                              @NonNull final b.b.a.f.a_2 channel) {
        final Intent activityIntent = new Intent(context, MessageActivity.class);
        // NEW_TASK is needed to start an activity from a notification. SINGLE_TOP reuses
        // MessageActivity if it is already on top. NO_USER_ACTION keeps the current activity from
        // receiving onUserLeaveHint.
        activityIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 31 a PendingIntent must declare its mutability or creation throws.
        // UPDATE_CURRENT refreshes an existing intent with the same request code.
        final int flag = Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent intent = PendingIntent.getActivity(
                context,
                sdkAlarm.r(),
                activityIntent,
                flag
        );
        return intent;
    }

    @Override
    public void e(@NonNull final Context context,
                  @NonNull final d sdkAlarm,
                  @NonNull final b.b.a.f.a_2 channel) {
        b.b.a.g.a_2.a(f.a_5, "onNotify() alarm: " + sdkAlarm.G(channel));
        final b_2 alarmNotification = new b_2(context);
        // Base fields are filled first; the intent and the remaining settings below build on them.
        f(alarmNotification, sdkAlarm, context, channel);

        final PendingIntent activityPendingIntent = b(context, sdkAlarm, channel);
        // The same PendingIntent is passed to both D and n.
        alarmNotification.D(activityPendingIntent);
        alarmNotification.n(activityPendingIntent, true);

        alarmNotification.v(1);
        alarmNotification.E(d(context, sdkAlarm, channel));

        final Notification n = alarmNotification.A();
        alarmNotification.y(n);
    }

    @Override
    public void f(@NonNull final b_2 notification,
                  @NonNull final d alarm,
                  @NonNull final Context context,
                  @NonNull final b.b.a.f.a_2 channel) {
        notification.H(alarm.r());
        notification.C(a.g.e.a_2.b(b.b.b.c.b_2.b().c(), R.color.primary));
        notification.F(R.drawable.ic_alarm_24);
        notification.J(R.drawable.ic_alarm_24);
        notification.K(alarm.u());
        notification.G(alarm.s());
        notification.I(alarm.v());
        notification.B(channel);

        // PRIORITY_MAX sets ranking on devices that predate notification channels; on newer ones
        // the channel's importance governs.
        notification.r(Notification.PRIORITY_MAX);
        notification.f(Notification.CATEGORY_ALARM);
    }

}
