package com.talrenix.barcodescanner

/**
 * Receives each code that MLBarcodeScanner reads.
 */
interface MLBarcodeCallback {
    fun onNewBarcodeScanned(displayValue: String, rawValue: String)
}
