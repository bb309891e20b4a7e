/*
 * Callback for form input results: onSuccess when the form is accepted, and onFail with a list of
 * errors, which may be null.
 */
package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InAppErrorModel;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public abstract class InAppFormInputCallback {
        public abstract void onSuccess();
        public abstract void onFail(@Nullable ArrayList<InAppErrorModel> error);
}
