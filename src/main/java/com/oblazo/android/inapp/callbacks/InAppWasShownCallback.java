/*
 * Callback for a shown-check result, with one success method and separate methods for the
 * shown-many, clicked-many and deprecated expired cases.
 */
package com.oblazo.android.inapp.callbacks;

import kotlin.DeprecationLevel;

public abstract class InAppWasShownCallback {

    public  abstract void onSuccess();
    public  abstract void didShownManyTimes();
    public abstract void didClickedManyTimes();
    @kotlin.Deprecated(
            message = "Did Expired is not used on V2",
            level = DeprecationLevel.WARNING
    )
    public abstract void didExpired();



}
