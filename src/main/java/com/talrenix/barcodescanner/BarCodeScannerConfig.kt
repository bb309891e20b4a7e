package com.talrenix.barcodescanner

/**
 * What the scanner screen offers: manual capture, the quantity dialog, the settings button and the
 * torch.
 */
class BarCodeScannerConfig(
    val allowManualMode: Boolean,
    val allowSelectUnits: Boolean,
    val showConfigBtn: Boolean,
    val allowFlash: Boolean
)
