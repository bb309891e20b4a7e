package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp

class PopUpUtils {

    companion object{
        //Durations in milliseconds
        const val ONE_WEEK = 604800000L
        /**
         * Four weeks, i.e. 28 days = 2419200000 ms, not a calendar month.
         */
        const val ONE_MONTH = ONE_WEEK * 4

        /**
         * Resize the pop up to fill the device full screen
         * @param imageWidth is the image width in pops up
         * @param imageHeight is the image height in pops up
         * @return the image resized in [Double, Double]
         */
        @JvmStatic
        fun fullScreenResize(imageWidth: Int, imageHeight: Int): DoubleArray? {
            // The popup may use at most 90% of each screen side.
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels * 0.9
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels * 0.9

            val widthDiff = screenWidth - imageWidth
            val heightDiff = screenHeight - imageHeight
            // Both sides grow by the same pixel amount, the smaller margin, so aspect ratio is not
            // kept; e.g. a 1080x1920 screen gives 972x1728, and a 500x500 image becomes 972x972.
            return if (widthDiff >= 0 && heightDiff >= 0) {            //Case 1. The image is equal or smaller than screen size
                if (widthDiff > heightDiff) {
                    doubleArrayOf(
                        imageWidth + heightDiff,
                        imageHeight + heightDiff
                    )
                } else {
                    doubleArrayOf(
                        imageWidth + widthDiff,
                        imageHeight + widthDiff
                    )
                }
            } else {
                // Any image wider or taller than the area takes the whole 90% area, whatever its
                // shape.
                doubleArrayOf(
                    screenWidth, //Required step for square popUps
                    screenHeight
                )
            }
        }

        /**
         * Calculates pop up scale depending the image size and device screen size
         * @param imageWidth is the image width as pixels
         * @param imageHeight is the image height as pixels
         * @return the image scale
         */
        @JvmStatic
        fun scalePopUp(imageWidth: Float, imageHeight: Float): Double {
            val screenWidth: Double = Resources.getSystem().displayMetrics.widthPixels.toDouble()
            val screenHeight: Double = Resources.getSystem().displayMetrics.heightPixels.toDouble()
            // Scales only shrink, never exceeding 1; e.g. image 2160 wide on a 1080 screen gives
            // 0.5.
            val widthScale: Double = if(imageWidth > screenWidth) screenWidth / imageWidth else 1.toDouble()
            val heightScale: Double = if(imageHeight > screenHeight) screenHeight / imageHeight else 1.toDouble()
            return when {
                // Equal scales, including 1 when the image fits, get no 0.9 margin; otherwise the
                // smaller scale is cut by 10%, e.g. 0.5 becomes 0.45.
                heightScale == widthScale -> {
                    heightScale
                }
                widthScale < heightScale -> {
                    widthScale * 0.9
                }
                else -> {
                    heightScale * 0.9
                }
            }
        }

        /**
         * Resize the pop up by dp
         * @param context is the Application Context
         * @param float is the value in dp
         * @return the value in pixels
         */
        @JvmStatic
        fun changeToDP(context:Context, float: Float): Float{
            // Converts dp to pixels with the screen density; e.g. 10 dp at density 2.0 gives 20
            // px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, float, context.resources.displayMetrics)
        }

        /**
         * Add a inApp dismissForever case to the database to make it dismissForever
         * @param context is the Application Context
         * @param inApp is the object created with inApp data
         */
        @JvmStatic
        fun addNewInAppToDismissForever(context: Context, inApp: InApp) {
            val dataBase = InAppDatabase(context).open()
            // The flag is set on the passed object too, so callers see the change.
            inApp.inAppShow.wasDismissed = true
            inApp.let {
                dataBase.mInAppDao?.updateInAppField(it)
            }
            dataBase.close()
        }

        /**
         * Return if the inApp is in dismissed forever state
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @return true if the inApp is still in dismiss forever state, false otherwise
         */
        @Deprecated("Use ShowInAppUtils.inAppValidations")
        @JvmStatic
        fun isInAppDismissForever(context: Context, inApp: InApp): Boolean{
            val dataBase = InAppDatabase(context).open()
            dataBase.mInAppDao?.searchInApp(inApp.schema.code)?.let{
                // Both the dismissForever property and a recorded dismissal are needed.
                if(it.properties.dismissForever && it.inAppShow.wasDismissed) {
                    dataBase.close()
                    return true
                }
            }
            dataBase.close()
            return false
        }

    }
}
