/*
 * Keeps weak references to the views that show one list item, so the item can push updates to
 * every live view without keeping rows alive. Views join through attachTo and leave through
 * deattachFrom or when they are garbage-collected. WeakIterable skips cleared references and
 * removes them from the list while it iterates. Subclasses draw in onViewUpdate and can react to
 * the attach, detach and last-detach hooks.
 */
package peldetro.bright.camera.ui.common.list;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class ListItemAdapter {
    private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
    private final WeakIterable viewsIterable = new WeakIterable(views);

    /**
     * A view that is already attached is ignored; a new view gets the attach hook and is drawn
     * right away.
     */
    public final void attachTo(View view) {
        for (View v : viewsIterable) {
            if (v == view) {
                return;
            }
        }

        views.add(new WeakReference<View>(view));
        onViewAttached(view);
        onViewUpdate(view);
    }

    /**
     * Removes every entry for the view. The last-detach hook fires only if the list goes from
     * non-empty to empty during this call, which also covers cleared references pruned during the
     * walk.
     */
    public final void deattachFrom(View view) {
        int previousViewSize = views.size();
        final Iterator<View> iterator = viewsIterable.iterator();
        while (iterator.hasNext()) {
            final View v = iterator.next();
            if (view == v) {
                iterator.remove();
                onViewDeattached(view);
            }
        }

        if (previousViewSize != 0 && views.size() == 0) {
            onLastViewDeattached();
        }
    }

    protected void onViewAttached(View view) {
    }

    protected void onViewDeattached(View view) {
    }

    protected void onLastViewDeattached() {
    }

    protected void onUpdateFinished() {
    }

    /**
     * Compacting first drops cleared references, so the last-detach hook still fires when the last
     * view was garbage-collected rather than detached.
     */
    protected Iterable<View> getViews() {
        int previousViewSize = views.size();
        if (previousViewSize != 0) {
            viewsIterable.compact();
            if (views.size() == 0) {
                onLastViewDeattached();
            }
        }

        return viewsIterable;
    }

    protected abstract void onViewUpdate(View view);

    /**
     * Walks the raw references so cleared ones are removed as they are met; onUpdateFinished runs
     * once afterwards, even if no view is live.
     */
    protected final void updateViews() {
        final ListIterator<WeakReference<View>> iterator = views.listIterator();
        while (iterator.hasNext()) {
            final View view = iterator.next().get();
            if (view != null) {
                onViewUpdate(view);
            } else {
                iterator.remove();
            }
        }

        onUpdateFinished();
    }

    private static class WeakIterable
            implements Iterable<View> {
        private final Iterable<WeakReference<View>> container;

        public WeakIterable(Iterable<WeakReference<View>> container) {
            this.container = container;
        }

        @Override
        public Iterator<View> iterator() {
            return new WeakIterator(container.iterator());
        }

        /**
         * Walking to the end is what compacts the list, because secureNext removes each cleared
         * reference it passes.
         */
        public void compact() {
            final Iterator<View> iterator = iterator();
            while (iterator.hasNext()) {
                View view = iterator.next();
            }
        }

        private class WeakIterator
                implements Iterator<View> {
            private final Iterator<WeakReference<View>> iterator;
            private View current;
            /**
             * Holds a view that hasNext fetched ahead, so repeated hasNext calls do not skip
             * elements.
             */
            private View next;

            public WeakIterator(Iterator<WeakReference<View>> iterator) {
                this.iterator = iterator;
            }

            @Override
            public boolean hasNext() {
                return secureNext();
            }

            @Override
            public View next() {
                if (!secureNext()) {
                    throw new NoSuchElementException();
                }

                current = next;
                next = null;
                return current;
            }

            /**
             * Removes the entry the wrapped iterator returned last, so it must follow next() with
             * no hasNext() in between, which would have moved the wrapped iterator forward.
             */
            @Override
            public void remove() {
                current = null;
                iterator.remove();
            }

            /**
             * Moves to the next live view, removing cleared references along the way; returns
             * false once the wrapped iterator runs out.
             */
            private boolean secureNext() {
                if (next == null) {
                    while (iterator.hasNext()) {
                        View view = iterator.next().get();
                        if (view != null) {
                            next = view;
                            return true;
                        } else {
                            iterator.remove();
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}
