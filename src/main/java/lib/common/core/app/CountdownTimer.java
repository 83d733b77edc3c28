/*
 * Wraps Android's CountDownTimer with a fixed one-second tick and a replaceable listener; start
 * and cancel pass straight through to it.
 */
package lib.common.core.app;

import android.os.CountDownTimer;

/**
 * Counts down from the given duration, telling the listener the millis left once a second and 0
 * at the end.
 */
public class CountdownTimer {

    public interface Listener {
        void onTick(long millisLeft);
    }

    private final CountDownTimer timer;
    private Listener listener;

    public CountdownTimer(long durationMillis) {
        timer = new CountDownTimer(durationMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener field is read on every tick, so it may be set or replaced after
                // start; ticks with no listener are dropped.
                if (listener != null) listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Reports the end as a tick of 0, so a listener needs only onTick to see that the
                // countdown has finished.
                if (listener != null) listener.onTick(0L);
            }
        };
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
