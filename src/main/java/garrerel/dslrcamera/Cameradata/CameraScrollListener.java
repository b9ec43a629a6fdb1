package garrerel.dslrcamera.Cameradata;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A vertical drag on the preview moves the sharp band with the finger through sb_Position: a drag
 * over the preview's whole height is 1000 of progress, and up raises the band.
 */
public class CameraScrollListener extends GestureDetector.SimpleOnGestureListener {
    final CameraActivity cameraActivity;

    /**
     * This is taken on touch-down so that each scroll applies the whole distance since the down
     * event.
     */
    int startProgress;

    public CameraScrollListener(CameraActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        startProgress = cameraActivity.sb_Position.getProgress();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        // down minus move is positive when the finger goes up. For example, a 250 px drag on a
        // 1000 px preview adds 250.
        cameraActivity.sb_Position.setProgress(startProgress
                + Math.round((down.getY() - move.getY()) * 1000.0F / cameraActivity.cameraView.getHeight()));
        return true;
    }
}
