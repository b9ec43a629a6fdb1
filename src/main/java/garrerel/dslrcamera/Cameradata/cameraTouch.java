/*
 * Routes every touch on the camera view to the pinch detector, then the gesture detector, then the
 * activity's overlay fade, and always consumes the event.
 */
package garrerel.dslrcamera.Cameradata;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class cameraTouch implements View.OnTouchListener {
    final CameraActivity cameraActivity;

    final GestureDetector gestureDetector;

    final ScaleGestureDetector scaleDetector;

    public cameraTouch(CameraActivity cameraActivity, ScaleGestureDetector scaleGestureDetector, GestureDetector gestureDetector) {
        this.cameraActivity = cameraActivity;
        this.scaleDetector = scaleGestureDetector;
        this.gestureDetector = gestureDetector;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);
        cameraActivity.fadeOverlay(motionEvent);
        // Returning true keeps the rest of the gesture's events coming here, which the scale
        // detector needs in order to track a pinch.
        return true;
    }
}
