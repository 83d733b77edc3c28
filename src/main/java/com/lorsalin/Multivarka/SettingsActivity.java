/*
 * Lets the user set the alarm volume and ringtone, both kept in the RingtoneSettings store from
 * AlarmServiceLocator. onCreate fills the views from the store. Every change from the seek bar,
 * the default button or the ringtone picker is written and saved at once. The picker runs as a
 * separate activity started with request code 5, and its choice arrives in onActivityResult. The
 * screen closes on the back key, on any menu item, or on a touch outside its window.
 */
package com.lorsalin.Multivarka;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lorsalin.Multivarka.settings.RingtoneSettings;
import com.fenlavo.view.widget.shaper.CheckedIconButton;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Read when the activity object is created, before onCreate; this one store backs every read
     * and write here.
     */
    private final RingtoneSettings settings = AlarmServiceLocator.INSTANCE.getStore();
    private int volume;
    private TextView volumeText;
    private TextView melodyText;
    private SeekBar seekBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK
                && requestCode == 5) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

            if (uri != null) {
                String name = ringtone.getTitle(this);
                settings.setRingtonePath(uri.toString());
                settings.setRingtoneName(name);
                settings.save();
                melodyText.setText(name);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Restores the store's default path and stores the fixed name "Old ring", which is also
        // shown at once.
        if (view.getId() == R.id.default_ringtone_button) {
            settings.setRingtonePath(settings.getDefaultRingtonePath());
            settings.setRingtoneName("Old ring");
            settings.save();
            melodyText.setText("Old ring");
        } else if (view.getId() == R.id.choose_ringtone_button) {
            // Lists notification sounds. A null existing URI means no current sound is
            // preselected.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getWindow().getDecorView().setOnTouchListener(this);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        volume = settings.getVolume();
        String ringtoneName = settings.ringtoneName;

        volumeText = findViewById(R.id.text_volume);
        volumeText.setText(getResources().getString(R.string.volume) + " " + volume + "%");

        melodyText = findViewById(R.id.melody_text);
        melodyText.setText(ringtoneName);

        seekBar = findViewById(R.id.songProgressBar);
        // The progress is set before the listener is attached, so loading the stored volume
        // triggers no save.
        seekBar.setProgress(volume);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SettingsActivity.this.seekBar.setMax(100);
                volume = SettingsActivity.this.seekBar.getProgress();
                volumeText.setText(getResources().getString(R.string.volume) + " " + volume + "%");
                settings.setVolume(volume);
                settings.save();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        CheckedIconButton defaultRingtoneButton = findViewById(R.id.default_ringtone_button);
        defaultRingtoneButton.setOnClickListener(this);
        defaultRingtoneButton.setChecked(false);

        CheckedIconButton chooseRingtoneButton = findViewById(R.id.choose_ringtone_button);
        chooseRingtoneButton.setOnClickListener(this);
        chooseRingtoneButton.setChecked(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch outside the window closes the screen.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            return true;
        }
        // Other touches fall through to the activity's own touch handling.
        return super.onTouchEvent(motionEvent);
    }
}
