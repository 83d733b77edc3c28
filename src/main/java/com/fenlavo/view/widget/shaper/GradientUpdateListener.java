/*
 * Callback that receives a progress value, an ARGB evaluator, the fill paint and the owning view;
 * ShaperView passes it to the delegate's progress listener.
 */
package com.fenlavo.view.widget.shaper;

import android.animation.ArgbEvaluator;
import android.graphics.Paint;
import androidx.annotation.NonNull;

public interface GradientUpdateListener {
    void onGradientUpdate(
            float progress,
            @NonNull ArgbEvaluator evaluator,
            @NonNull Paint fillPaint,
            @NonNull ShaperView shaperView
    );
}
