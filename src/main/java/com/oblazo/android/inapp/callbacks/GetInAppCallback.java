/*
 * Callback contract for looking up an in-app: one method for a match, one for no match, and others
 * for cases where a found in-app is held back. Each of those held-back cases receives the in-app
 * and an error model describing why it was held back.
 */
package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;

import java.io.UnsupportedEncodingException;

import kotlin.DeprecationLevel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public abstract class GetInAppCallback {

    /**
     * May throw JSONException, so callers must handle it.
     */
    public abstract void didFound(@NotNull InApp inApp) throws JSONException;
    public abstract void notFound() throws UnsupportedEncodingException, JSONException;
    public abstract void didShowManyTimes(@NotNull InApp inApp, @NotNull InAppErrorModel errorModel);
    /**
     * Kotlin deprecation at warning level, so callers still compile but see a warning.
     */
    @kotlin.Deprecated(
            message = "Did Expired is not used on V2",
            level = DeprecationLevel.WARNING
    )
    public abstract void didExpired(@NotNull InApp inApp, @NotNull InAppErrorModel errorModel);
    public abstract void didClickOut(@NotNull InApp inApp, @NotNull InAppErrorModel errorModel);
    public abstract void didDismissForever(@NotNull InApp inApp, @NotNull InAppErrorModel errorModel);
}
