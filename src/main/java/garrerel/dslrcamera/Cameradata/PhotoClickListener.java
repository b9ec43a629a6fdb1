/*
 * Gives shutter feedback and then starts a capture. Each click plays the shutter sound and flashes
 * an overlay view that fades from opaque to transparent over half a second. It then asks the
 * activity's camera view to take a picture, handing the result to a Savefile built around this
 * listener.
 */
package garrerel.dslrcamera.Cameradata;

import android.media.MediaActionSound;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class PhotoClickListener implements View.OnClickListener {
    final CameraActivity cameraActivity;

    final View flashView;

    final MediaActionSound shutterSound;

    public PhotoClickListener(CameraActivity cameraActivity, MediaActionSound mediaActionSound, View flashView) {
        this.cameraActivity = cameraActivity;
        this.shutterSound = mediaActionSound;
        this.flashView = flashView;
    }

    public void onClick(View view) {
        this.shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        // The view must be visible for the fade to show; it is hidden again only when the
        // animation ends.
        this.flashView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(500L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PhotoClickListener.this.flashView.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.flashView.startAnimation(alphaAnimation);
        this.cameraActivity.cameraView.takePicture(new Savefile(this));
    }
}
