// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.message;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives every posted Message of its class (or a subclass), in handle(), on the main thread.
 * A handler subscribes itself when constructed and stays subscribed while its owner keeps it:
 * the registry holds it only weakly, so it keeps nothing alive (an anonymous subclass holds its
 * owner, so the owner keeps the handler and not the other way round).
 *
 * Delivery is queued by default: handle() runs when the main looper next gets to it, even for a
 * message posted on the main thread. A handler made with queued = false is called at once,
 * inside post(), when the message is posted on the main thread (MainActivity uses that for the
 * Facebook login result, which arrives in onActivityResult); from another thread it is queued.
 */
public abstract class Handler<T extends Message> {
    private static final List<WeakReference<Handler<?>>> HANDLERS = new ArrayList<WeakReference<Handler<?>>>();

    private final Class<T> messageClass;
    private final boolean queued;

    public Handler(Class<T> messageClass) {
        this(messageClass, true);
    }

    public Handler(Class<T> messageClass, boolean queued) {
        this.messageClass = messageClass;
        this.queued = queued;
        synchronized (HANDLERS) {
            HANDLERS.add(new WeakReference<Handler<?>>(this));
        }
    }

    protected abstract void handle(T message);

    static void dispatch(Message message) {
        List<WeakReference<Handler<?>>> receivers = new ArrayList<WeakReference<Handler<?>>>();
        synchronized (HANDLERS) {
            for (Iterator<WeakReference<Handler<?>>> it = HANDLERS.iterator(); it.hasNext(); ) {
                Handler<?> handler = it.next().get();
                if (handler == null) {
                    it.remove();
                } else if (handler.messageClass.isInstance(message)) {
                    receivers.add(new WeakReference<Handler<?>>(handler));
                }
            }
        }
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
        for (final WeakReference<Handler<?>> reference : receivers) {
            Handler<?> handler = reference.get();
            if (handler == null) {
                continue;
            }
            if (!handler.queued && onMainThread) {
                handler.deliver(message);
            } else {
                final Message finalMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Handler<?> handler = reference.get();
                        if (handler != null) {
                            handler.deliver(finalMessage);
                        }
                    }
                });
            }
        }
    }

    private void deliver(Message message) {
        handle(messageClass.cast(message));
    }
}
