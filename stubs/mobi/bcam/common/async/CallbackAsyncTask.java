// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A task whose doTask runs on a background thread; its result or error then reaches the callback
 * on the main thread. After abandon() the callback is not called.
 */
public abstract class CallbackAsyncTask<T> {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "async task " + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile Callback<T> callback;

    protected abstract T doTask() throws Exception;

    public void execute(Callback<T> callback) {
        this.callback = callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = doTask();
                } catch (Throwable t) {
                    error = t;
                }
                final T finalResult = result;
                final Throwable finalError = error;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Callback<T> callback = CallbackAsyncTask.this.callback;
                        if (callback != null) {
                            callback.onFinish(CallbackAsyncTask.this, finalResult, finalError);
                        }
                    }
                });
            }
        });
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Drops the callback: the task may still run to its end, but nobody hears of it.
     */
    public void abandon() {
        callback = null;
    }

    public interface Callback<T> {
        void onFinish(CallbackAsyncTask<T> task, T result, Throwable error);
    }
}
