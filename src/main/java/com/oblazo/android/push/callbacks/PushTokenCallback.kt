/*
 * Subclasses implement both hooks: onSuccess takes a nullable token, onError a PushErrorModel.
 */
package com.oblazo.android.push.callbacks

import com.oblazo.android.push.models.PushErrorModel

abstract class PushTokenCallback {

    abstract fun onSuccess(token: String?)

    abstract fun onError(pushErrorModel: PushErrorModel)
}
