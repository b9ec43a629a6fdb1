/*
 * Turns push messages that arrive through a wakeful GCM broadcast receiver into system
 * notifications. onHandleIntent runs on the IntentService worker thread, passes any non-empty
 * payload to handleMessage and then releases the receiver's wake lock. handleMessage chooses one
 * of three notification styles from the payload keys: a text notification that opens BackActivity,
 * a big-picture notification, or a custom RemoteViews layout. The last two open the play_link URL.
 * getBitmapFromURL downloads images over HTTP with blocking calls, which the worker thread allows.
 * Each notification gets a random id from 1 to 50.
 */
package garrerel.dslrcamera.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import garrerel.dslrcamera.Activity.BackActivity;
import garrerel.dslrcamera.R;

public class GCMNotificationIntentService extends IntentService {
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    public static int REQUESTCODE = 111222;

    public static final String TAG = "GCMIntentService";

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    /**
     * Runs on the worker thread one intent at a time, so the network downloads in handleMessage
     * block only this queue.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        // Only a non-empty payload can post a notification. An empty one still reaches
        // completeWakefulIntent below.
        if (!extras.isEmpty()) {
            handleMessage(getApplicationContext(), extras);
            Log.i(TAG, "Received: " + extras.toString());
        }


        // Releases the wake lock the receiver took for this intent. It runs after handleMessage
        // returns, for empty payloads too.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(Context mContext, Bundle data) {
        int icon = R.mipmap.ic_launcher;

        Random rand = new Random();
        // nextInt(50) gives 0 to 49, so the id is 1 to 50. A draw of 0 gives id 1. Posting with an
        // id that is already showing replaces that notification.
        int notificationId = rand.nextInt(50) + 1;

        Log.i(TAG, "handleMessage:  DEVICE_ID");
        {

            // The comparison ignores case, so "TRUE" also selects this branch. A missing key gives
            // null, equalsIgnoreCase returns false, and the code moves on to the image and layout
            // checks.
            if ("true".equalsIgnoreCase(data.getString("isCostom"))) {

                if (data.getString("message") != null) {
                    try {
                        notificationManager = (NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // A tap opens BackActivity with fromNotification set to true.
                        Intent gotoIntent = new Intent(this, BackActivity.class);
                        gotoIntent.putExtra("fromNotification", true);
                        // Math.random() * 100 lies in [0, 100), and the cast gives a request code
                        // from 0 to 99. With FLAG_UPDATE_CURRENT, a matching earlier PendingIntent
                        // keeps its identity but takes these extras.
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

                        // BigTextStyle shows the whole message when the notification is expanded,
                        // and the content text shows it when collapsed.
                        Notification notification = mBuilder.setSmallIcon(icon).setTicker(getString(R.string.app_name)).setWhen(0)
                                .setAutoCancel(true)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new NotificationCompat.
                                        BigTextStyle().
                                        bigText(data.getString("message")))
                                .setContentIntent(contentIntent)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentText(data.getString("message"))
                                .setColor(getResources().getColor(R.color.colorPrimary))
                                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                                .build();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        } else {
                            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        }

                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notificationId, notification);

                    } catch (Throwable e) {
                        // Any failure, including a missing system service, is only printed. No
                        // notification is posted, and onHandleIntent still goes on to release the
                        // wake lock.
                        e.printStackTrace();
                    }
                }
            } else if (data.getString("message") != null && data.getString("image_url") != null &&
                    (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {
                // This branch runs only for a non-custom payload that has a message and an
                // image_url ending in ".png" or ".jpg". The suffix check is case-sensitive, so
                // ".PNG" falls through to the layout branch.
                try {
                    Log.v("TAG_IMAGE", "" + data.getString("message"));
                    Log.v("TAG_IMAGE", "" + data.getString("image_url"));
                    Log.v("TAG_IMAGE", "" + data.getString("play_link"));


                    String image_icon = data.getString("icon");
                    String app_name = data.getString("app_name");

                    // Downloads the large icon on this thread. It is null if the download failed.
                    Bitmap bitmap = getBitmapFromURL(image_icon);


                    NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                    notiStyle.setSummaryText(data.getString("message"));

                    Bitmap remote_picture = null;

                    // Fetches the big picture with a separate request. On an IOException,
                    // remote_picture stays null and bigPicture receives null.
                    try {
                        InputStream picture = (InputStream) new URL(data.getString("image_url")).getContent();
                        remote_picture = BitmapFactory.decodeStream(picture);
                        picture.close();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    notiStyle.bigPicture(remote_picture);


                    notificationManager = (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    String url = data.getString("play_link");
                    Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                    // The play_link string becomes the data URI of an ACTION_VIEW intent, so the
                    // tap opens whatever app handles that link.
                    gotoIntent.setData(Uri.parse(url));
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

                    // setStyle is called twice. The later BigPictureStyle replaces the
                    // BigTextStyle, and the message then shows as its summary text.
                    Notification notification = mBuilder.setSmallIcon(icon).setTicker(app_name).setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(app_name)

                            .setStyle(new NotificationCompat.
                                    BigTextStyle().
                                    bigText(data.getString("message")))


                            .setContentIntent(contentIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(data.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))

                            .setLargeIcon(bitmap)
                            .setStyle(notiStyle)
                            .build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

                    }

                    notification.flags = Notification.FLAG_AUTO_CANCEL;


                    notificationManager.notify(notificationId, notification);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (data.getString("message") != null) {
                // Reached when the payload has a message but is not custom and has no image_url
                // ending in ".png" or ".jpg". It fills the notification_layout views by id.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

                try {
                    Log.v("TAG_IMAGE", "" + data.getString("message"));
                    Log.v("TAG_IMAGE", "" + data.getString("icon"));
                    Log.v("TAG_IMAGE", "" + data.getString("play_link"));
                    Log.v("TAG_IMAGE", "" + data.getString("app_name"));


                    String image_icon = data.getString("icon");
                    String app_name = data.getString("app_name");
                    String msg = data.getString("message");


                    Bitmap bitmap = getBitmapFromURL(image_icon);
                    // The left image is the downloaded icon and may be null. The right image is
                    // always the fixed download resource.
                    remoteViews.setImageViewBitmap(R.id.imagenotileft, bitmap);
                    remoteViews.setImageViewResource(R.id.imagenotiright, R.mipmap.download);

                    remoteViews.setTextViewText(R.id.title, app_name);
                    remoteViews.setTextViewText(R.id.text, msg);


                    String url = data.getString("play_link");
                    Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
                    gotoIntent.setData(Uri.parse(url));
                    // The request code here is always 0, unlike the random codes in the other two
                    // branches.
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // This local builder hides the builder field. Its content view is the filled
                    // remoteViews.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .
                                    setSmallIcon(R.mipmap.notification_icon)
                            .setTicker(app_name)
                            .setAutoCancel(true)
                            .setContentIntent(pIntent)
                            .setContent(remoteViews);


                    NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification notification = builder.build();
                    notificationmanager.notify(notificationId, notification);


                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a connection, reads and decodes its stream, then opens a second connection to the same
     * URL and returns the bitmap decoded from that one. An IOException is logged and gives null.
     * BitmapFactory also returns null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap;
        HttpURLConnection connection = null;
        HttpURLConnection again = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.decodeStream(input);
            input.close();
            again = (HttpURLConnection) url.openConnection();
            InputStream second = again.getInputStream();
            myBitmap = BitmapFactory.decodeStream(second);
            second.close();

        } catch (IOException e) {
            Log.i("vv", "getBitmapFromURL: " + e);
            e.printStackTrace();
            myBitmap = null;
        } finally {
            // Each connection is checked for null because a failure can happen before it was
            // opened. The finally block disconnects both whether or not decoding succeeded.
            if (connection != null) {
                connection.disconnect();
            }
            if (again != null) {
                again.disconnect();
            }
        }

        return myBitmap;
    }
}
