package com.fenlavo.alarm.core;

import androidx.annotation.NonNull;

import app.alarm.model.Alarm;

/**
 * Alarm lifecycle callbacks; onShown and onSnoozed also report whether the alarm was canceled.
 */
public interface AlarmEvents {
   void onDismissed(@NonNull Alarm alarm);
   void onReset();
   void onShown(@NonNull Alarm alarm, boolean canceled);
   void onSnoozed(@NonNull Alarm alarm, boolean canceled);
}
