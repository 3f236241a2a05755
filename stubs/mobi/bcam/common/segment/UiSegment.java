// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.segment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A segment with a view, made once by createView: onCreateView builds it, then onViewCreated runs
 * with getView(), findViewById() and getActivity() already usable. Later createView calls return the
 * same view.
 */
public abstract class UiSegment extends Segment {
    private View view;

    protected abstract View onCreateView(Context context, LayoutInflater inflater, ViewGroup container);

    protected void onViewCreated(Context context, View view) {
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    /**
     * The segment's view, made on the first call; a segment not yet attached is attached to the
     * activity first.
     */
    public View createView(Activity activity, LayoutInflater inflater) {
        return createView(activity, inflater, null);
    }

    View createView(Activity activity, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            if (getActivity() == null) {
                onAttach(activity);
            }
            view = onCreateView(activity, inflater, container);
            onViewCreated(activity, view);
        }
        return view;
    }
}
