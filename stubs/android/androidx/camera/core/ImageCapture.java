// Stand-in for CameraX's ImageCapture (camera-core): there is no camera device under Robolectric
// (README "Camera stand-in"). Bound by the stand-in ProcessCameraProvider to one of its lenses, it
// takes a picture as a camera would hand it over: a JPEG image (one plane) of the lens's plain frame,
// lit brighter when the flash fires. Unbound, a capture fails as CameraX's does.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.view.Surface;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture {
    public static final int ERROR_INVALID_CAMERA = 4;
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    /** The frame's size, 4:3 as a phone's main camera gives it. */
    static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480;

    private final int flashMode;
    private int targetRotation;
    /** The lens (CameraSelector.LENS_FACING_*) this capture is bound to, or null. */
    private volatile Integer lensFacing;

    private ImageCapture(int flashMode, int targetRotation) {
        this.flashMode = flashMode;
        this.targetRotation = targetRotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** The stand-in ProcessCameraProvider binds this capture to a lens, or unbinds it (null). */
    public void bindLens(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Integer lens = lensFacing;
        executor.execute(() -> {
            if (lens == null) {
                callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null));
                return;
            }
            callback.onCaptureStarted();
            callback.onCaptureSuccess(new JpegImage(frame(lens), rotationDegrees()));
        });
    }

    /** The lens's plain frame: grey at the back, beige at the front; the flash (not AUTO: no light meter here) lights it. */
    private byte[] frame(int lens) {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        boolean lit = flashMode == FLASH_MODE_ON && lens == CameraSelector.LENS_FACING_BACK;
        int scene = lens == CameraSelector.LENS_FACING_FRONT ? Color.rgb(0xD7, 0xB8, 0x99) : Color.rgb(0x60, 0x6A, 0x70);
        bitmap.eraseColor(lit ? blend(scene, Color.WHITE) : scene);
        Paint paint = new Paint();
        paint.setColor(lens == CameraSelector.LENS_FACING_FRONT ? Color.rgb(0x8D, 0x6E, 0x63) : Color.rgb(0x26, 0x32, 0x38));
        new Canvas(bitmap).drawRect(FRAME_WIDTH / 4f, FRAME_HEIGHT / 4f, FRAME_WIDTH * 3 / 4f, FRAME_HEIGHT * 3 / 4f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }

    private static int blend(int a, int b) {
        return Color.rgb((Color.red(a) + Color.red(b)) / 2, (Color.green(a) + Color.green(b)) / 2, (Color.blue(a) + Color.blue(b)) / 2);
    }

    /** The sensor is mounted level, so the picture turns only with the target rotation. */
    private int rotationDegrees() {
        switch (targetRotation) {
            case Surface.ROTATION_90: return 270;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 90;
            default: return 0;
        }
    }

    public static final class Builder {
        private int flashMode = FLASH_MODE_OFF;
        private int targetRotation = Surface.ROTATION_0;

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(flashMode, targetRotation);
        }
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureStarted() {
        }

        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    /** A captured JPEG as CameraX hands it over: one plane holding the compressed image. */
    private static final class JpegImage implements ImageProxy, ImageProxy.PlaneProxy, ImageInfo {
        private final ByteBuffer buffer;
        private final int rotationDegrees;
        private final long timestamp = System.nanoTime();
        private Rect cropRect = new Rect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        JpegImage(byte[] jpeg, int rotationDegrees) {
            this.buffer = ByteBuffer.wrap(jpeg);
            this.rotationDegrees = rotationDegrees;
        }

        @Override public void close() {}
        @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect != null ? rect : new Rect(0, 0, FRAME_WIDTH, FRAME_HEIGHT); }
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getHeight() { return FRAME_HEIGHT; }
        @Override public int getWidth() { return FRAME_WIDTH; }
        @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[] {this}; }
        @Override public ImageInfo getImageInfo() { return this; }
        @Override public Image getImage() { return null; }

        /** The picture as the sensor took it; the rotation is the receiver's to apply (getRotationDegrees). */
        @Override
        public Bitmap toBitmap() {
            return BitmapFactory.decodeByteArray(buffer.array(), 0, buffer.capacity());
        }

        @Override public int getRowStride() { return 0; }
        @Override public int getPixelStride() { return 0; }
        @Override public ByteBuffer getBuffer() { return buffer; }

        @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getRotationDegrees() { return rotationDegrees; }
        @Override public void populateExifData(ExifData.Builder exifBuilder) { exifBuilder.setOrientationDegrees(rotationDegrees); }
    }
}
