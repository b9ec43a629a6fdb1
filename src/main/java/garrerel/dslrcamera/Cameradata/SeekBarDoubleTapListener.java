package garrerel.dslrcamera.Cameradata;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Double tap on a slider: puts it back to the progress it started with and marks the touch as
 * handled, so SeekBarTouchListener consumes it instead of letting the bar drag.
 */
public class SeekBarDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final CameraActivity cameraActivity;

    final SeekBar seekBar;

    /**
     * Fixed when the listener is built, so later drags do not move the reset point.
     */
    final int startProgress;

    /**
     * This is the same one-slot array SeekBarTouchListener returns, so a double tap makes it
     * consume the touch.
     */
    final boolean[] isDouble;

    public SeekBarDoubleTapListener(CameraActivity cameraActivity, SeekBar seekBar, int startProgress, boolean[] isDouble) {
        this.cameraActivity = cameraActivity;
        this.seekBar = seekBar;
        this.startProgress = startProgress;
        this.isDouble = isDouble;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        seekBar.setProgress(startProgress);
        isDouble[0] = true;
        return true;
    }
}
