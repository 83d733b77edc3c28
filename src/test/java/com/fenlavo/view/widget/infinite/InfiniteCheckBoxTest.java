/*
 * Checks InfiniteCheckBox: which state it starts in after setTriple, setDouble or setSingle, how
 * taps move it through the states, and the tint of the current icon. The checkbox is built with
 * red as primaryColor and blue as secondaryColor. Its listener records every started and settled
 * event with the state's value. After each tap the test moves the main looper clock forward so the
 * settled report has arrived before anything is asserted.
 */
package com.fenlavo.view.widget.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.view.R;

@RunWith(RobolectricTestRunner.class)
public class InfiniteCheckBoxTest {

    /**
     * These are the attribute colours #ff0000 and #0000ff with full alpha added, because that is
     * how getColorFilter returns them.
     */
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    private final List<String> events = new ArrayList<>();

    private InfiniteCheckBox box() {
        InfiniteCheckBox box = new InfiniteCheckBox(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primaryColor, "#ff0000").addAttribute(R.attr.secondaryColor, "#0000ff").build());
        box.setOnCheckedChangeListener(new CheckedChangeListener<InfiniteCheckBox>() {
            public void onSettled(InfiniteCheckBox view, CheckState state) { events.add("settled " + state.getValue()); }
            public void onStarted(InfiniteCheckBox view, CheckState state) { events.add("started " + state.getValue()); }
        });
        return box;
    }

    /**
     * A down then an up at (1, 1) counts as a tap. Moving the clock on by 500 ms lets delayed
     * work, such as the settled report, run.
     */
    private static void tap(InfiniteCheckBox box) {
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void assertIconColor(int color, InfiniteCheckBox box) {
        // The check relies on PorterDuffColorFilter comparing equal when colour and mode match.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), box.getCurrentState().getDrawable().getColorFilter());
    }

    @Test
    public void tapsCycleTheTripleStatesAndReportThem() {
        InfiniteCheckBox box = box();
        // The triple cycle starts at 0 in the primary colour. The taps then go to 1 (checked,
        // blue), to 0, and to -1, which is shown in red again.
        box.setTriple(0);
        assertIconColor(RED, box);
        tap(box);
        assertTrue(box.isChecked());
        assertIconColor(BLUE, box);
        tap(box);
        tap(box);
        assertIconColor(RED, box);
        // Every tap reports started and then settled with the same value. setTriple itself reports
        // nothing.
        assertEquals("[started 1, settled 1, started 0, settled 0, started -1, settled -1]", events.toString());
    }

    @Test
    public void doubleAndSingleStartWhereTheyAreSet() {
        InfiniteCheckBox box = box();
        // setDouble(1) starts the box checked and tinted blue without any event. One tap then
        // moves it to 0.
        box.setDouble(1);
        assertTrue(box.isChecked());
        assertIconColor(BLUE, box);
        tap(box);
        assertEquals(0, box.getCurrentState().getValue());
        // After switching to a single state with ic_check, the next tap checks the box. Only the
        // two taps show up in events.
        box.setSingle(R.drawable.ic_check);
        tap(box);
        assertTrue(box.isChecked());
        assertEquals("[started 0, settled 0, started 1, settled 1]", events.toString());
    }
}
