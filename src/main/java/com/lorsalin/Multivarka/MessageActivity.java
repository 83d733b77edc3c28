/*
 * Alert screen launched when an alarm fires. It shows itself over the lock screen and turns the
 * screen on, then clears the stored enabled flag. It plays the stored ringtone at the stored
 * volume and vibrates for as long as the player reports. OK stops the sound and vibration and also
 * cancels the scheduled alarm before closing. A key press or a touch outside the window stops them
 * and closes without that cancel.
 */
package com.lorsalin.Multivarka;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorsalin.Multivarka.alarm.AlarmScheduler;
import com.fenlavo.view.widget.shaper.ShaperView;

public class MessageActivity extends Activity implements View.OnTouchListener {

    private final AlarmPlayer alarmPlayer = new AlarmPlayer();

    private Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 and above use the activity methods for lock-screen display and turning the screen
        // on. Older versions set the equivalent window flags, plus keep-screen-on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        // requestDismissKeyguard exists only from API 26, so older versions just show over the
        // keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard(this, null);
        }

        // Not-touch-modal together with watch-outside-touch is what lets onTouch receive
        // ACTION_OUTSIDE for taps beyond the window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.message_activity);
        getWindow().getDecorView().setOnTouchListener(this);

        // The alarm is marked off as soon as it fires, so MainActivity shows the box unchecked
        // next time.
        AlarmServiceLocator.INSTANCE.getStore().setEnabled(false);
        AlarmServiceLocator.INSTANCE.getStore().save();

        String path = AlarmServiceLocator.INSTANCE.getStore().ringtonePath;
        int volume = AlarmServiceLocator.INSTANCE.getStore().getVolume();
        alarmPlayer.startPlayer(getApplicationContext(), path, volume);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration lasts the player's reported duration, read after startPlayer has run.
        vibrator.vibrate(alarmPlayer.getDuration());
        Log.d("duration", "duration=" + alarmPlayer.getDuration());

        ShaperView button = findViewById(R.id.ok_button);
        button.setChecked(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmScheduler alarmLoader = AlarmServiceLocator.INSTANCE.getAlarmLoader();
                alarmLoader.cancelAlarm();
                alarmPlayer.stopPlayer();
                vibrator.cancel();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Also reached without OK or a key, e.g. on rotation, where onCreate starts them again.
        alarmPlayer.stopPlayer();
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key with a non-negative code dismisses the alarm.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode >= 0) {
            alarmPlayer.stopPlayer();
            vibrator.cancel();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        // Only an outside tap dismisses; other touches go to the normal touch handling.
        if (motion.getAction() == MotionEvent.ACTION_OUTSIDE){
            alarmPlayer.stopPlayer();
            vibrator.cancel();
            finish();
            return true;
        } else return super.onTouchEvent(motion);
    }
}
