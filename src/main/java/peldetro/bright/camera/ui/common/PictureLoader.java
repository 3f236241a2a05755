/*
 * Keeps loaded bitmaps by key in an LruCache and loads missing ones by running caller-supplied
 * Callables on a fixed pool of background daemon threads. requestPhoto records each pending key in
 * requests, so a second request for the same key starts no work. A worker runs the Callable and
 * posts the result to the main thread, where the key leaves requests, the bitmap goes into the
 * cache and every listener is called. cancelRequest drops a key from requests and takes its
 * request out of the executor queue; requestPhotoBlocking loads on the calling thread instead.
 */
package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.bcam.common.Log;

/**
 * Keeps the last cacheSize pictures by key and loads missing ones on a pool of threads. Every
 * listener hears about every picture loaded, on the main thread.
 */
public class PictureLoader {

    public interface PictureLoaderProvider {
        PictureLoader getPictureLoader();
    }

    public interface OnPictureLoadedListener {
        void onPictureLoaded(String key, Bitmap picture);
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // setThreadPriority acts on the calling thread, so it runs inside the new
                    // thread before the pool's task.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "PictureLoader");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final LruCache<String, Bitmap> cache;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnPictureLoadedListener> listeners = new ArrayList<OnPictureLoadedListener>();
    /**
     * Requests queued or running, by key; touched on the main thread only.
     */
    private final Map<String, Request> requests = new HashMap<String, Request>();

    public PictureLoader(Context context, int cacheSize, int threads) {
        // LruCache's default sizeOf counts each entry as 1, so cacheSize is a number of bitmaps,
        // not bytes.
        cache = new LruCache<String, Bitmap>(cacheSize);
        // Zero or a negative thread count becomes one worker.
        int poolSize = Math.max(1, threads);
        // Idle threads end, so a loader that is dropped leaves no threads behind.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
        // Core and maximum size are equal and the queue has no bound, so at most poolSize loads
        // run at once and the rest wait in the queue.
        executor.allowCoreThreadTimeOut(true);
    }

    public void addOnPictureLoadedListener(OnPictureLoadedListener listener) {
        listeners.add(listener);
    }

    public void removeOnPictureLoadedListener(OnPictureLoadedListener listener) {
        listeners.remove(listener);
    }

    public Bitmap getPicture(String key) {
        // A null key returns null here instead of reaching LruCache.get, which rejects null keys.
        return key == null ? null : cache.get(key);
    }

    /**
     * Loads the picture in the background unless it is cached or already requested.
     */
    public void requestPhoto(String key, Callable<Bitmap> callable) {
        // Example: two cells showing the same key trigger one load, and both learn of the result
        // through the listeners.
        if (key == null || cache.get(key) != null || requests.containsKey(key)) {
            return;
        }
        Request request = new Request(key, callable);
        // The key is recorded before the task is queued, so a repeat request arriving before the
        // worker ends is ignored.
        requests.put(key, request);
        executor.execute(request);
    }

    /**
     * Loads the picture on the calling thread; listeners are told before this returns when it is
     * called on the main thread.
     */
    public void requestPhotoBlocking(String key, Callable<Bitmap> callable) {
        // Drops a queued background load for the same key so the picture is not loaded twice.
        cancelRequest(key);
        Bitmap picture = null;
        try {
            picture = callable.call();
        } catch (Exception e) {
            // A failing Callable is only logged, and nothing is delivered.
            Log.e(e);
        }
        if (picture != null) {
            // On the main thread the result is delivered at once; from any other thread it is
            // posted, so onLoaded runs on the main thread either way.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onLoaded(key, picture);
            } else {
                post(key, picture);
            }
        }
    }

    /**
     * A request that has not started yet is dropped; one already running still delivers its
     * picture.
     */
    public void cancelRequest(String key) {
        if (key != null) {
            // Removing the key lets a later requestPhoto queue a fresh load.
            Request request = requests.remove(key);
            if (request != null) {
                request.cancelled = true;
                // Removing it from the queue stops a request that has not started, and the flag
                // covers one a worker took before the removal.
                executor.remove(request);
            }
        }
    }

    private void post(final String key, final Bitmap picture) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoaded(key, picture);
            }
        });
    }

    private void onLoaded(String key, Bitmap picture) {
        cache.put(key, picture);
        // Iterates over a copy, so a listener can add or remove listeners during the call.
        for (OnPictureLoadedListener listener : new ArrayList<OnPictureLoadedListener>(listeners)) {
            listener.onPictureLoaded(key, picture);
        }
    }

    private class Request implements Runnable {
        final String key;
        final Callable<Bitmap> callable;
        volatile boolean cancelled;

        Request(String key, Callable<Bitmap> callable) {
            this.key = key;
            this.callable = callable;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            Bitmap picture = null;
            try {
                picture = callable.call();
            } catch (Exception e) {
                Log.e(e);
            }
            final Bitmap result = picture;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The identity check stops an older request that finishes late from removing a
                    // newer request for the same key.
                    if (requests.get(key) == Request.this) {
                        requests.remove(key);
                    }
                    // A failed load is not cached, so a later requestPhoto tries again.
                    if (result != null) {
                        onLoaded(key, result);
                    }
                }
            });
        }
    }
}
