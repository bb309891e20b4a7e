/*
 * Callback for the in-app device lookup, with success and failure as separate abstract methods.
 */
package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.inapp.models.InAppDevice;
import com.oblazo.android.inapp.models.InAppErrorModel;

/**
 * Answer of the in-app device lookup.
 */
public abstract class InAppDeviceCallback {

    /**
     * The context is not stored.
     */
    public InAppDeviceCallback(Context context) {
    }

    /**
     * Implementations must accept null, meaning no device.
     */
    public abstract void onSuccess(@Nullable InAppDevice device);

    public abstract void onError(InAppErrorModel errorModel);
}
