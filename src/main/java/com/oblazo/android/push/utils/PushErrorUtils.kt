/*
 * Builds PushErrorModel values by pairing the PushErrorCode and PushErrorMessage entries at the
 * same ordinal, so both enums must list their entries in matching order.
 */
package com.oblazo.android.push.utils

import com.oblazo.android.push.models.PushErrorCode
import com.oblazo.android.push.models.PushErrorMessage
import com.oblazo.android.push.models.PushErrorModel

class PushErrorUtils {
    companion object
    {
        @JvmStatic
        fun showError(errorCode: PushErrorCode, message: String?): PushErrorModel{
            return PushErrorModel(
                    PushErrorCode.values()[errorCode.ordinal],
                    PushErrorMessage.values()[errorCode.ordinal],
                    message
            )
        }
        @JvmStatic
        fun showError(id: Int?, message: String?): PushErrorModel{
            var index = 0
            for (code in PushErrorCode.values()){
                if (code.errorId == id)
                {
                    index = code.ordinal
                }
            }
            return PushErrorModel(
                    PushErrorCode.values()[index],
                    PushErrorMessage.values()[index],
                    message
            )
        }
    }
}
