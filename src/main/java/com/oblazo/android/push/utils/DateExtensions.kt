package com.oblazo.android.push.utils

import com.oblazo.android.commons.utils.DateUtils
import java.util.Date

/** This text as a date in the API's format ("yyyy-MM-dd'T'HH:mm:ssZ"), null when it is not one. */
fun String.parseDate(): Date? = DateUtils.getDate(this)

/** This date in the API's format ("yyyy-MM-dd'T'HH:mm:ssZ", UTC). */
fun Date.formatDate(): String = DateUtils.getDateString(this)
