/*
 * Declares the lifecycle events a loader reports: prepare, start, result, success, cancel and
 * error.
 */
package app.alarm.loader;

public interface LoaderCallbacks<T> {
    void onPrepare();

    void onStart();

    void onResult(T data);

    void onSuccess();

    void onCancel();

    void onError(Throwable e);
}
