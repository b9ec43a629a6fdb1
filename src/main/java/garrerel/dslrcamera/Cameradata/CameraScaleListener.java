/*
 * Turns pinch gestures into a zoom value clamped to 0..2 and shows it on the activity's sb_Range
 * seek bar.
 */
package garrerel.dslrcamera.Cameradata;

import android.view.ScaleGestureDetector;

public class CameraScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final CameraActivity cameraActivity;

    float zoomLevel = 1.0F;

    public CameraScaleListener(CameraActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Adding 2 before scaling damps each step: from 1.0 with a factor of 1.1 this gives 3 *
        // 1.1 - 2 = 1.3.
        zoomLevel = (zoomLevel + 2.0F) * scaleGestureDetector.getScaleFactor() - 2.0F;
        if (zoomLevel < 0.0F) {
            zoomLevel = 0.0F;
        }
        if (zoomLevel > 2.0F) {
            zoomLevel = 2.0F;
        }
        // Maps 0..2 to a progress of 0..1000, so 1.3 becomes 650.
        cameraActivity.sb_Range.setProgress((int) ((zoomLevel / 2.0F) * 1000.0F));
        return true;
    }
}
