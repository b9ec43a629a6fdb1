package garrerel.dslrcamera.gcm_notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives cloud messages and hands each one to GCMNotificationIntentService while holding a wake
 * lock; the service releases it with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Naming the service's class makes the intent explicit, so only this package's service
        // receives it.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // This reports success to the ordered broadcast's sender.
        setResultCode(Activity.RESULT_OK);
    }
}
