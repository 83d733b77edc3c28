/*
 * Drives an AsyncLoader to completion under Robolectric and checks the order of its listener
 * callbacks and the thread they run on. Each load call builds a fresh loader that returns the
 * given data, throws when the data is null, and delivers only when told to.
 */
package app.alarm.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoaderTest {

    private final List<String> events = new ArrayList<>();

    /** Records each call, marked with ! when it arrives off the main thread. */
    private final LoaderCallbacks<String> listener = new LoaderCallbacks<String>() {
        private void add(String event) {
            // Robolectric runs the test on the main looper's thread, so calls made directly from
            // load() are also recorded without the mark; only callbacks on another thread get the
            // ! added.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + "!");
        }
        public void onPrepare() { add("prepare"); }
        public void onStart() { add("start"); }
        public void onResult(String data) { add("result " + data); }
        public void onSuccess() { add("success"); }
        public void onCancel() { add("cancel"); }
        public void onError(Throwable e) { add("error " + e.getMessage()); }
    };

    private String load(final boolean deliver, final String data) throws InterruptedException {
        // events is shared by every load call, so it is cleared first to keep a test's two loads
        // apart.
        events.clear();
        AsyncLoader<String> loader = new AsyncLoader<String>() {
            @Override
            protected String loadData() {
                if (data == null) throw new IllegalStateException("no alarms");
                return data;
            }

            @Override
            protected boolean shouldDeliver() {
                return deliver;
            }
        };
        loader.getListeners().put(1, listener);
        loader.load();
        // Polls for up to 500 rounds of 10 ms, about five seconds, running posted main-thread work
        // in each round. The loop stops once three events are in, so the four-event case passes
        // only if result and success arrive in the same round.
        for (int i = 0; i < 500 && events.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.toString();
    }

    @Test
    public void loadDeliversResultThenSuccessOnTheMainThread() throws InterruptedException {
        assertEquals("[prepare, start, result alarms, success]", load(true, "alarms"));
    }

    @Test
    public void aFailedOrRefusedLoadEndsInErrorOrCancel() throws InterruptedException {
        assertEquals("[prepare, start, error no alarms]", load(true, null));
        assertEquals("[prepare, start, cancel]", load(false, "alarms"));
    }
}
