// Stand-in for the camera source: no camera device; it delivers frames decoded from image files named by a system property.
package v1;

import a2.BarcodeProcessor;
import a2.GraphicOverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.util.Log;

import app.geometry.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraSource {
    /**
     * System property listing the image files delivered as frames, separated by File.pathSeparator
     * (e.g. "/tmp/qr.png:/tmp/barcode.png"). Each file is delivered once, in order, after start().
     */
    public static final String FRAMES_PROPERTY = "camera.frames";
    public static final int CAMERA_FACING_BACK = 0;

    private BarcodeProcessor frameProcessor;
    private Size previewSize;
    private String flashMode = "off";
    private volatile Thread frameThread;

    public CameraSource(Context context, GraphicOverlay overlay) {
    }

    public void setFrameProcessor(BarcodeProcessor processor) {
        frameProcessor = processor;
    }

    /** Starts delivering the frames on a background thread, as a camera would. */
    public synchronized CameraSource start(SurfaceTexture texture) throws IOException {
        if (frameThread != null) return this;
        String setting = System.getProperty(FRAMES_PROPERTY, "");
        final String[] files = setting.isEmpty() ? new String[0] : setting.split(File.pathSeparator);
        previewSize = new Size(640, 480);
        if (files.length > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(files[0], bounds);
            if (bounds.outWidth <= 0) throw new IOException("Cannot read frame " + files[0]);
            previewSize = new Size(bounds.outWidth, bounds.outHeight);
        }
        // Unlike a camera, which keeps sending frames until stopped, this thread delivers each
        // listed file once and then ends; with no files it ends at once.
        frameThread = new Thread(() -> {
            for (String file : files) {
                if (frameThread != Thread.currentThread()) return;
                Bitmap frame = decode(file, null);
                Log.d("CameraSource", "frame " + file + (frame == null ? " unreadable" : ""));
                if (frame != null && frameProcessor != null) frameProcessor.process(frame);
            }
        }, "CameraSource");
        frameThread.start();
        return this;
    }

    private static Bitmap decode(String file, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only clears the thread field; the loop checks it before each file, so a frame already being
     * processed still finishes.
     */
    public synchronized void stop() {
        frameThread = null;
    }

    public void release() {
        stop();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return CAMERA_FACING_BACK;
    }

    public boolean setFlashMode(String mode) {
        flashMode = mode;
        return true;
    }
}
