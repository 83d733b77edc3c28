package com.lorsalin.Multivarka

import com.lorsalin.Multivarka.alarm.AlarmScheduler
import com.lorsalin.Multivarka.settings.RingtoneSettings
import com.fenlavo.alarm.core.AlarmHelper

object AlarmServiceLocator {
    val alarmLoader: AlarmScheduler
        get() {
            // The cast throws ClassCastException unless the helper's loader is an AlarmScheduler.
            return AlarmHelper.getInstance().loader as AlarmScheduler
        }

    val store: RingtoneSettings by lazy {
        RingtoneSettings().apply {
            applyDefaults()
        }
    }
}
