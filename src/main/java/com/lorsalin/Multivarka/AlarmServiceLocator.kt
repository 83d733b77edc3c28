package com.lorsalin.Multivarka

import com.lorsalin.Multivarka.alarm.AlarmLoader
import com.lorsalin.Multivarka.settings.RingtoneSettings
import com.fenlavo.alarm.core.AlarmHelper

object AlarmServiceLocator {
    val alarmLoader: AlarmLoader
        get() {
            // The cast throws ClassCastException unless the helper's loader is an AlarmLoader.
            return AlarmHelper.getInstance().loader as AlarmLoader
        }

    val store: RingtoneSettings by lazy {
        RingtoneSettings().apply {
            applyDefaults()
        }
    }
}
