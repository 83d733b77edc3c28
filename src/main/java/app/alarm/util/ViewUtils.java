/*
 * Static helpers for tinting, focusing, animating and marking errors on views, mostly thin
 * wrappers over platform and AndroidX calls. tintBackground relies on setBackgroundCompat to pick
 * the right setter for the API level. setErrorColors sets TextInputLayout's private color fields
 * by reflection.
 */
package app.alarm.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

import app.alarm.res.R;


public class ViewUtils {

    public static void tintBackground(View view, int color) {
        // Wrapping lets DrawableCompat tint on every API level; mutate gives this view its own
        // drawable state, so the tint does not spread to other views sharing the same background
        // resource.
        Drawable drawable = DrawableCompat.wrap(view.getBackground());
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), color);
            setBackgroundCompat(view, drawable);
        }
    }

    public static Drawable getTintedDrawable(Context c, int res, int color) {
        Drawable d = ContextCompat.getDrawable(c, res);
        // SRC_IN paints every opaque pixel in the given color and keeps transparency.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static void hideKeyboard(View v) {
        // Uses the window token of the view's window, so any attached view in that window works.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    public static EditText moveCursorToEnd(EditText view) {
        // Requests focus as if by touch, then places the caret after the last character; returns
        // the same view so calls can be chained.
        view.requestFocusFromTouch();
        int length = view.getText().length();
        view.setSelection(length, length);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable d) {
        // Before API 16 only the older setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(d);
        }
        else {
            view.setBackground(d);
        }
    }

    public static void setErrorColors(TextInputLayout layout, int color) {
        // Private color fields of TextInputLayout, looked up by name
        try {
            // A failure on either lookup is printed, not thrown; if "focusedTextColor" fails, the
            // "defaultHintTextColor" change stays in place.
            Field field = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
            field.setAccessible(true);
            field.set(layout, new ColorStateList(new int[][]{{0}}, new int[]{Color.GRAY}));

            field = TextInputLayout.class.getDeclaredField("focusedTextColor");
            field.setAccessible(true);
            field.set(layout, new ColorStateList(new int[][]{{0}}, new int[]{color}));
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void shake(View view) {
        // The default shake lasts one second.
        shakeWithDuration(view, 1000);
    }

    public static void shakeWithDuration(View view, long duration) {
        // Swings translationX through shrinking pixel offsets, 25 then 15 then 6, and ends at 0 so
        // the view comes back to its resting place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(duration);
        animator.start();
    }

    public static void showError(TextInputLayout layout) {
        // Uses the empty-field message from the resource module.
        layout.setError(layout.getContext().getString(R.string.error_empty));
    }

    public static void prepareDropDown(AutoCompleteTextView field) {
        // Does nothing beyond hiding the keyboard.
        hideKeyboard(field);
    }

    /**
     * Puts the caret after the text just set, without taking focus.
     */
    public static void refreshField(EditText field) {
        field.setSelection(field.length());
    }

    public static void tintField(EditText field, int color) {
        // Tints the field's background through ViewCompat, which handles older API levels.
        ViewCompat.setBackgroundTintList(field, ColorStateList.valueOf(color));
    }

    public static void tintLayout(TextInputLayout layout, int color) {
        // Sets both the outline stroke and the default hint to one color; setErrorColors instead
        // sets the private fields behind the hint colors.
        layout.setBoxStrokeColor(color);
        layout.setDefaultHintTextColor(ColorStateList.valueOf(color));
    }
}
