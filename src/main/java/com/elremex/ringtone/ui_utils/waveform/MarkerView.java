/*
 * Forwards a focusable ImageView's touch, focus and key input to one OnMarkerListener, which does
 * all the positioning. Without a listener the view handles input as a plain ImageView does. A
 * press asks for focus before it reports the drag start. D-pad left and right become move keys,
 * center and enter become taps, and any other key reaches onMarkerKey.
 */
package com.elremex.ringtone.ui_utils.waveform;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A selection marker the user drags. Its touch, focus and key events go to the listener; drags report
 * the raw x of the touch, so moving the marker itself doesn't shift the coordinates.
 */
public class MarkerView extends ImageView {

    public interface OnMarkerListener {
        void onMarkerDragStart(MarkerView marker, float x);

        void onMarkerDragMove(MarkerView marker, float x);

        void onMarkerDragEnd(MarkerView marker);

        void onMarkerTouchEnd();

        void onMarkerFocus(MarkerView marker);

        void onMarkerFocusLost();

        void onMarkerKey(MarkerView marker, int keyCode);

        /** direction is -1 for left and +1 for right. */
        void onMarkerMoveKey(MarkerView marker, int direction);

        void onMarkerTap(MarkerView marker);
    }

    private OnMarkerListener listener;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable, so a D-pad or keyboard can reach the marker and onKeyDown receives its keys.
        setFocusable(true);
    }

    public void setListener(OnMarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw x is in screen coordinates, so the listener can compare later moves with
                // this start even while the marker moves.
                listener.onMarkerDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDragMove(this, event.getRawX());
                break;
            // UP and CANCEL both end the drag, so the listener hears the end even when the gesture
            // is taken away from the view.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerDragEnd(this);
                listener.onMarkerTouchEnd();
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (listener == null) {
            return;
        }
        if (gainFocus) {
            listener.onMarkerFocus(this);
        } else {
            listener.onMarkerFocusLost();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerMoveKey(this, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerMoveKey(this, 1);
                return true;
            // Center and enter both count as a tap on the marker.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                listener.onMarkerTap(this);
                return true;
            default:
                // Reported, then passed to super, so the default handling of keys such as back
                // still runs.
                listener.onMarkerKey(this, keyCode);
                return super.onKeyDown(keyCode, event);
        }
    }
}
