/*
 * Builds InboxErrorModel objects by pairing an InboxErrorCode with the InboxErrorMessage at the
 * same ordinal, which requires both enums to be declared in matching order.
 */
package com.oblazo.android.inbox.Utils

import com.oblazo.android.inbox.models.InboxErrorCode
import com.oblazo.android.inbox.models.InboxErrorMessage
import com.oblazo.android.inbox.models.InboxErrorModel

/**
 * Utils for Inbox Errors
 */
class InboxErrorUtils() {
    companion object {
        @JvmStatic
        fun showError(errorCode: InboxErrorCode, description: String?): InboxErrorModel {
            val errorId = errorCode.ordinal
            return InboxErrorModel(
                InboxErrorCode.values()[errorId],
                InboxErrorMessage.values()[errorId],
                description
            )
        }

        @JvmStatic
        fun showError(errorId: Int?, description: String?): InboxErrorModel {
            var tempId = 0
            for (errorCode in InboxErrorCode.values()) {
                if (errorCode.errorId == errorId) {
                    tempId = errorCode.ordinal
                }
            }
            return InboxErrorModel(
                InboxErrorCode.values()[tempId],
                InboxErrorMessage.values()[tempId],
                description
            )
        }
    }
}
