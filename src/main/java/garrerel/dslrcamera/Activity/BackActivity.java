package garrerel.dslrcamera.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garrerel.dslrcamera.Cameradata.CameraActivity;

/**
 * Opened by the plain-text notification: takes the user to the camera screen and finishes.
 */
public class BackActivity extends AppCompatActivity {

    /**
     * finish() removes this screen, so Back from the camera does not return to an empty activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CameraActivity.class));
        finish();
    }
}
