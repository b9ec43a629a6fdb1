/*
 * Draws the camera preview, a playing video or a still picture through one shared tilt-shift and
 * saturation shader, rendering only when asked. The camera and the video both feed a
 * SurfaceTexture bound to an external OES texture, while a still is uploaded to an ordinary 2D
 * texture. One fragment shader template is compiled twice, once for each sampler type. The UI
 * thread opens sources, sets the public effect fields and requests renders; the GL thread creates
 * the SurfaceTexture and draws each frame. Whichever side comes second connects the preview or the
 * video, because startPreview and attachVideo run from both threads under the same lock.
 * takePicture arms a one-shot readback of the next drawn frame.
 */
package garrerel.dslrcamera.Cameradata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The tilt-shift preview: draws the live camera, a still or a video through one effect. A
 * horizontal band of half-height lineSpacing centred on panY (-1 bottom to 1 top) stays sharp;
 * outside it the blur grows with the distance, up to a radius of blur (a fraction of the
 * frame); saturation scales the colour away from grey: 0 is grey, 1 as taken.
 */
public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * aPos holds clip-space corners from -1 to 1, and aPos * 0.5 + 0.5 maps them to 0..1 texture
     * space, so (-1,-1) becomes (0,0) before uTexMatrix flips or rotates it.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPos;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTex;\n"
                    + "void main() {\n"
                    + "    vTex = (uTexMatrix * vec4(aPos * 0.5 + 0.5, 0.0, 1.0)).xy;\n"
                    + "    gl_Position = vec4(aPos, 0.0, 1.0);\n"
                    + "}\n";

    // One effect for every source; only the sampler type differs (SAMPLER is replaced).
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTex;\n"
                    + "uniform SAMPLER uTex;\n"
                    + "uniform float uPanY, uLineSpacing, uBlur, uSaturation, uHeight;\n"
                    + "void main() {\n"
                    + "    float y = gl_FragCoord.y / uHeight * 2.0 - 1.0;\n"
                    + "    float r = uBlur * clamp(abs(y - uPanY) - uLineSpacing, 0.0, 1.0);\n"
                    + "    vec4 c = texture2D(uTex, vTex);\n"
                    + "    for (int i = 0; i < 12; i++) {\n"
                    + "        vec2 d = r * vec2(cos(float(i) * 0.5236), sin(float(i) * 0.5236));\n"
                    + "        c += texture2D(uTex, vTex + d) + texture2D(uTex, vTex + 0.5 * d);\n"
                    + "    }\n"
                    + "    c /= 25.0;\n"
                    + "    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                    + "    gl_FragColor = vec4(mix(vec3(grey), c.rgb, uSaturation), 1.0);\n"
                    + "}\n";

    /**
     * Holds four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * 8 floats of 4 bytes, in a direct native-order buffer as glVertexAttribPointer needs. put()
     * leaves the position at 8, which is why draw rewinds it.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    /**
     * Null while closed or when Camera.open failed; openCamera and closeCamera both test it before
     * acting.
     */
    public Camera camera;
    /**
     * May exceed the camera count; openCamera wraps it, so with 2 cameras an id of 3 opens camera
     * 1.
     */
    public int cameraId;
    /**
     * Degrees, set by updateCameraRotation; applied to texture coordinates only while no video is
     * playing.
     */
    public int displayRotation;
    /**
     * Read by draw on every frame and written from the UI thread without a lock. Worked shader
     * case: with panY 0, lineSpacing 0.2 and blur 0.01, a row at y 0.5 gets r = 0.01 * clamp(0.5 -
     * 0.2, 0, 1) = 0.003, while rows with |y| <= 0.2 get r 0. With r 0, all 25 samples (the centre
     * plus 12 directions 30 degrees apart at full and half distance) hit one texel and stay sharp.
     */
    public float panY, blur, lineSpacing, saturation;
    /**
     * When set, each frame ends with glFinish, which blocks until the GPU has finished drawing.
     */
    public boolean syncGpu;
    /**
     * sourceBitmap is kept as given; scaledBitmap is what is uploaded and drawn, and its size is
     * also the size of a picture read back.
     */
    public Bitmap sourceBitmap, scaledBitmap;

    /**
     * The wrapped index that was actually opened; updateCameraRotation looks this one up, not
     * cameraId.
     */
    private int openedId;
    /**
     * Created on the GL thread; every access that pairs it with camera or mediaPlayer holds this
     * object's lock.
     */
    private SurfaceTexture surfaceTexture;
    private MediaPlayer mediaPlayer;
    private int oesProgram, bitmapProgram, oesTexture, bitmapTexture;
    private int width, height;
    /**
     * Set on the UI thread and cleared on the GL thread just before the upload.
     */
    private volatile boolean bitmapDirty;
    /**
     * A one-shot callback: set by takePicture, cleared by onDrawFrame before it is called.
     */
    private volatile BitmapCallback pictureCallback;
    /**
     * These three matrices are reused on every frame.
     */
    private final float[] surfaceMatrix = new float[16];
    private final float[] texMatrix = new float[16];
    private final float[] rotation = new float[16];

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only after requestRender, which comes from onFrameAvailable, setBitmap
        // and takePicture.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Opens camera number cameraId (modulo the count) unless one is open; null if that fails. */
    public void openCamera() {
        // An open camera is kept, so switching cameras needs closeCamera before this call.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        // With no cameras, id 0 is tried, and Camera.open then fails.
        openedId = count > 0 ? cameraId % count : 0;
        try {
            camera = Camera.open(openedId);
        } catch (RuntimeException e) {
            Log.e("TiltShiftCam", "openCamera", e);
        }
        // Does nothing until the GL surface exists; onSurfaceCreated calls it again then.
        startPreview();
    }

    public void closeCamera() {
        if (camera == null) {
            return;
        }
        // The preview is stopped before release, and the field is nulled so that openCamera can
        // open again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Sends the open camera's preview to the SurfaceTexture, once the GL surface exists. */
    private synchronized void startPreview() {
        // If either part is missing, the later of openCamera and onSurfaceCreated makes the
        // connection.
        if (camera == null || surfaceTexture == null) {
            return;
        }
        try {
            // Stopping first lets a recreated SurfaceTexture replace the old target of a running
            // preview.
            camera.stopPreview();
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("TiltShiftCam", "startPreview", e);
        }
    }

    public void updateCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(openedId, info);
        // getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // Front camera at orientation 270 with display 0: (360 - 270) % 360 = 90. Back camera at
        // 90 with display 90: (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayRotation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayRotation = (info.orientation - degrees + 360) % 360;
        }
    }

    /** Shows a still (null returns to the camera), scaled to fit inside the view. */
    public void setBitmap(Bitmap bitmap) {
        // A still replaces any playing video; the camera is left as it is.
        stopVideo();
        sourceBitmap = bitmap;
        scaledBitmap = bitmap == null ? null : fit(bitmap);
        bitmapDirty = true;
        requestRender();
    }

    private Bitmap fit(Bitmap bitmap) {
        // View 1080x1920 and still 4320x1080 give min(0.25, 1.78) = 0.25, so the result is
        // 1080x270.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        // Stills are never enlarged; a view not yet laid out gives a scale of 0, and the bitmap is
        // kept unscaled.
        if (scale >= 1.0F || scale <= 0.0F) {
            return bitmap;
        }
        // Each side is kept at 1 pixel or more; true asks for filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Plays a video, looping, through the effect in place of the camera. */
    public void playVideo(Uri uri) throws IOException {
        // The camera and any earlier player are released before the new player takes the
        // SurfaceTexture.
        closeCamera();
        stopVideo();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(getContext(), uri);
        player.setLooping(true);
        // The player is stored before attachVideo, so onSurfaceCreated can attach it if the
        // surface is created later.
        mediaPlayer = player;
        attachVideo();
        // prepare blocks the calling thread until the source is ready, and it follows setSurface.
        player.prepare();
        player.start();
    }

    private synchronized void attachVideo() {
        if (mediaPlayer != null && surfaceTexture != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    private void stopVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** The next frame drawn, with the effect, is handed once to the callback. */
    public void takePicture(BitmapCallback callback) {
        // A request not yet served is replaced, so only the latest callback runs.
        pictureCallback = callback;
        requestRender();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // requestRender may be called from any thread.
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The external sampler needs the extension line ahead of the rest of the shader source.
        oesProgram = buildProgram("#extension GL_OES_EGL_image_external : require\n", "samplerExternalOES");
        bitmapProgram = buildProgram("", "sampler2D");
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        oesTexture = textures[0];
        bitmapTexture = textures[1];
        setupTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        setupTexture(GLES20.GL_TEXTURE_2D, bitmapTexture);
        synchronized (this) {
            // Created here because the texture must belong to the GL context, which is current
            // only on this thread.
            surfaceTexture = new SurfaceTexture(oesTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
        }
        // A new context starts with empty textures, so the still is uploaded again.
        bitmapDirty = true;
        startPreview();
        attachVideo();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Reset every frame because a still narrows the viewport.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A local copy keeps one bitmap for the whole frame even if setBitmap runs meanwhile.
        Bitmap still = scaledBitmap;
        // Defaults to the whole surface, which is the area read back when no still is shown.
        int x = 0, y = 0, w = width, h = height;
        if (still != null) {
            if (bitmapDirty) {
                bitmapDirty = false;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTexture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, still, 0);
            }
            w = still.getWidth();
            h = still.getHeight();
            // Centres the still: surface 1080x1920 and still 1080x270 give x 0 and y 825.
            x = (width - w) / 2;
            y = (height - h) / 2;
            GLES20.glViewport(x, y, w, h);
            // Bitmap rows run top-down, texture coordinates bottom-up.
            Matrix.setIdentityM(texMatrix, 0);
            // Together with the next line this maps t to 1 - t.
            Matrix.translateM(texMatrix, 0, 0, 1, 0);
            Matrix.scaleM(texMatrix, 0, 1, -1, 1);
            draw(bitmapProgram, GLES20.GL_TEXTURE_2D, bitmapTexture);
        } else if (surfaceTexture != null) {
            // Latches the newest frame; the transform matrix belongs to that frame, so it is read
            // afterwards.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(surfaceMatrix);
            Matrix.setIdentityM(rotation, 0);
            // Rotates by -displayRotation about the texture centre (0.5, 0.5); video frames come
            // upright, so their angle is 0.
            Matrix.translateM(rotation, 0, 0.5F, 0.5F, 0);
            Matrix.rotateM(rotation, 0, mediaPlayer == null ? -displayRotation : 0, 0, 0, 1);
            Matrix.translateM(rotation, 0, -0.5F, -0.5F, 0);
            // texMatrix = surfaceMatrix x rotation, so the rotation acts on the coordinates first.
            Matrix.multiplyMM(texMatrix, 0, surfaceMatrix, 0, rotation, 0);
            draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        }
        BitmapCallback callback = pictureCallback;
        if (callback != null) {
            // Cleared before the call, so a callback that calls takePicture again arms the next
            // frame; it runs on the GL thread.
            pictureCallback = null;
            callback.onBitmapReady(readPixels(x, y, w, h));
        }
        if (syncGpu) {
            GLES20.glFinish();
        }
    }

    private void draw(int program, int target, int texture) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        GLES20.glEnableVertexAttribArray(position);
        // Rewinds the shared buffer, whose position is left at 8 after put.
        QUAD.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uPanY"), panY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLineSpacing"), lineSpacing);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlur"), blur);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSaturation"), saturation);
        // Uses the full surface height, not the viewport's, because gl_FragCoord is in window
        // pixels; the band therefore sits where OverlayView draws it, even on a letterboxed still.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uHeight"), height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Reads the drawn area back into a bitmap, turning GL's bottom-up RGBA rows into ARGB rows. */
    private Bitmap readPixels(int x, int y, int w, int h) {
        // RGBA bytes read in little-endian order give ints 0xAABBGGRR.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = new int[w * h];
        buffer.asIntBuffer().get(rgba);
        int[] argb = new int[w * h];
        // GL row 0 is the bottom row, so it goes to bitmap row h - 1.
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = rgba[row * w + col];
                // Keeps A and G, moves R up to bits 16-23 and B down to bits 0-7: opaque red
                // 0xFF0000FF becomes 0xFFFF0000.
                argb[(h - 1 - row) * w + col] = (p & 0xFF00FF00) | ((p << 16) & 0xFF0000) | ((p >> 16) & 0xFF);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int buildProgram(String header, String sampler) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER,
                header + FRAGMENT_SHADER.replace("SAMPLER", sampler)));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static void setupTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping makes blur samples past an edge repeat the border texels.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
