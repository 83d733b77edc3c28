/*
 * Drives the main screen's options menu and follows each started intent into its target activity.
 * pick waits for the alarm SDK, builds a fresh main activity, clicks the item and returns the next
 * intent recorded on the application shadow; each test then builds the target activity from that
 * intent. The privacy policy item is checked twice. When Robolectric does not check activities, it
 * gives a plain VIEW intent. When it does check them, starting that intent throws and the screen
 * falls back to HtmlActivity, whose progress bar and back-key history handling are then exercised.
 */
package com.lorsalin.Multivarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fenlavo.view.activity.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The single address that both the browser intent and the fallback web view must carry.
     */
    private static final String PRIVACY_URL = "http://privacy.example/delay-start-pp";

    /** Picks the menu item on the main screen and returns the activity it started. */
    private static Intent pick(int itemId) throws Exception {
        AppStartTest.awaitAlarmSdk();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(itemId));
        // Reads the started intent from the application shadow rather than from the activity's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void pressBack(HtmlActivity activity) {
        // Sends a full down-then-up pair, as a real key press does, so handling on either event is
        // reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aboutOpensWithItsTextAndUpReturns() throws Exception {
        Intent started = pick(R.id.about);
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        about.findViewById(android.R.id.content).findViewsWithText(shown,
                about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the about text, so it is neither missing nor shown twice.
        assertEquals(1, shown.size());
        assertFalse(about.isFinishing());
        // The home (up) item must finish the about screen.
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyPolicyOpensTheUrlInABrowser() throws Exception {
        Intent started = pick(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(PRIVACY_URL), started.getData());
    }

    @Test
    public void privacyPolicyFallsBackToHtmlActivityWithoutABrowser() throws Exception {
        // As on a device with no app for the URL, starting the VIEW intent throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent started = pick(R.id.privacy_policy);
        // With activities checked, the menu handler still ends up starting an activity, and it
        // must be the in-app HTML viewer rather than a browser.
        assertEquals(HtmlActivity.class.getName(), started.getComponent().getClassName());

        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, started).setup().get();
        WebView web = html.findViewById(app.view.R.id.web_view);
        View progress = html.findViewById(app.view.R.id.progress_bar);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(PRIVACY_URL, shadowWeb.getLastLoadedUrl());
        // The progress bar shows while the page loads.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // At 60 the bar stays visible and only at 100 does it become GONE, so it is hidden on
        // completion and not on any progress change.
        shadowWeb.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The shadow keeps no history of its own: the page, then a link the user followed.
        shadowWeb.pushEntryToHistory(PRIVACY_URL);
        shadowWeb.pushEntryToHistory("http://privacy.example/contact");
        // The first back press must call goBack exactly once and keep the activity open; the
        // second must finish it. So back moves through web history before leaving the screen.
        pressBack(html);
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(html.isFinishing());
        pressBack(html);
        assertTrue(html.isFinishing());
    }
}
