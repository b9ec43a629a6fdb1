package garrerel.dslrcamera.Cameradata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the two edges of the sharp band (panY +- lineSpacing) over the preview, mapped to the
 * screen as the shader maps them.
 */
public class OverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2.0F * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The context must be the CameraActivity.
        CameraView cameraView = ((CameraActivity) getContext()).cameraView;
        if (cameraView == null) {
            return;
        }
        // Screen y runs down while the shader's y runs up, hence 1 - .... With panY 0 and
        // lineSpacing 0.2 on 1000 px, the lines sit at 400 and 600.
        float top = (1.0F - (cameraView.panY + cameraView.lineSpacing)) / 2.0F * getHeight();
        float bottom = (1.0F - (cameraView.panY - cameraView.lineSpacing)) / 2.0F * getHeight();
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
    }
}
