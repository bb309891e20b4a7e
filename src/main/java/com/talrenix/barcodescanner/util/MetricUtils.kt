/*
 * Converts dp to whole screen pixels, rounded, using the system display density.
 */
package com.talrenix.barcodescanner.util

import android.content.res.Resources
import kotlin.math.roundToInt

object MetricUtils {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
