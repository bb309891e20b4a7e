package com.talrenix.barcodescanner

import com.talrenix.MainApplication
import com.talrenix.R

/**
 * The options of the scanner's settings dialog; toString() is the label the dialog shows.
 */
enum class ScanUserConfigEnum(private val title: Int) {
    MANUALSCAN(R.string.config_scanmode_title),
    QUANTITYSELECTOR(R.string.config_unitselector_title);

    override fun toString(): String = MainApplication.instance.getString(title)
}
