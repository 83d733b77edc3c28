/*
 * Tests the shaped views CheckedIconButton, CheckedIcon and CheckedTextButton. The checks cover
 * which shaper each shape name selects and which colours, text and icon slot come from the
 * attributes. They also cover how a tap toggles the fill, text and text colour, that tinting
 * leaves the shared icon drawable alone, and how the click debounce drops taps that come too close
 * together. attrs builds one common set of attributes, and each test adds to it before calling
 * build.
 */
package com.fenlavo.view.widget.shaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.appcompat.content.res.AppCompatResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.view.R;

@RunWith(RobolectricTestRunner.class)
public class ShaperViewTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Checked is red, unchecked blue, active green, inactive black; the text is "Go" and the icon
     * is ic_check. The builder is returned unbuilt so that callers can add iconPosition or the
     * on/off texts.
     */
    private static AttributeSetBuilder attrs(String shape) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.shape, shape)
                .addAttribute(R.attr.checkedColor, "#ff0000").addAttribute(R.attr.uncheckedColor, "#0000ff")
                .addAttribute(R.attr.activeColor, "#00ff00").addAttribute(R.attr.inactiveColor, "#000000")
                .addAttribute(R.attr.text, "Go").addAttribute(R.attr.icon, "@drawable/ic_check");
    }

    /**
     * A down and an up at (1, 1), followed by 500 ms of main looper time so that finishing work
     * and debounce timing can run.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void eachShapeAndTheAttributesComeFromTheLayout() {
        // The two arrays are parallel: each shape name must produce the shaper class at the same
        // index.
        String[] shapes = {"circle", "thickRoundRect", "insetCircle", "roundRect"};
        Class<?>[] shapers = {CircleShaper.class, ThickRoundRectShaper.class, InsetCircleShaper.class, RoundRectShaper.class};
        for (int i = 0; i < 4; i++) {
            CheckedIconButton button = new CheckedIconButton(RuntimeEnvironment.getApplication(),
                    attrs(shapes[i]).addAttribute(R.attr.iconPosition, i % 2 == 0 ? "start" : "end").build());
            assertEquals(shapers[i], button.shaper.getClass());
            assertEquals(0xffff0000, button.shaper.checkedColor);
            assertEquals("Go", button.getTextView().getText().toString());
            // The text starts in activeColor (green), before the button has been toggled.
            assertEquals(0xff00ff00, button.getTextView().getCurrentTextColor());
            Drawable[] slots = button.getTextView().getCompoundDrawablesRelative();
            // getCompoundDrawablesRelative returns start, top, end, bottom. The icon has to be in
            // slot 0 for "start" or slot 2 for "end", and the other slot has to be empty.
            assertNotNull(slots[i % 2 == 0 ? 0 : 2]);
            assertNull(slots[i % 2 == 0 ? 2 : 0]);
            CheckedIcon icon = new CheckedIcon(RuntimeEnvironment.getApplication(), attrs(shapes[i]).build());
            assertEquals(shapers[i], icon.shaper.getClass());
            assertNotNull(icon.iconView.getDrawable());
        }
    }

    @Test
    public void clickTogglesCheckedWithACheckListener() {
        CheckedTextButton button = new CheckedTextButton(RuntimeEnvironment.getApplication(), attrs("circle")
                .addAttribute(R.attr.checkedText, "On").addAttribute(R.attr.uncheckedText, "Off").build());
        button.setOnCheckedChangeListener(new ShaperView.OnCheckedChangeListener() {
            public void onCheckedChangeFinished(ShaperView view, boolean checked) { events.add("finished " + checked); }
            public void onCheckedChanged(ShaperView view, boolean checked) { events.add("changed " + checked); }
        });
        // According to the event list, this call reports nothing: the first recorded event comes
        // from the tap.
        button.setChecked(false);
        tap(button);
        // When checked, the fill is checkedColor (red), the text is activeColor (green) and the
        // text reads "On".
        assertEquals(0xffff0000, button.shaper.fillPaint.getColor());
        assertEquals(0xff00ff00, button.getTextView().getCurrentTextColor());
        assertEquals("On", button.getTextView().getText().toString());
        tap(button);
        // When unchecked, the fill is uncheckedColor (blue), the text is inactiveColor (black) and
        // the text reads "Off".
        assertEquals(0xff0000ff, button.shaper.fillPaint.getColor());
        assertEquals(0xff000000, button.getTextView().getCurrentTextColor());
        assertEquals("Off", button.getTextView().getText().toString());
        // Each tap reports changed first and then finished.
        assertEquals("[changed true, finished true, changed false, finished false]", events.toString());
    }

    @Test
    public void iconsAreTintedAndReplacedInTheirOwnViewOnly() {
        Context app = RuntimeEnvironment.getApplication();
        new CheckedIcon(app, attrs("circle").build());
        // Building a CheckedIcon has to leave the drawable that AppCompatResources hands out
        // untinted, so any tint must go on a drawable the view keeps for itself.
        assertNull(AppCompatResources.getDrawable(app, R.drawable.ic_check).getColorFilter());

        CheckedIconButton button = new CheckedIconButton(app, attrs("circle").addAttribute(R.attr.iconPosition, "textStart").build());
        // Measuring at exactly 300 × 100 gives the button a size before the icon is swapped.
        button.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        Drawable before = button.getTextView().getCompoundDrawablesRelative()[0];
        button.setDrawableIcon(R.drawable.ic_add); // as wide as ic_check
        // Even though the two icons are the same width, the start slot has to hold a new drawable
        // after setDrawableIcon.
        assertNotSame(before, button.getTextView().getCompoundDrawablesRelative()[0]);
    }

    @Test
    public void clickListenerIsCalledOutsideTheDebounceOnly() {
        CheckedIcon icon = new CheckedIcon(RuntimeEnvironment.getApplication(), attrs("roundRect").build());
        icon.setOnClickListener(v -> events.add("click"));
        // The looper is first moved on 2 s so the first tap is clear of any earlier window. The
        // taps then come at T and T+500 ms; the second is inside the 1000 ms debounce and is
        // dropped. After another second, at T+2000 ms, a tap gets through.
        icon.setDebounce(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(icon);
        tap(icon);
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(icon);
        assertEquals(2, events.size());
        assertFalse(icon.isChecked());
    }
}
