/*
 * Adds to the loader callbacks a flag telling whether loading runs asynchronously.
 */
package app.alarm.loader;

public interface BackgroundCallbacks<DATA> extends LoaderCallbacks<DATA> {
    boolean isAsync();
}
