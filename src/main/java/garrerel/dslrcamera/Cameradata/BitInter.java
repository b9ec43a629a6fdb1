package garrerel.dslrcamera.Cameradata;

import android.graphics.Bitmap;

/**
 * Callback for delivering a finished bitmap to whoever requested it.
 */
public interface BitInter {
    void onBitmapReady(Bitmap bitmap);
}
