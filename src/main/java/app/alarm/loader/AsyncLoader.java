/*
 * Runs a subclass's loadData on a background thread through TaskRunner and posts the outcome back
 * to the main thread through the BaseLoader callbacks. BaseLoader.load calls startLoad only after
 * onPrepare and onStart. The background work then ends in one of three ways on the main thread:
 * onResult followed by onSuccess, onCancel, or onError.
 */
package app.alarm.loader;

import app.alarm.common.TaskRunner;

public abstract class AsyncLoader<DATA> extends BaseLoader<DATA> {

    /**
     * Returning true makes BaseLoader.load take the background path instead of cancelling.
     */
    @Override
    public boolean isAsync() {
        return true;
    }

    protected abstract DATA loadData();

    /**
     * Checked on the background thread before loading; returning false skips loadData and reports
     * onCancel instead.
     */
    protected boolean shouldDeliver() {
        return true;
    }

    @Override
    protected void startLoad() {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shouldDeliver()) {
                        // Computed off the main thread; the final local lets the posted Runnable
                        // capture it.
                        final DATA data = loadData();
                        TaskRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // onResult runs before onSuccess, so listeners have the data
                                // before the success state is reported.
                                AsyncLoader.this.onResult(data);
                                AsyncLoader.this.onSuccess();
                            }
                        });
                    }
                    else {
                        TaskRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AsyncLoader.this.onCancel();
                            }
                        });
                    }
                }
                catch (final Throwable e) {
                    // Any Throwable from shouldDeliver or loadData, Errors included, is passed to
                    // onError on the main thread rather than dying with the worker.
                    TaskRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AsyncLoader.this.onError(e);
                        }
                    });
                }
            }
        });
    }

}
