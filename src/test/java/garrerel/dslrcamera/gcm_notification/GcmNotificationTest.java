/*
 * Drives the cloud-message notification path under Robolectric, where a broadcast receiver
 * forwards a received message to GCMNotificationIntentService, which posts a notification whose
 * look and tap target depend on the intent's extras. A local HTTP server, started before and
 * stopped after each test, serves the pictures the service downloads. The handle helper runs the
 * service directly on an intent and returns the single notification it posted. The tests then read
 * that notification's extras, content view and pending intent, and follow the plain-text path
 * through BackActivity into CameraActivity.
 */
package garrerel.dslrcamera.gcm_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import garrerel.dslrcamera.Activity.BackActivity;
import garrerel.dslrcamera.Cameradata.CameraActivity;
import garrerel.dslrcamera.R;

@RunWith(RobolectricTestRunner.class)
public class GcmNotificationTest {

    private HttpServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Serves /pic.png as a 40x30 picture and anything else as a 16x16 one. */
    @Before
    public void startPictureServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Height is three quarters of width by integer division, so any path other than
            // /pic.png gets a 16x12 picture.
            int size = exchange.getRequestURI().getPath().equals("/pic.png") ? 40 : 16;
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB), "png", png);
            // As Android's URLConnection.getContent does for any type, the host's returns the stream.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The exact length can be sent because the picture is fully encoded in memory before
            // the headers go out.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        // Ends with a slash so tests can append a file name directly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopPictureServer() {
        server.stop(0);
    }

    /**
     * Starts a service instance and calls its handler directly, without the receiver. It fails
     * unless exactly one notification exists afterwards, so a test that calls it twice must clear
     * the earlier one first.
     */
    private Notification handle(Intent message) {
        GCMNotificationIntentService service = Robolectric.setupService(GCMNotificationIntentService.class);
        service.onHandleIntent(message);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void receiverHandsMessageToService() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("garrerel.dslrcamera").putExtra("message", "Hello");
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // started service is checked.
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Hello", started.getStringExtra("message"));
    }

    @Test
    public void plainTextMessageOpensBackActivityWhichOpensCamera() {
        // With the isCostom extra set, the message is expected as expanded big text, and a tap
        // opens BackActivity.
        Notification notification = handle(new Intent().putExtra("isCostom", "true").putExtra("message", "Hello"));
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BackActivity.class.getName(), open.getComponent().getClassName());

        // Launching BackActivity with the notification's own intent must start the camera screen
        // and finish itself.
        BackActivity back = Robolectric.buildActivity(BackActivity.class, open).setup().get();
        assertEquals(CameraActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void pictureMessageShowsDownloadedPictureAndOpensPlayLink() {
        Notification notification = handle(new Intent().putExtra("message", "Look")
                .putExtra("image_url", base + "pic.png").putExtra("icon", base + "icon.png")
                .putExtra("app_name", "Cam").putExtra("play_link", "market://details?id=x"));
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Width 40 shows the picture came from /pic.png and not from the 16-wide icon download.
        assertEquals(40, picture.getWidth());
        assertEquals("Cam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("market://details?id=x", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void messageWithoutPictureUsesCustomLayout() {
        // Both a missing picture URL and one other than /pic.png, which the server still answers
        // with a 16x12 picture, must yield the custom layout. Notifications are cancelled each
        // round because handle expects exactly one.
        for (String imageUrl : new String[]{null, base + "pic.gif"}) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Notification notification = handle(new Intent().putExtra("message", "Try it")
                    .putExtra("image_url", imageUrl).putExtra("icon", base + "icon.png")
                    .putExtra("app_name", "Cam").putExtra("play_link", "market://details?id=x"));
            // Inflates the notification's remote views into a throwaway parent so the title, text
            // and left image can be read like ordinary views.
            View layout = notification.contentView.apply(app, new FrameLayout(app));
            assertEquals("Cam", ((TextView) layout.findViewById(R.id.title)).getText().toString());
            assertEquals("Try it", ((TextView) layout.findViewById(R.id.text)).getText().toString());
            assertNotNull(((ImageView) layout.findViewById(R.id.imagenotileft)).getDrawable());
            assertEquals("market://details?id=x", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        }
    }
}
