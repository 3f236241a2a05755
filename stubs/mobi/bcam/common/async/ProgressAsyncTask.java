// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.async;

/**
 * Like CallbackAsyncTask, and doTask may also publish progress on the way; each progress and then
 * the result or error reach the callback on the main thread, in that order.
 */
public abstract class ProgressAsyncTask<P, R> {
    private volatile Callback<P, R> callback;

    /**
     * Runs on a background thread.
     */
    protected abstract R doTask() throws Exception;

    /**
     * Called from doTask; the progress reaches the callback's onProgress on the main thread.
     */
    protected void publishProgress(final P progress) {
        CallbackAsyncTask.postToMain(new Runnable() {
            @Override
            public void run() {
                Callback<P, R> callback = ProgressAsyncTask.this.callback;
                if (callback != null) {
                    callback.onProgress(ProgressAsyncTask.this, progress);
                }
            }
        });
    }

    public void execute(Callback<P, R> callback) {
        this.callback = callback;
        CallbackAsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                Throwable error = null;
                try {
                    result = doTask();
                } catch (Throwable t) {
                    error = t;
                }
                final R finalResult = result;
                final Throwable finalError = error;
                CallbackAsyncTask.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Callback<P, R> callback = ProgressAsyncTask.this.callback;
                        if (callback != null) {
                            callback.onFinish(ProgressAsyncTask.this, finalResult, finalError);
                        }
                    }
                });
            }
        });
    }

    public interface Callback<P, R> {
        void onProgress(ProgressAsyncTask<P, R> task, P progress);

        void onFinish(ProgressAsyncTask<P, R> task, R result, Throwable error);
    }
}
