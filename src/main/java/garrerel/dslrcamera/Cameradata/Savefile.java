package garrerel.dslrcamera.Cameradata;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Saves a taken picture into the activity's save folder: next to a picked still as
 * "<name>_dslr.jpg", so the original is never overwritten, else as "DSLR_<time>.jpg".
 */
public class Savefile implements BitInter {
    final photodata photoData;

    public Savefile(photodata photoData) {
        this.photoData = photoData;
    }

    public void onBitmapReady(Bitmap bitmap) {
        CameraActivity cameraActivity = photoData.cameraActivity;
        File dir = cameraActivity.saveDir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = CameraActivity.fileName != null
                ? CameraActivity.fileName + "_dslr.jpg"
                : "DSLR_" + System.currentTimeMillis() + ".jpg";
        cameraActivity.saveBitmap(new File(dir, name), bitmap);
    }
}
