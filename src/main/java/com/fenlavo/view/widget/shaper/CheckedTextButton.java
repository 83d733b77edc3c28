/*
 * A checkable shaped button whose content is an inflated TextView. The text color blends between
 * activeColor and inactiveColor as the check fraction moves. When both checkedText and
 * uncheckedText are set, the text swaps to match the highlighted state. Attributes set the initial
 * text, its pixel size and these colors, and the text starts in activeColor.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.widget.core.DimenResources;
import lib.widget.core.IdResources;
import lib.widget.core.LayoutResources;
import lib.widget.core.ShaperStyleable;

public class CheckedTextButton extends ShaperView {

    protected TextView textView;

    protected CharSequence checkedText, uncheckedText;
    protected int activeColor, inactiveColor;

    public CheckedTextButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInitAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ShaperStyleable.CheckedTextButton);
        // Any failure while reading or applying attributes is printed and skipped, and the array
        // is still recycled. textView must already exist from onInit.
        if (typedArray != null) try {
            String text = typedArray.getString(ShaperStyleable.CheckedTextButton_text);
            int textSize = typedArray.getDimensionPixelSize(ShaperStyleable.CheckedTextButton_textSize,
                    (int) getResources().getDimension(DimenResources.textSize));
            activeColor = typedArray.getColor(ShaperStyleable.CheckedTextButton_activeColor, ShaperDefaults.ACTIVE_COLOR);
            inactiveColor = typedArray.getColor(ShaperStyleable.CheckedTextButton_inactiveColor, ShaperDefaults.INACTIVE_COLOR);
            checkedText = typedArray.getString(ShaperStyleable.CheckedTextButton_checkedText);
            uncheckedText = typedArray.getString(ShaperStyleable.CheckedTextButton_uncheckedText);

            textView.setTextColor(activeColor);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onInit(@NonNull Context context) {
        LayoutInflater.from(context).inflate(LayoutResources.checkedTextButton, this);
        textView = findViewById(IdResources.textView);
    }

    @Override
    public void setHighlighted(boolean checked) {
        // The text is swapped only when both texts are non-empty; otherwise the current text
        // stays.
        if (!TextUtils.isEmpty(checkedText) && !TextUtils.isEmpty(uncheckedText))
            setText(checked ? checkedText : uncheckedText);
    }

    @Override
    public void setCheckFraction(float progress) {
        applyColor(evaluateColor(progress,
                isChecked() ? inactiveColor : activeColor,
                isChecked() ? activeColor : inactiveColor));
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * The single point every color change passes through; CheckedIconButton extends it to tint its
     * icon too.
     */
    protected void applyColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Returns this so calls can be chained.
     */
    public CheckedTextButton setText(CharSequence text) {
        textView.setText(text);
        return this;
    }
}
