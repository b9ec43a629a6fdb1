/*
 * Callback type through which code hands over a finished Bitmap to its receiver.
 */
package garrerel.dslrcamera.Cameradata;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
