/*
 * Lists the two scan modes, AUTO and MANUAL.
 */
package com.talrenix.barcodescanner

enum class ScanModeEnum {
    AUTO,
    MANUAL
}
