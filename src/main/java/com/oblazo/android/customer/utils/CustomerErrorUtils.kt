/*
 * Turns an error code or a numeric error id into a CustomerErrorModel that pairs a
 * CustomerErrorCode with the CustomerErrorMessage at the same ordinal, so the two enums must list
 * matching entries in the same order.
 */
package com.oblazo.android.customer.utils

import com.oblazo.android.customer.models.CustomerErrorCode
import com.oblazo.android.customer.models.CustomerErrorMessage
import com.oblazo.android.customer.models.CustomerErrorModel

class CustomerErrorUtils {

    companion object {
        @JvmStatic
        fun showError(
            errorCode: CustomerErrorCode,
            details: String?
        ) : CustomerErrorModel {
            return CustomerErrorModel(
                CustomerErrorCode.values()[errorCode.ordinal],
                CustomerErrorMessage.values()[errorCode.ordinal],
                details
            )
        }

        /**
         * Finds the code whose errorId equals customerError. When nothing matches, including a
         * null id, codeError stays 0 and the first enum entry is used. When several entries share
         * the id, the last one wins.
         */
        @JvmStatic
        fun showError(customerError:Int?, details: String?) : CustomerErrorModel {
            var codeError:Int = 0
            CustomerErrorCode.values().forEach { errorCode ->
                if (errorCode.errorId == customerError) {
                    codeError = errorCode.ordinal
                }
            }
            return CustomerErrorModel(
                CustomerErrorCode.values()[codeError],
                CustomerErrorMessage.values()[codeError],
                details
            )
        }
    }
}
