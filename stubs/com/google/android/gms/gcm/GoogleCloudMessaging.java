/*
 * Stand-in for Google's cloud messaging client (Play services are not served here): the two
 * members that the app calls. A message's type is the intent's "message_type" extra, as the
 * messaging service sets it, or "gcm" (a plain message) when it has none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        // Not shared, unlike the real singleton.
        return new GoogleCloudMessaging();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
