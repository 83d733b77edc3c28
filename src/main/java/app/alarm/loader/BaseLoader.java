/*
 * Passes each loader lifecycle event on to registered listeners, first handing a state number to
 * setState. load drives the sequence: onPrepare, then either onStart and the subclass's startLoad,
 * or cancel when isAsync is false. Listeners live in a SparseArray keyed by int. cancel reports
 * onCancel and then drops every listener, so later events reach no one.
 */
package app.alarm.loader;

import android.util.SparseArray;

public abstract class BaseLoader<DATA> implements BackgroundCallbacks<DATA> {

    /**
     * Keys are ints chosen by whoever adds through getListeners; null values are skipped on
     * dispatch.
     */
    private final SparseArray<LoaderCallbacks<DATA>> listeners = new SparseArray<>();

    @Override
    public void onPrepare() {
        setState(1);

        // Walks from the last index down to 0, so listeners with higher keys hear first; every
        // event uses this same loop.
        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onPrepare();
            }
        }

    }

    @Override
    public void onStart() {
        setState(1);

        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onStart();
            }
        }

    }

    @Override
    public void onResult(DATA data) {
        // Unlike the other events, onResult does not call setState.
        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onResult(data);
            }
        }

    }

    /**
     * Receives 1 on prepare and start, 2 on success, 3 on error and 4 on cancel; the base body is
     * empty, so tracking state needs an override.
     */
    public void setState(int state) {
    }

    @Override
    public void onSuccess() {
        setState(2);

        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    @Override
    public void onCancel() {
        setState(4);

        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onCancel();
            }
        }

    }

    @Override
    public void onError(Throwable e) {
        setState(3);

        for (int i = this.getListeners().size() - 1; -1 < i; --i) {
            LoaderCallbacks<DATA> listener = this.getListeners().valueAt(i);
            if (listener != null) {
                listener.onError(e);
            }
        }

    }

    public void cancel() {
        // Listeners must get onCancel before clearListeners removes them, so this order matters.
        onCancel();
        clearListeners();
    }

    protected abstract void startLoad();

    public void load() {
        onPrepare();
        if (isAsync()) {
            onStart();
            startLoad();
        } else {
            // A loader that is not async is cancelled right after onPrepare, so its listeners see
            // onPrepare, then onCancel, and are removed.
            cancel();
        }

    }

    /**
     * Returns the field itself, so callers register and remove listeners directly in this array.
     */
    public SparseArray<LoaderCallbacks<DATA>> getListeners() {
        return this.listeners;
    }

    public void clearListeners() {
        getListeners().clear();
    }
}
