/*
 * Main screen for setting a timed alarm. Two 24-hour pickers give an end time and a duration.
 * AlarmScheduler.millisUntil turns them into a delay that drives both a live countdown label and
 * the scheduled alarm. A two-state checkbox turns the alarm on or off. Checking it may first ask
 * for notification permission, and it is refused when the duration is 00:00. Picker values and the
 * on/off flag are persisted through the shared store from AlarmServiceLocator, so they are
 * restored in onCreate and are also visible to MessageActivity. The countdown timer runs only
 * between onResume and onPause or finish.
 */
package com.lorsalin.Multivarka;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsalin.Multivarka.alarm.AlarmScheduler;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.view.activity.HtmlActivity;
import com.fenlavo.view.widget.infinite.CheckState;
import com.fenlavo.view.widget.infinite.CheckedChangeListener;
import com.fenlavo.view.widget.infinite.InfiniteCheckBox;

import lib.common.core.app.CountdownTimer;
import app.alarm.common.PreferenceStore;
import lib.common.ui.anim.ViewAnimations;
import app.alarm.util.TimeUtils;
import app.alarm.util.ViewUtils;

public final class MainActivity extends AppCompatActivity {

    private InfiniteCheckBox infiniteCheckBox;
    private Toast toast;
    private PermissionRequester permissionRequester;

    private TimePicker endTimePicker;
    private TimePicker durationTimePicker;
    private TextView timeText;
    private ImageView imageView;

    /**
     * Only onStarted routes to onCheckChanged; onSettled keeps the library's default behaviour.
     */
    private final CheckedChangeListener<InfiniteCheckBox> checkChangeListener = new CheckedChangeListener<InfiniteCheckBox>() {
        @Override
        public void onStarted(InfiniteCheckBox view, CheckState state) {
            onCheckChanged(state);
        }

        @Override
        public void onSettled(InfiniteCheckBox view, CheckState state) {
            CheckedChangeListener.Defaults.onSettled(this, view, state);
        }
    };
    private final CountdownTimer.Listener timeChangedCallback = duration -> updateTimeText(duration);
    private CountdownTimer countdownTimer;

    private final long animDuration = 500L;

    /**
     * The requester is built only on API 33 and above, where POST_NOTIFICATIONS exists. On older
     * versions it stays null and requestNotificationPermission only resets the checkbox.
     */
    public MainActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionRequester = new PermissionRequester("android.permission.POST_NOTIFICATIONS", this);
        }
    }

    private void onCheckChanged(CheckState checkState) {
        // State value 1 is the checked state defined in setupCheckBox; value 0 is unchecked.
        boolean isChecked = checkState.getValue() == 1;
        if (isChecked) {
            if (AlarmHelper.getInstance().hasNotificationPermission()) {
                applyAlarmState(true);
            } else {
                requestNotificationPermission();
            }
        } else {
            applyAlarmState(false);
        }
    }

    private void updateTimeText(long millis) {
        timeText.setText(TimeUtils.formatClock(millis));
    }

    /**
     * The listener is detached while the state is set in code, so this change cannot call back
     * into onCheckChanged. It is then reattached.
     */
    private void updateCheckBoxState(boolean isOn) {
        infiniteCheckBox.setOnCheckedChangeListener(null);
        infiniteCheckBox.selectState(isOn ? 1 : 0, false);
        infiniteCheckBox.setOnCheckedChangeListener(checkChangeListener);
        animateImage(isOn, animDuration);
    }

    /**
     * Zero-pads both fields to two digits, e.g. hour 7, minute 5 gives "07:05".
     */
    private String getEndTimeText() {
        int hour = endTimePicker.getCurrentHour();
        int min = endTimePicker.getCurrentMinute();
        StringBuilder hourText = new StringBuilder();
        if (hour < 10)
            hourText.append('0');

        hourText.append(hour).append(':');
        if (min < 10)
            hourText.append('0');
        hourText.append(min);
        return hourText.toString();
    }

    private long getDurationMillis() {
        AlarmScheduler alarmLoader = AlarmServiceLocator.INSTANCE.getAlarmLoader();
        return alarmLoader.millisUntil(endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute(), durationTimePicker.getCurrentHour(), durationTimePicker.getCurrentMinute());
    }

    /**
     * If launching a VIEW intent throws, the outer catch falls back to opening the URL in
     * HtmlActivity.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } catch (Throwable t) {
            HtmlActivity.launch(url);
        }
    }

    private void bindViews() {
        endTimePicker = findViewById(R.id.end_time_picker);
        endTimePicker.setIs24HourView(true);

        durationTimePicker = findViewById(R.id.duration_time_picker);
        durationTimePicker.setIs24HourView(true);

        timeText = findViewById(R.id.time_text);
        infiniteCheckBox = findViewById(R.id.infinite_checkbox);
        imageView = findViewById(R.id.image_view);
    }

    /**
     * A duration of 0 h 0 min counts as no duration; applyAlarmState refuses to enable the alarm
     * in that case.
     */
    private boolean hasDuration() {
        return durationTimePicker.getCurrentHour() != 0 || durationTimePicker.getCurrentMinute() != 0;
    }

    /**
     * Reads the four saved fields from the store.
     */
    private void restoreTimePickers() {
        endTimePicker.setIs24HourView(true);
        endTimePicker.setCurrentHour(AlarmServiceLocator.INSTANCE.getStore().getEndHour());
        endTimePicker.setCurrentMinute(AlarmServiceLocator.INSTANCE.getStore().getEndMinute());
        durationTimePicker.setIs24HourView(true);
        durationTimePicker.setCurrentHour(AlarmServiceLocator.INSTANCE.getStore().getDurationHour());
        durationTimePicker.setCurrentMinute(AlarmServiceLocator.INSTANCE.getStore().getDurationMinute());
    }

    /**
     * All four fields are written before a single save() call persists them.
     */
    private void saveTimePickers() {
        AlarmServiceLocator.INSTANCE.getStore().setEndHour(endTimePicker.getCurrentHour());
        AlarmServiceLocator.INSTANCE.getStore().setEndMinute(endTimePicker.getCurrentMinute());
        AlarmServiceLocator.INSTANCE.getStore().setDurationHour(durationTimePicker.getCurrentHour());
        AlarmServiceLocator.INSTANCE.getStore().setDurationMinute(durationTimePicker.getCurrentMinute());
        AlarmServiceLocator.INSTANCE.getStore().save();
    }

    /**
     * The delay is recomputed from the current picker values, so each call reschedules with
     * up-to-date times.
     */
    private void startAlarm() {
        long alarmTime = getDurationMillis();
        AlarmScheduler alarmLoader = AlarmServiceLocator.INSTANCE.getAlarmLoader();
        alarmLoader.scheduleAlarm(alarmTime);
    }

    private void animateImage(boolean visible, long duration) {
        if (visible) {
            ViewAnimations.fadeAlpha(imageView, duration, 0.2F, 1.0F);
        } else {
            ViewAnimations.fadeAlpha(imageView, duration, 1.0F, 0.2F);
        }
    }

    /**
     * State 0 uses the add icon and is unchecked; state 1 uses the check icon and is checked. The
     * initial state comes from the stored enabled flag.
     */
    private void setupCheckBox() {
        boolean enabled = AlarmServiceLocator.INSTANCE.getStore().isEnabled();
        int value = enabled ? 1 : 0;
        CheckState state1 = new CheckState();
        state1.setValue(0);

        state1.setDrawableRes(R.drawable.ic_add, getApplicationContext());

        state1.setChecked(false);
        CheckState state2 = new CheckState();
        state2.setValue(1);
        state2.setDrawableRes(R.drawable.icb_check, getApplicationContext());

        state2.setChecked(true);
        infiniteCheckBox.setStatesAt(value, false, state1, state2);
        // When the alarm is off, the checkbox bounces after a 150 ms delay.
        if (value == 0) {
            AnimatorSet anim = ViewAnimations.bounce(animDuration, new View[]{infiniteCheckBox});
            anim.setStartDelay(150L);
            anim.start();
        }
        // The image fades to 1.0 alpha when on and to 0.2 when off, over a short 100 ms on first
        // display.
        animateImage(value != 0, 100L);
    }

    private void setupListeners() {
        infiniteCheckBox.setOnCheckedChangeListener(checkChangeListener);

        // Both pickers share this listener. Any change saves the values and restarts the
        // countdown, and if the alarm is checked it is rescheduled with the new delay.
        TimePicker.OnTimeChangedListener endTimeListener = (TimePicker picker, int hour, int minute) -> {
            saveTimePickers();
            startCountdown();
            boolean isChecked = infiniteCheckBox.getCurrentState().getValue() == 1;
            if (isChecked) {
                startAlarm();
            }
        };

        endTimePicker.setOnTimeChangedListener(endTimeListener);
        durationTimePicker.setOnTimeChangedListener(endTimeListener);
    }


    /**
     * The box is unchecked, with its listener detached, before asking. Only a grant, through
     * applyAlarmState(true), turns it back on.
     */
    private void requestNotificationPermission() {
        infiniteCheckBox.setOnCheckedChangeListener(null);
        infiniteCheckBox.setCheckedAnimated(false, false);

        if (permissionRequester != null) {
            permissionRequester.request(new PermissionRequester.PermissionCallback() {
                @Override
                public String getRationale() {
                    return PreferenceStore.getInstance().getStrings().get(R.string.pp_notification);
                }

                @Override
                public void onGranted(boolean granted) {
                    applyAlarmState(granted);
                }

                @Override
                public void onRationaleAccepted() {
                    updateCheckBoxState(false);
                }
            });
        }
    }

    /**
     * Any previous timer is cancelled first so only one timer updates the label.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        long duration = getDurationMillis();
        countdownTimer = new CountdownTimer(duration);
        countdownTimer.setListener(timeChangedCallback);
        countdownTimer.start();
    }

    private void applyAlarmState(boolean isChecked) {
        // Turning on with a 00:00 duration shakes the duration picker and reverts the box to off.
        // Nothing is scheduled or saved in that case.
        boolean isCheckedAndNotSet = isChecked && !hasDuration();
        if (isCheckedAndNotSet) {
            ViewUtils.shake(durationTimePicker);
            updateCheckBoxState(false);
        } else {
            updateCheckBoxState(isChecked);

            // The previous toast is cancelled so toasts do not queue up on repeated toggles.
            Toast toast = this.toast;
            if (toast != null) {
                toast.cancel();
            }

            if (isChecked) {
                String endTimeText = getEndTimeText();
                this.toast = Toast.makeText(this, getString(R.string.alarmn_finish_at) + " " + endTimeText, Toast.LENGTH_SHORT);
                startAlarm();
            } else {
                this.toast = Toast.makeText(this, R.string.alarmn_canceled, Toast.LENGTH_SHORT);
                AlarmScheduler alarmLoader = AlarmServiceLocator.INSTANCE.getAlarmLoader();
                alarmLoader.cancelAlarm();
            }
            this.toast.show();

            // The flag is saved on both paths so setupCheckBox restores the same state on the next
            // launch.
            AlarmServiceLocator.INSTANCE.getStore().setEnabled(isChecked);
            AlarmServiceLocator.INSTANCE.getStore().save();
        }
    }


    @Override
    public void finish() {
        super.finish();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 with RESULT_OK carries a picked ringtone URI, which is stored as a string
        // for MessageActivity to play.
        if (resultCode == RESULT_OK
                && requestCode == 5
                && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                AlarmServiceLocator.INSTANCE.getStore().setRingtonePath(uri.toString());

                AlarmServiceLocator.INSTANCE.getStore().save();
            }
        }
    }

    /**
     * restoreTimePickers runs before setupListeners, so restoring values does not fire the change
     * listener and its save and reschedule.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        bindViews();
        restoreTimePickers();
        setupCheckBox();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * About and settings open their activities; the privacy item opens its URL through openUrl.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.about) {
            Intent iMain = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(iMain);
            return true;
        }
        if (itemId == R.id.privacy_policy) {
            openUrl("http://privacy.example/delay-start-pp");
            return true;
        }
        if (itemId == R.id.settings) {
            Intent iSettings = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(iSettings);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * The countdown stops while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * The countdown is rebuilt from the pickers, so the label is current after returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }
}
