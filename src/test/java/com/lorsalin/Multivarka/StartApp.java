/*
 * Launches the app's launcher activity under Robolectric on a 360x720 dp screen, renders its
 * window to a PNG and prints every visible text. It is run as a start-up harness rather than as an
 * assertion-based test.
 */
package com.lorsalin.Multivarka;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (README: `mvn test -Dtest=StartApp`). Robolectric, as the device, creates
 * the manifest's Application and then the launcher activity through create, start and resume; this
 * saves the screen as target/main-screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStartTest.awaitAlarmSdk();
        // setup() drives create, start and resume so the decor view is measured and laid out
        // before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png; texts on the screen:");
        printTexts(root);
    }

    /**
     * Walks the view tree depth-first, printing each text before the texts of its children.
     */
    private static void printTexts(View view) {
        // isShown() is false if this view or any ancestor is not visible, so hidden texts are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
