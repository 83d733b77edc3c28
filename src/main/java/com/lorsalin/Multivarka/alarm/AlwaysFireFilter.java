package com.lorsalin.Multivarka.alarm;

import androidx.annotation.NonNull;

import app.alarm.model.d;

public final class AlwaysFireFilter extends com.fenlavo.alarm.core.a_2.h {

    @Override
    public boolean e(@NonNull final d sdkAlarm) {
        return true;
    }

}
