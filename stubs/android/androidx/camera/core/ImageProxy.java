// Stand-in for CameraX (androidx.camera, no version served here): a camera is a device. It binds no
// camera and delivers no frames; it holds what the app hands it so that the app runs without one.
package androidx.camera.core;

import android.graphics.Bitmap;

/** One camera frame. */
public interface ImageProxy extends AutoCloseable {
    ImageInfo getImageInfo();

    Bitmap toBitmap();

    @Override
    void close();
}
