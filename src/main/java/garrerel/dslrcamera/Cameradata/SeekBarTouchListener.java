/*
 * Forwards seek bar touches to a gesture detector and reports the event as consumed according to
 * the shared handled[0] flag once detection has run.
 */
package garrerel.dslrcamera.Cameradata;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarTouchListener implements View.OnTouchListener {
    final CameraActivity cameraActivity;

    final GestureDetector gestureDetector;

    final boolean[] handled;

    public SeekBarTouchListener(CameraActivity cameraActivity, boolean[] handled, GestureDetector gestureDetector) {
        this.cameraActivity = cameraActivity;
        this.handled = handled;
        this.gestureDetector = gestureDetector;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each new gesture starts unconsumed, so only something that sets the flag during this
        // gesture, before the return, makes onTouch report true.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            this.handled[0] = false;
        if (view != this.cameraActivity.sb_Saturation) {
            this.cameraActivity.fadeOverlay(motionEvent);
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        return this.handled[0];
    }
}
