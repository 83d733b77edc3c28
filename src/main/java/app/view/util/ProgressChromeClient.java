/*
 * Turns WebView progress callbacks into a single onPageLoaded call.
 */
package app.view.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Calls onPageLoaded once, when the page's progress first reaches 100.
 */
public abstract class ProgressChromeClient extends WebChromeClient {

    private boolean loaded;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && !loaded) {
            // The flag is never reset, so later loads through the same client do not call
            // onPageLoaded again.
            loaded = true;
            onPageLoaded();
        }
    }

    public abstract void onPageLoaded();
}
