/*
 * Looks up this app's own ApplicationInfo through PackageManager with meta-data requested,
 * returning either the whole info or just its metaData bundle. Both lookups catch
 * NameNotFoundException and NullPointerException, write an error log built from
 * ErrorCode.GENERAL_ERROR and the exception message, and then return null, so callers must handle
 * null.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

import com.oblazo.android.commons.models.ErrorCode

class AppUtils {
    companion object {

        private const val TAG = "[IND]AppUtils"

        /**
         * GET_META_DATA is requested so the returned info carries the manifest meta-data; a
         * failure is logged as text built from GENERAL_ERROR's errorId.
         */
        @JvmStatic
        fun getAppInfo(context : Context) : ApplicationInfo? {
            val log = Log(TAG, context)
            try {
                return context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            }
            catch (exception: PackageManager.NameNotFoundException) {
                log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.errorId, exception.localizedMessage)).writeLog()
            } catch (e: NullPointerException) {
                log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.errorId, e.localizedMessage)).writeLog()
            }
            return null
        }

        @JvmStatic
        fun getAppMetada(context : Context) : Bundle? {
            val log = Log(TAG, context)
            try {
                return context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            }
            catch (exception: PackageManager.NameNotFoundException) {
                log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, exception.localizedMessage)).writeLog()
            } catch (exception: NullPointerException) {
                log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, exception.localizedMessage)).writeLog()
            }
            return null
        }
    }
}
