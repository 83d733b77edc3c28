package com.fenlavo.alarm.core;

import androidx.annotation.NonNull;

import app.alarm.model.Alarm;

/**
 * Alarm editor callbacks; onSave also reports whether anything changed, onPinChanged the new pin.
 */
public interface AlarmEvents {
   void onDelete(@NonNull Alarm alarm);
   void onCancel();
   void onSave(@NonNull Alarm alarm, boolean changed);
   void onPinChanged(@NonNull Alarm alarm, boolean pinned);
}
