package garrerel.dslrcamera.Cameradata;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Saves a taken picture into the activity's save folder: next to a picked still as
 * "<name>_dslr.jpg", so the original is never overwritten, else as "DSLR_<time>.jpg".
 */
public class Savefile implements BitmapCallback {
    final PhotoClickListener photoClickListener;

    public Savefile(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void onBitmapReady(Bitmap bitmap) {
        CameraActivity cameraActivity = photoClickListener.cameraActivity;
        File dir = cameraActivity.saveDir;
        // The result of mkdirs is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A picked "pick" becomes "pick_dslr.jpg".
        String name = CameraActivity.fileName != null
                ? CameraActivity.fileName + "_dslr.jpg"
                : "DSLR_" + System.currentTimeMillis() + ".jpg";
        cameraActivity.saveBitmap(new File(dir, name), bitmap);
    }
}
