/*
 * Runs a full-screen camera screen that drives a CameraView and an OverlayView from four sliders
 * and from touch, shutter, gallery and rotation buttons. onCreate binds the views, wires the
 * listeners and shows a guide dialog. applySliders maps slider progress onto CameraView fields and
 * switches the visible buttons between live-camera mode and image mode, depending on whether
 * CameraView.scaledBitmap is set. onPause closes the camera, and onResume reopens it unless an
 * image is loaded. A file picked from the gallery (request 7) is loaded as a video or a bitmap;
 * for a bitmap, its folder and base name are kept in saveDir and fileName for later saving.
 */
package garrerel.dslrcamera.Cameradata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import garrerel.dslrcamera.R;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {


    private Dialog guideDialog;

    /**
     * These flags, fileName and path are static, so every instance shares them and they outlive a
     * recreated activity; flipped toggles on each camera switch.
     */
    public static boolean flipped = false;
    public static boolean videoMode = false;
    /**
     * Public DCIM folder; saveDir falls back to it whenever no writable source folder is known.
     */
    public static File defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    public static String fileName = null;
    public CameraView cameraView;
    public static File path;
    public SeekBar sb_Blur, sb_Position, sb_Range, sb_Saturation;
    AlphaAnimation fadeAnimation;
    private FrameLayout camera_container;
    private LinearLayout seek;
    private OverlayView overlayView;
    private ImageView open;
    private ImageView setting;
    private ImageView rotate;
    private ImageView close;
    private ImageView camera_Rotate;
    private ImageView camera_Switch;
    private LinearLayout ll_Seek_Panels;
    private LinearLayout ll_Seek_Title;
    private TextView tv_Position, tv_Range, tv_Saturation, tv_Blur;
    private MediaActionSound mediaActionSound;

    /**
     * Save destination: reset to defaultDir on close and for each picked image, then replaced by
     * the picked image's own folder when that folder exists and is writable.
     */
    public File saveDir = defaultDir;
    /**
     * Rebuilt on every onResume; showFBInterstitial only shows it once it reports loaded.
     */
    private InterstitialAd interstitialAdFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        bindViews();
        // The guide runs on every onCreate, so it reappears whenever the activity is recreated.
        showGuideDialog();


    }

    private void showGuideDialog() {
        guideDialog = new Dialog(this);
        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guideDialog.setContentView(R.layout.dailog_guid);
        Button btnOK = (Button) guideDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });
        guideDialog.show();
    }

    private void bindViews() {
        cameraView = (CameraView) findViewById(R.id.cameraView);
        camera_container = (FrameLayout) findViewById(R.id.camera_container);
        overlayView = (OverlayView) findViewById(R.id.overlayView);
        seek = (LinearLayout) findViewById(R.id.seek);
        ll_Seek_Panels = (LinearLayout) findViewById(R.id.ll_Seek_Panels);
        ll_Seek_Title = (LinearLayout) findViewById(R.id.ll_Seek_Title);
        sb_Position = (SeekBar) findViewById(R.id.sb_Position);
        sb_Blur = (SeekBar) findViewById(R.id.sb_Blur);
        sb_Range = (SeekBar) findViewById(R.id.sb_Range);
        sb_Saturation = (SeekBar) findViewById(R.id.sb_Saturation);
        // Starting values feed applySliders at the end of bindViews, so the first frame already
        // uses them.
        sb_Position.setProgress(450);
        sb_Blur.setProgress(500);
        sb_Range.setProgress(100);
        sb_Saturation.setProgress(500);

        // Each of the four bars gets the same kind of listener, which re-applies all four sliders
        // on any progress change, whether the user or code made it.
        SeekBar[] sbs = {sb_Blur, sb_Position, sb_Range, sb_Saturation};
        for (SeekBar sb : sbs) {
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    applySliders();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        tv_Position = (TextView) findViewById(R.id.tv_Position);
        tv_Range = (TextView) findViewById(R.id.tv_Range);
        tv_Saturation = (TextView) findViewById(R.id.tv_Saturation);
        tv_Blur = (TextView) findViewById(R.id.tv_Blur);
        tv_Position.setOnClickListener(this);
        tv_Range.setOnClickListener(this);
        tv_Saturation.setOnClickListener(this);
        tv_Blur.setOnClickListener(this);

        for (SeekBar sb : sbs) {
            // A one-element array lets the touch listener and the double-tap listener of the same
            // bar share one mutable flag; each bar gets its own array.
            final boolean[] isDouble = {false};
            // sb.getProgress() is read after the setProgress calls above, so the double-tap
            // listener receives the starting value, for example 450 for the position bar;
            // reordering these steps would hand it a different number.
            sb.setOnTouchListener(new SeekBarTouchListener(this, isDouble,
                    new GestureDetector(new SeekBarDoubleTapListener(this, sb, sb.getProgress(), isDouble))));
        }
        // The shutter sound is loaded once here and released in onDestroy; one listener instance
        // serves both the photo and the save button.
        mediaActionSound = new MediaActionSound();
        mediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
        View.OnClickListener photoClickListener =
                new PhotoClickListener(this,
                        mediaActionSound, findViewById(R.id.flashView));

        findViewById(R.id.photo).setOnClickListener(photoClickListener);
        findViewById(R.id.save).setOnClickListener(photoClickListener);

        open = (ImageView) findViewById(R.id.open);
        open.setOnClickListener(this);
        setting = (ImageView) findViewById(R.id.setting);
        setting.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        rotate = (ImageView) findViewById(R.id.rotate);
        rotate.setOnClickListener(this);

        // Pinches reach CameraScaleListener and drags reach CameraScrollListener, both routed
        // through the same cameraTouch listener.
        cameraView.setOnTouchListener(
                new cameraTouch(this,
                        new ScaleGestureDetector(this, new CameraScaleListener(this)), new GestureDetector(this, new CameraScrollListener(this))));

        overlayView.setVisibility(View.VISIBLE);
        Picasso.with(this).load(R.drawable.gallery).into(open);

        camera_Rotate = (ImageView) findViewById(R.id.camera_Rotate);
        camera_Switch = (ImageView) findViewById(R.id.camera_Switch);
        camera_Rotate.setOnClickListener(this);
        camera_Switch.setOnClickListener(this);


        // This call has to stay last, because applySliders touches close, rotate, camera_Rotate
        // and camera_Switch, which are bound only just above. The seek bar listeners were
        // registered after setProgress, so they fire only on later changes.
        applySliders();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (cameraView.camera != null) {
        }

    }

    /**
     * Scales each progress by 0.001. With the starting values 450, 500, 100 and 500, this gives
     * panY = 0.45 * 2 - 1 = -0.1, blur = 0.5 / 4 = 0.125, lineSpacing = 0.1 and saturation = 1.0.
     * A position progress of 500 would put panY at 0. Every call also repaints the overlay.
     */
    private void applySliders() {
        cameraView.panY = 0.001f * sb_Position.getProgress() * 2.0f - 1.0f;
        cameraView.blur = 0.001f * sb_Blur.getProgress() / 4.0f;
        cameraView.lineSpacing = 0.001f * sb_Range.getProgress();
        cameraView.saturation = 0.001f * sb_Saturation.getProgress() * 2.0f;
        overlayView.invalidate();
        // scaledBitmap decides the mode: with an image loaded, the close, rotate and save controls
        // show; otherwise the camera rotate and switch controls and the shutter show.
        if (cameraView.scaledBitmap != null) {
            close.setVisibility(View.VISIBLE);
            rotate.setVisibility(View.VISIBLE);
            camera_Rotate.setVisibility(View.GONE);
            camera_Switch.setVisibility(View.GONE);
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.photo).setVisibility(View.GONE);

        } else {
            close.setVisibility(View.GONE);
            rotate.setVisibility(View.GONE);
            camera_Rotate.setVisibility(View.VISIBLE);
            camera_Switch.setVisibility(View.VISIBLE);
            findViewById(R.id.photo).setVisibility(View.VISIBLE);
            findViewById(R.id.save).setVisibility(View.GONE);


        }
        // A render is requested here only for a still image, so slider moves repaint it at once.
        if (cameraView.scaledBitmap != null) {
            cameraView.requestRender();
        }


    }

    @Override
    protected void onDestroy() {
        // Frees the shutter sound loaded in bindViews.
        mediaActionSound.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("TiltShiftCam", "onPause");

        // The camera is released whenever the activity leaves the foreground and is reopened in
        // onResume.
        cameraView.closeCamera();
        // Records the pause time under the key starttime in this activity's private preferences.
        getPreferences(MODE_PRIVATE).edit().putLong("starttime", System.currentTimeMillis()).apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("TiltShiftCam", "onResume");
        super.onResume();
        // A new interstitial is created and loaded on every resume, replacing the previous one.
        loadFBInterstitialAd();
        // onActivityResult runs before onResume, so a freshly picked image is already set here and
        // keeps the camera closed. Only when no still image is held is the preview restarted.
        if (cameraView.scaledBitmap == null) {
            cameraView.openCamera();
        }

        // Rotation is updated only if openCamera actually produced a camera.
        if (cameraView.camera != null) {
            cameraView.updateCameraRotation();
        }
    }

    /**
     * Takes touch events. On press, the overlay shows at half opacity and syncGpu is set. On
     * release, the overlay fades from 0.5 to 0 over 500 ms; when the fade ends, syncGpu is cleared
     * and the overlay is left visible at 0.5.
     */
    public void fadeOverlay(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (fadeAnimation != null) {
                // The listener is removed before cancel, so the old animation's end callback
                // cannot clear syncGpu or reset the overlay in the middle of the new touch.
                fadeAnimation.setAnimationListener(null);
                fadeAnimation.cancel();
                fadeAnimation = null;
            }
            overlayView.clearAnimation();
            overlayView.setAlpha(0.5f);
            overlayView.setVisibility(View.VISIBLE);
            cameraView.syncGpu = true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (fadeAnimation != null) {
                fadeAnimation.setAnimationListener(null);
                fadeAnimation.cancel();
                fadeAnimation = null;
            }
            overlayView.clearAnimation();
            fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
            fadeAnimation.setDuration(500);
            fadeAnimation.setStartOffset(0);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayView.setVisibility(View.VISIBLE);
                    cameraView.syncGpu = false;
                    overlayView.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            overlayView.startAnimation(fadeAnimation);
        }
    }

    void logDebug(String msg) {
        Log.i("DSLR", msg);
    }

    /**
     * Writes the static path before saveBitmap writes the file, so path names the target even if
     * the write then fails.
     */
    void setPath(File p) {
        Log.i("DSLR", String.valueOf(p));
        path = p;
    }

    /**
     * Overwrites the file as JPEG at quality 100, then broadcasts a media-scan request for it.
     * Returns true only when every step completed; any exception is printed and gives false.
     */
    public boolean saveBitmap(File file, Bitmap bitmap) {
        boolean saved = false;
        logDebug(file.toString());
        setPath(file);
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    @Override
    public void onClick(View v) {
        // Slides a view up from 200 pixels below into place; only the tab and settings cases start
        // it.
        Animation animation = new TranslateAnimation(0, 0, 200, 0);
        switch (v.getId()) {


            case R.id.rotate:
                rotateBy90();
                break;

            case R.id.camera_Rotate:
                rotateBy90();
                break;

            // Drops the loaded image and resets the save destination and name. It then refreshes
            // the controls and restarts the live preview.
            case R.id.close:
                cameraView.setBitmap(null);
                saveDir = defaultDir;
                fileName = null;
                applySliders();
                cameraView.openCamera();
                break;

            case R.id.camera_Switch:
                // cameraId is advanced before the reopen, so openCamera works with the next id.
                // flipped toggles on each press, and only the press that sets it to true adds a
                // 180-degree turn: either to the loaded image or to displayRotation.
                cameraView.cameraId++;
                cameraView.closeCamera();
                cameraView.openCamera();

                if (flipped) {
                    flipped = false;
                } else {
                    flipped = true;
                    if (cameraView.scaledBitmap != null && cameraView.sourceBitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(180);
                        cameraView.setBitmap(Bitmap.createBitmap(cameraView.sourceBitmap, 0, 0,
                                cameraView.sourceBitmap.getWidth(),
                                cameraView.sourceBitmap.getHeight(), matrix, false));
                    } else {
                        cameraView.displayRotation += 180;
                    }
                }
                break;

            case R.id.tv_Position:

                // resetTabs hides every slider and resets every label colour first, so only the
                // chosen slider shows and only its label is highlighted; the other three tabs
                // repeat this pattern.
                resetTabs();
                sb_Position.setVisibility(View.VISIBLE);
                tv_Position.setTextColor(getResources().getColor(R.color.custom_main));

                animation.setDuration(500);
                animation.setFillAfter(true);
                ll_Seek_Panels.setBackgroundColor(getResources().getColor(R.color.black_trans2));
                ll_Seek_Panels.startAnimation(animation);
                break;
            case R.id.tv_Range:

                resetTabs();
                sb_Range.setVisibility(View.VISIBLE);
                tv_Range.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500);

                animation.setFillAfter(true);
                ll_Seek_Panels.setBackgroundColor(getResources().getColor(R.color.black_trans2));
                ll_Seek_Panels.startAnimation(animation);

                break;
            case R.id.tv_Saturation:

                resetTabs();
                sb_Saturation.setVisibility(View.VISIBLE);
                tv_Saturation.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500);

                animation.setFillAfter(true);
                ll_Seek_Panels.setBackgroundColor(getResources().getColor(R.color.black_trans2));
                ll_Seek_Panels.startAnimation(animation);

                break;
            case R.id.tv_Blur:

                resetTabs();
                sb_Blur.setVisibility(View.VISIBLE);
                tv_Blur.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500);

                animation.setFillAfter(true);
                ll_Seek_Panels.setBackgroundColor(getResources().getColor(R.color.black_trans2));
                ll_Seek_Panels.startAnimation(animation);

                break;

            case R.id.open:
                // The camera is released before the picker opens. Request code 7 routes the result
                // to the loading code in onActivityResult, and videoMode chooses between video and
                // image types.
                cameraView.closeCamera();
                if (videoMode) {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 7);
                    // Shows only if the interstitial created on the last resume has finished
                    // loading.
                    showFBInterstitial();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 7);
                    showFBInterstitial();
                }
                break;
            case R.id.setting:

                ll_Seek_Panels.setVisibility(View.VISIBLE);
                ll_Seek_Title.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                seek.startAnimation(animation);
                break;
            default:
                break;
        }
    }

    private void resetTabs() {

        sb_Position.setVisibility(View.GONE);
        sb_Blur.setVisibility(View.GONE);
        sb_Range.setVisibility(View.GONE);
        sb_Saturation.setVisibility(View.GONE);
        tv_Position.setTextColor(getResources().getColor(R.color.text_color));
        tv_Range.setTextColor(getResources().getColor(R.color.text_color));
        tv_Saturation.setTextColor(getResources().getColor(R.color.text_color));
        tv_Blur.setTextColor(getResources().getColor(R.color.text_color));
    }

    private void rotateBy90() {


        // With an image loaded, a copy of sourceBitmap rotated by 90 degrees goes to setBitmap. In
        // camera mode only displayRotation grows: four presses take it from 0 through 90, 180 and
        // 270 to 360.
        if (cameraView.scaledBitmap != null && cameraView.sourceBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            cameraView.setBitmap(Bitmap.createBitmap(cameraView.sourceBitmap, 0, 0,
                    cameraView.sourceBitmap.getWidth(),
                    cameraView.sourceBitmap.getHeight(), matrix, false));
        } else {
            cameraView.displayRotation += 90;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TiltShiftCam", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 111 ends this activity with RESULT_OK and does not stop the checks below.
            case 111:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        // In video mode, the picked file is played and the method returns. If playVideo throws,
        // execution falls through and the same data is tried as an image.
        if (videoMode && requestCode == 7 && resultCode == Activity.RESULT_OK) {
            try {
                cameraView.playVideo(data.getData());
                applySliders();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            try {
                Log.i("TiltShiftCam", "onActivityResult: " + data.getDataString());
                InputStream stream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                cameraView.setBitmap(bitmap);

                // The destination is reset first, so that if the path lookup below fails, saving
                // uses DCIM and no base name.
                saveDir = defaultDir;
                fileName = null;
                try {
                    logDebug(data.toString());
                    Uri idata = data.getData();
                    logDebug(idata.toString());
                    File file = new File(getPathFromUri(idata));
                    logDebug(file.toString());
                    File parentFile = file.getParentFile();
                    logDebug(parentFile.toString());
                    // Example: a picked /storage/DCIM/Camera/IMG_1.jpg in a writable folder gives
                    // saveDir /storage/DCIM/Camera and fileName IMG_1. The check ie > 0 keeps a
                    // name that starts with a dot, such as .hidden, whole.
                    if (file.exists() && parentFile.isDirectory() && parentFile.canWrite()) {
                        saveDir = parentFile;
                        String fileNameWithoutExtension = file.getName();
                        int ie = fileNameWithoutExtension.lastIndexOf(".");
                        if (ie > 0) fileNameWithoutExtension = fileNameWithoutExtension.substring(0, ie);
                        fileName = fileNameWithoutExtension;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, so the visible controls follow whether an image ended up loaded.
        applySliders();
    }


    /**
     * Two lookups. First, column 0 of the first row returned for the given URI is read and cut
     * after its last ':', so image:42 becomes 42. Then that id is looked up in the external images
     * table, and its DATA column is returned.
     */
    public String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String document_id;
        try {
            cursor.moveToFirst();
            document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        } finally {
            cursor.close();
        }

        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        String path;
        try {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }

        return path;
    }


    /**
     * Each call builds a new ad object for the id in R.string.fb_interstitial and starts loading
     * it. The listener callbacks do nothing, so readiness is only seen through isAdLoaded.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // Returns without showing anything when no ad exists yet or it has not finished loading.
        if (interstitialAdFB == null || !interstitialAdFB.isAdLoaded()) {
            return;
        }
        interstitialAdFB.show();
    }
}
