/*
 * Lets every alarm be scheduled, since canSchedule returns true for any alarm.
 */
package com.lorsalin.Multivarka.alarm;

import androidx.annotation.NonNull;

import app.alarm.model.Alarm;

public final class AlwaysFireFilter extends com.fenlavo.alarm.core.AlarmHelper.Listener {

    @Override
    public boolean canSchedule(@NonNull final Alarm sdkAlarm) {
        return true;
    }

}
