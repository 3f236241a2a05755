/*
 * Image button that cycles the timer delay through off, 2 and 5 seconds on each click, updating
 * its icon and selected flag before notifying any outside listener. The internal click handler
 * stays installed because setOnClickListener is overridden to store the outer listener instead.
 * The current state survives instance-state saving and converts to seconds through
 * State.toSeconds.
 */
package peldetro.bright.camera.ui.camera.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import peldetro.bright.camera.common.R;

public class ToggleDelayButton extends ForegroundImageView {
    private State state = State.OFF;

    public ToggleDelayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Calls the superclass directly to install the internal handler. Field initializers have
        // already run, so the handler is non-null here.
        super.setOnClickListener(onClickListener);
        updateButton();
    }

    private View.OnClickListener onClickExternalListener;

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onClickExternalListener = listener;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wraps by ordinal: from DELAY_5 (ordinal 2), (2 + 1) % 3 = 0 gives OFF.
            int next = (state.ordinal() + 1) % State.values().length;
            state = State.values()[next];
            updateButton();

            if (onClickExternalListener != null) {
                onClickExternalListener.onClick(v);
            }
        }
    };

    public State getState() {
        return state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap
        // it.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putSerializable("state", state);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything other than a Bundle goes straight to the superclass and leaves the delay state
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.state = (State) bundle.getSerializable("state");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            updateButton();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void updateButton() {
        switch (state) {
            case OFF:
                setSelected(false);
                setImageResource(R.drawable.time_off_normal);
                break;
            case DELAY_2:
                // Any active delay shows the button as selected; only OFF clears it.
                setSelected(true);
                setImageResource(R.drawable.time_2_normal);
                break;
            case DELAY_5:
                setSelected(true);
                setImageResource(R.drawable.time_5_normal);
                break;
        }
    }

    public void reset() {
        state = State.OFF;
        updateButton();
    }

    public enum State {
        OFF, DELAY_2, DELAY_5;

        public int toSeconds() {
            int res = 0;
            switch (this) {
                case OFF:
                    res = 0;
                    break;

                case DELAY_2:
                    res = 2;
                    break;

                case DELAY_5:
                    res = 5;
                    break;
            }
            return res;
        }
    }
}
