/*
 * Tracks two pointer ids: the first from ACTION_DOWN and the second from the next
 * ACTION_POINTER_DOWN, which also records the starting line angle. Each ACTION_MOVE with both
 * pointers present recomputes the angle and calls the listener. Lifting either finger clears the
 * second id, so rotation pauses until another finger goes down and then restarts at 0.
 */
package gesture;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers. getAngle is the turn in degrees since the
 * second finger went down, counter-clockwise on screen positive.
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector detector);
    }

    private final OnRotationGestureListener listener;
    private int firstId = -1;
    private int secondId = -1;
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored while two are tracked.
                if (secondId == -1 && firstId != -1) {
                    secondId = event.getPointerId(event.getActionIndex());
                    angle = 0F;
                    startAngle = lineAngle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != -1 && secondId != -1
                        && event.findPointerIndex(firstId) != -1 && event.findPointerIndex(secondId) != -1) {
                    // Start minus current makes counter-clockwise positive because screen y grows
                    // downward; Java's % keeps the sign, giving -360..360, which is folded into
                    // -180..180: start 170 and current -170 give 340, then -20, a 20° clockwise
                    // turn.
                    float turn = (startAngle - lineAngle(event)) % 360F;
                    if (turn < -180F) {
                        turn += 360F;
                    } else if (turn > 180F) {
                        turn -= 360F;
                    }
                    angle = turn;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstId) {
                    // If the first finger lifts, the second takes its place; with no second
                    // tracked, the other of the first two pointers does.
                    firstId = secondId != -1 ? secondId
                            : event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                    // The second id is cleared either way, so only a new ACTION_POINTER_DOWN
                    // restores the pair.
                    secondId = -1;
                } else if (id == secondId) {
                    secondId = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                break;
        }
        return true;
    }

    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        // Angle of the vector from the first pointer to the second, in degrees from -180 to 180
        // with y pointing down.
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
