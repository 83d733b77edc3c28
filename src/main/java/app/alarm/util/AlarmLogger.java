/*
 * Static debug logger. It writes to logcat when enabled is set, and when fileLogging is set it
 * appends timestamped lines to AlarmLog.txt in the cache directory of the context held by
 * AlarmHelper. Both switches are static flags shared by every caller and start out false.
 */
package app.alarm.util;

import android.util.Log;

import com.fenlavo.alarm.core.AlarmHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AlarmLogger {

    /**
     * Prefix of every logcat tag; log appends the location to it, so each call site gets its own
     * tag.
     */
    public static String TAG = "AlarmLogger ";
    private static boolean enabled;
    private static boolean fileLogging;

    public static void log(String location, String message) {
        if (enabled) {
            // The thread name and id are appended as name(id) to show which thread logged.
            Log.d(TAG + location, message + " " + getThreadInfo());
        }
        if (fileLogging) {
            writeToFile(location, message, false);
        }
    }

    /**
     * Errors go only to logcat, never to the file, and only as the exception's toString, without a
     * stack trace.
     */
    public static void logError(Throwable e) {
        if (enabled) {
            Log.e(TAG, e.toString());
        }
    }

    private static String getLogDirectory() {
        return AlarmHelper.getInstance().getContext().getCacheDir().toString();
    }

    public static String getThreadInfo() {
        return Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")";
    }

    private static String getTimestamp() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits and separators fixed.
        return new SimpleDateFormat("dd.MM.yy HH.mm.ss", Locale.US).format(new Date());
    }

    public static void logSeparator() {
        if (enabled) {
            Log.d(TAG, "-----------------------------------------");
        }
        if (fileLogging) {
            writeToFile(TAG, "-----------------------------------------", false);
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Opens, appends to and closes the file on every call, so each entry is on disk once the call
     * returns; clear deletes the file first so the log starts over.
     */
    public static void writeToFile(String source, String text, boolean clear) {
        // The entry ends in a newline and newLine adds another, so entries are separated by a
        // blank line.
        String logMessage = "[" + getTimestamp() + "] " + source + ": " + text + "\n";
        File dir = new File(getLogDirectory());
        File file = new File(dir + File.separator + "AlarmLog.txt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists() && clear) {
            file.delete();
        }
        // A failure to create the file is only printed; FileWriter in append mode creates a
        // missing file itself.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(logMessage);
            writer.newLine();
            writer.close();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
