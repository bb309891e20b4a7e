// Stand-in for CameraX (androidx.camera, no version served here): a camera is a device. It binds no
// camera and delivers no frames; it holds what the app hands it so that the app runs without one.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binds use cases to the (absent) camera; the camera's torch is a flag. */
public final class ProcessCameraProvider {
    private final List<UseCase> bound = new ArrayList<>();
    private boolean torch;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        return () -> enabled -> {
            torch = enabled;
            return Futures.immediateFuture(null);
        };
    }

    public void unbindAll() {
        bound.clear();
    }
}
