/*
 * Robolectric tests launch the camera activity from the manifest's launcher intent and drive it
 * through clicks, lifecycle steps and activity results. Together they cover the guide dialog, the
 * slider panel, releasing the camera on pause, saving a photo, editing a picked still and
 * switching cameras. launch registers two fake cameras and resets static activity state. glReady
 * runs the renderer's surface callbacks on the test thread, so that onDrawFrame can be called
 * directly to serve a picture request.
 */
package garrerel.dslrcamera.Cameradata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import garrerel.dslrcamera.R;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Holds the picked still and is emptied after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    @SuppressWarnings("unchecked")
    static ActivityController<CameraActivity> launch() throws Exception {
        // Camera 0 faces back at orientation 90 and camera 1 faces front at 270;
        // updateCameraRotation reads these values.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Static fields are reset so each test starts with no picked file name and no flip.
        CameraActivity.fileName = null;
        CameraActivity.flipped = false;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("garrerel.dslrcamera");
        // If the launcher names another activity, the unchecked cast fails once a test calls
        // get().
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity((Class<CameraActivity>) cls, intent).setup().visible();
        // Runs the work posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** What the GL thread does once it has a surface of the view's size. */
    static CameraView glReady(CameraActivity activity) {
        CameraView view = activity.cameraView;
        // Order matters: creation builds the programs and the SurfaceTexture and connects the
        // camera preview, then the size is set for the viewport and the readback. The GL arguments
        // are unused, so null is passed.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return view;
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void appStartShowsGuideAndLiveControls() throws Exception {
        CameraActivity activity = launch().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btnOK).performClick();
        assertFalse(guide.isShowing());
        for (int id : new int[]{R.id.photo, R.id.camera_Rotate, R.id.camera_Switch}) {
            assertEquals(View.VISIBLE, visibility(activity, id));
        }
        for (int id : new int[]{R.id.save, R.id.close, R.id.rotate}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        assertNotNull(activity.cameraView.camera);
        // Back camera at orientation 90 with display rotation 0 gives (90 - 0 + 360) % 360 = 90.
        assertEquals(90, activity.cameraView.displayRotation);
    }

    @Test
    public void settingsShowSlidersAndTabsPickOne() throws Exception {
        CameraActivity activity = launch().get();
        assertEquals(View.GONE, visibility(activity, R.id.ll_Seek_Panels));
        activity.findViewById(R.id.setting).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_Seek_Panels));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_Seek_Title));

        activity.findViewById(R.id.tv_Blur).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.sb_Blur));
        for (int id : new int[]{R.id.sb_Position, R.id.sb_Range, R.id.sb_Saturation}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        int chosen = activity.getResources().getColor(R.color.custom_main);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tv_Blur)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text_color),
                ((TextView) activity.findViewById(R.id.tv_Position)).getCurrentTextColor());

        // Progress 1000 must give panY 1.0 and saturation progress 0 must give 0.
        activity.sb_Position.setProgress(1000);
        assertEquals(1.0f, activity.cameraView.panY, 1e-6f);
        activity.sb_Saturation.setProgress(0);
        assertEquals(0.0f, activity.cameraView.saturation, 1e-6f);
    }

    @Test
    public void pauseReleasesCameraAndResumeOpensIt() throws Exception {
        ActivityController<CameraActivity> controller = launch();
        Camera camera = controller.get().cameraView.camera;
        controller.pause();
        assertNull(controller.get().cameraView.camera);
        assertTrue(shadowOf(camera).isReleased());
        // Pausing must also store a positive starttime in the activity preferences.
        assertTrue(controller.get().getPreferences(Context.MODE_PRIVATE).getLong("starttime", 0) > 0);
        controller.resume();
        assertNotNull(controller.get().cameraView.camera);
    }

    @Test
    public void photoSavesOneJpegOfTheViewSize() throws Exception {
        CameraActivity activity = launch().get();
        CameraView view = glReady(activity);
        // The click arms the one-shot picture callback; the first draw serves it, and the second
        // checks that it does not fire again.
        activity.findViewById(R.id.photo).performClick();
        view.onDrawFrame(null);
        view.onDrawFrame(null);

        File[] saved = activity.saveDir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("DSLR_\\d+\\.jpg"));
        // With no still shown, the whole surface is read back, so the JPEG has the view's size.
        assertSize(saved[0], view.getWidth(), view.getHeight());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one media-scanner broadcast is expected, naming the saved file.
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(0).getData());
    }

    @Test
    public void pickedStillIsEditedSavedBesideItRotatedAndClosed() throws Exception {
        File picked = tmp.newFile("pick.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 640x960 blank JPEG whose later rotation to 960x640 can be checked.
            Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.data = picked.getPath();
        // MediaProvider answers queries under authority "media" with the picked file's path; the
        // stream registered below serves the image bytes.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Uri uri = Uri.parse("content://media/external/images/media/5");
        CameraActivity activity = launch().get();
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(picked));

        activity.findViewById(R.id.open).performClick();
        // Opening the picker must close the camera first.
        assertNull(activity.cameraView.camera);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The surface is created after the result, and onSurfaceCreated marks the still dirty, so
        // the first draw uploads it.
        CameraView view = glReady(activity);
        Bitmap shown = view.scaledBitmap;
        assertEquals(View.VISIBLE, visibility(activity, R.id.save));
        assertEquals(View.GONE, visibility(activity, R.id.photo));
        assertEquals(View.VISIBLE, visibility(activity, R.id.close));
        activity.findViewById(R.id.save).performClick();
        view.onDrawFrame(null);
        // The save lands beside the picked file as pick_dslr.jpg, sized like the scaled still that
        // was read back.
        assertSize(new File(picked.getParentFile(), "pick_dslr.jpg"), shown.getWidth(), shown.getHeight());

        activity.findViewById(R.id.rotate).performClick();
        assertArrayEquals(new int[]{960, 640}, new int[]{view.sourceBitmap.getWidth(), view.sourceBitmap.getHeight()});

        activity.findViewById(R.id.close).performClick();
        // Closing clears the still and the file name, reopens the camera and shows the photo
        // button again.
        assertNull(view.scaledBitmap);
        assertNull(CameraActivity.fileName);
        assertNotNull(view.camera);
        assertEquals(View.VISIBLE, visibility(activity, R.id.photo));
    }

    @Test
    public void stillIsScaledToFitTheViewKeepingItsAspect() throws Exception {
        CameraView view = launch().get().cameraView;
        // A still of 4W x W in a view W wide: scale min(1/4, H/W) is 1/4 for any view at least W/4
        // tall, giving W x W/4.
        Bitmap wide = Bitmap.createBitmap(view.getWidth() * 4, view.getWidth(), Bitmap.Config.ARGB_8888);
        view.setBitmap(wide);
        assertEquals(view.getWidth(), view.scaledBitmap.getWidth());
        assertEquals(view.getWidth() / 4, view.scaledBitmap.getHeight());
        assertSame(wide, view.sourceBitmap);

        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.setBitmap(small);
        // A small still is not enlarged, so the same object is shown.
        assertSame(small, view.scaledBitmap);
        view.setBitmap(null);
        assertNull(view.scaledBitmap);
    }

    @Test
    public void cameraSwitchOpensNextCameraAndFlipsEveryOtherPress() throws Exception {
        CameraActivity activity = launch().get();
        int rotation = activity.cameraView.displayRotation;
        activity.findViewById(R.id.camera_Switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // With the fixture cameras, displayRotation goes 90, then 270 after the first switch,
        // stays 270 after the second, and becomes 360 after camera_Rotate.
        assertEquals(rotation + 180, activity.cameraView.displayRotation);
        activity.findViewById(R.id.camera_Switch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(rotation + 180, activity.cameraView.displayRotation);
        activity.findViewById(R.id.camera_Rotate).performClick();
        assertEquals(rotation + 270, activity.cameraView.displayRotation);
    }

    static void assertSize(File jpeg, int width, int height) {
        assertTrue(jpeg.isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are filled without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    /** The picker's document and the media store's row for it: id "image:5" and its file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the path before
         * the provider is created.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id", "_data"});
            // A query by URI alone (args null) or for id "5" gets the row; any other id gets an
            // empty cursor.
            if (args == null || args[0].equals("5")) {
                cursor.addRow(new Object[]{"image:5", data});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Write operations change nothing and report that nothing was changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
