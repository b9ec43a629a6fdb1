/*
 * Synthetic MotionEvents are dispatched to the activity's real views, so its gesture detectors and
 * listeners run as they would for a finger. The tests check four behaviours: a double tap resets a
 * slider, a vertical drag on the preview moves the sharp band, a pinch widens the range, and
 * touching shows the overlay, which fades after lifting. Event times are built from one base time
 * so that tap, double-tap and scroll timing rules apply.
 */
package garrerel.dslrcamera.Cameradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import garrerel.dslrcamera.R;

/** Touches sent to the camera screen's views as a person's would be. */
@RunWith(RobolectricTestRunner.class)
public class CameraGestureTest {

    static void touch(View view, long downTime, long time, int action, float x, float y) {
        // The trailing 0 is the meta state; recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, long time, float x, float y) {
        touch(view, time, time, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at the same point 50 ms apart make a single tap.
        touch(view, time, time + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** One event with two fingers on a vertical line through (x, y), span apart. */
    static void pinch(View view, long downTime, long time, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            // Finger 0 sits span/2 above y and finger 1 span/2 below, so the pointer distance
            // equals span.
            coords[i].y = y + (i == 0 ? -span : span) / 2;
        }
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, the touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapPutsSliderBackAndSingleTapLeavesIt() throws Exception {
        CameraActivity activity = CameraActivityTest.launch().get();
        activity.findViewById(R.id.setting).performClick();
        activity.findViewById(R.id.tv_Blur).performClick();
        // Lets posted main-thread work run before the bar's size is read.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.sb_Blur;
        bar.setProgress(800);
        // Taps at 80% of the track, where the thumb already is, so a single tap leaves the
        // progress near 800 (within 2).
        float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();

        tap(bar, now, x, bar.getHeight() / 2f);
        assertEquals(800, bar.getProgress(), 2);
        // The second tap comes 150 ms after the first, which counts as a double tap, and the bar
        // must reset to 500.
        tap(bar, now + 150, x, bar.getHeight() / 2f);
        assertEquals(500, bar.getProgress());
    }

    @Test
    public void verticalDragMovesTheSharpBand() throws Exception {
        CameraActivity activity = CameraActivityTest.launch().get();
        CameraView view = activity.cameraView;
        float x = view.getWidth() / 2f;
        float h = view.getHeight();
        long now = SystemClock.uptimeMillis();
        // Drags upward from 0.75h to 0.25h in 0.1h steps, half the preview's height, which is 500
        // of progress by CameraScrollListener's scale.
        touch(view, now, now, MotionEvent.ACTION_DOWN, x, 0.75f * h);
        for (int i = 1; i <= 5; i++) {
            touch(view, now, now + 20 * i, MotionEvent.ACTION_MOVE, x, (0.75f - 0.1f * i) * h);
        }
        touch(view, now, now + 120, MotionEvent.ACTION_UP, x, 0.25f * h);
        assertEquals(950, activity.sb_Position.getProgress(), 1);
        // Ending progress 950 must give panY 0.9.
        assertEquals(0.9f, view.panY, 0.003f);
    }

    @Test
    public void pinchOnPreviewMovesRange() throws Exception {
        CameraActivity activity = CameraActivityTest.launch().get();
        CameraView view = activity.cameraView;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The first finger goes down 100 px above centre, which is where pinch places finger 0 for
        // span 200.
        touch(view, now, now, MotionEvent.ACTION_DOWN, x, y - 100);
        // The pointer index 1 is encoded into the action so that this event adds the second
        // finger.
        pinch(view, now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 200);
        for (int i = 1; i <= 5; i++) {
            // The finger spacing grows from 200 to 400 px, and the range must end above 500.
            pinch(view, now, now + 10 + 20 * i, MotionEvent.ACTION_MOVE, x, y, 200 + 40 * i);
        }
        assertTrue(activity.sb_Range.getProgress() > 500);
    }

    @Test
    public void touchShowsOverlayAndLiftingFadesIt() throws Exception {
        CameraActivity activity = CameraActivityTest.launch().get();
        View overlay = activity.findViewById(R.id.overlayView);
        CameraView view = activity.cameraView;
        long now = SystemClock.uptimeMillis();
        touch(view, now, now, MotionEvent.ACTION_DOWN, 10, 10);
        // On touch, the overlay must show at alpha 0.5 and the GPU sync must be on.
        assertEquals(0.5f, overlay.getAlpha(), 0f);
        assertTrue(view.syncGpu);
        touch(view, now, now + 50, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(overlay.getAnimation() instanceof AlphaAnimation);
        // Advances the main looper 600 ms so that the fade finishes and syncGpu is turned off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(view.syncGpu);
    }
}
