/*
 * Decides whether an in-app message may be shown by checking its expiry date, dismiss-forever flag
 * and show and click limits, and reports each outcome through GetInAppCallback or
 * ShowInAppCallback methods. The code-based inAppWasGot resolves a cached InApp and passes it to
 * inAppFilterControl. That method handles expiry against the cache, then runs
 * wasInAppPassedFilterProperties on the matching Room record. That check also increments and saves
 * the show counter, so each call that passes counts as one show. The id-based inAppWasGot applies
 * similar rules to the JSON list kept in preferences and drops expired entries from it, while
 * getAllInAppToIgnore collects Room records that reached a limit and filterInAppToIgnore caps that
 * list to the newest ones.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

class InAppFilterUtils {

    companion object {
        /**
         * Log tag used by most log calls here; the expiry log in inAppFilterControl passes its own
         * literal instead.
         */
        const val TAG = "[IND]InAppFilterUtils"

        /**
         * Looks up the InApp with the given code in cache and applies the filter control to it
         *
         * @param context:  [Context]
         * @param code:     [String]  (InApp code)
         * @param callback: [GetInAppCallback]
         */
        @JvmStatic
        fun inAppWasGot(
            context: Context,
            code: String,
            view: View?,
            closeIcon: ImageButton?,
            closeIconDisabled: Boolean,
            viewPopUp: Boolean,
            callback: GetInAppCallback?,
            showCallback: ShowInAppCallback?
        ) {
            // The cache lookup result may be null, and inAppFilterControl turns a null into
            // callback.notFound(), so an unknown code still produces a callback.
            inAppFilterControl(
                context,
                InAppCacheUtils.inAppWasCached(context, code),
                view,
                closeIcon,
                closeIconDisabled,
                viewPopUp,
                callback,
                showCallback
            )
        }

        /**
         * @param context: Context
         * @param inAppId: String (InApp id)
         */
        @JvmStatic
        @Throws(ParseException::class, JSONException::class)
        fun inAppWasGot(context: Context, inAppId: String, callback: ShowInAppCallback?) {
            // The pattern has no zone, so expiry strings are read in the device's default time
            // zone; the same pattern is repeated in inAppFilterControl and filterInAppToIgnore.
            val inAppFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val inAppFile = InAppPreferenceUtils.getInAppWasShown(context)
            // The preference value is a JSON array whose elements are strings, and each string is
            // parsed into its own InApp below.
            val inAppArray = InAppUtils.convertToJSONArray(inAppFile)
            val newArray = JSONArray()
            // wasShown and wasExpired are not reset per entry, so once a match is seen they stay
            // true for the rest of the loop and control both the per-entry callback and the final
            // write-back.
            var wasShown: Boolean
            var wasExpired: Boolean
            wasShown = false
            wasExpired = false
            for (i in 0 until inAppArray.length()) {
                val inApp = inAppArray.getString(i)
                val inAppObject = InApp(inApp)
                // Ids are compared as strings, so the stored inAppId is converted with toString()
                // before it is matched against the argument.
                if (inAppObject.inAppId.toString() == inAppId) {
                    val expiredDate = inAppObject.expiredDate
                    if (expiredDate != null) {
                        val comp: Date = inAppFormat.parse(expiredDate)
                        // Date().after(comp) is true only when now is strictly later than the
                        // expiry, so an expiry equal to the current second still counts as valid
                        // and takes this branch.
                        if (!Date().after(comp)) {
                            //check dismiss forever
                            if (inAppObject.properties.dismissForever) {
                                // The preference-stored dismiss state is consulted only when the
                                // InApp's properties allow dismiss-forever; in that case the
                                // method returns whether or not a callback is present.
                                if (PopUpUtils.isInAppDismissForever(context, inAppObject)) {
                                    if (callback != null) {
                                        callback.didDismissForever(
                                            inAppObject,
                                            InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER, null)
                                        )
                                        return
                                    }
                                    return
                                }
                            }
                            //check if wasShowOnce is true to redefine numberOfShows property to 1
                            if (inAppObject.isShowOnce) {
                                // A show-once InApp is treated as a limit of one show, so with
                                // timesShowed already 1 the check below stops it.
                                inAppObject.properties.numberOfShows = 1
                            }
                            //ignore case that numberOfShow has not been configured
                            if (inAppObject.properties.numberOfShows > 0) {
                                //check case numberOfShows is negative
                                val maxNumberOfShows =
                                    if (inAppObject.properties.numberOfShows > 0) inAppObject.properties.numberOfShows else 1
                                // Example: numberOfShows 2 and timesShowed 2 gives 2 >= 2, so
                                // didShowManyTimes fires and the method returns; with timesShowed
                                // 1 the counter becomes 2 and checking continues.
                                val currentNumberOfShows = inAppObject.inAppShow.timesShowed
                                //check number of show
                                if (currentNumberOfShows >= maxNumberOfShows) {
                                    if (callback != null) {
                                        callback.didShowManyTimes(
                                            inAppObject,
                                            InAppErrorUtils.showError(
                                                InAppErrorCode.POPUP_WAS_SHOWN_MANY_TIMES,
                                                "Pop Up was shown more than" + inAppObject.properties.numberOfShows + " times"
                                            )
                                        )
                                    }
                                    return
                                }
                                //add to counter
                                inAppObject.inAppShow.timesShowed = currentNumberOfShows + 1
                            }
                            //ignore case that numberOfClicks has not been configured
                            if (inAppObject.properties.numberOfClicks > 0) {
                                // Clicks are checked after shows, so an InApp that is over both
                                // limits is reported only as shown too many times.
                                val maxNumberOfClicks = inAppObject.properties.numberOfClicks
                                val currentNumberOfClicks = inAppObject.inAppShow.timesClicked
                                //check number of clicks
                                if (currentNumberOfClicks >= maxNumberOfClicks) {
                                    if (callback != null) {
                                        callback.didClickOut(
                                            inAppObject,
                                            InAppErrorUtils.showError(
                                                InAppErrorCode.POPUP_WAS_CLICKED_MANY_TIMES,
                                                "Pop Up was clicked more than ${inAppObject.properties.numberOfClicks} times"
                                            )
                                        )
                                    }
                                    return
                                }
                                //add click to counter
                                inAppObject.inAppShow.timesClicked = currentNumberOfClicks + 1
                            }
                            // Reaching here means the matching entry passed every check; the
                            // method returns without rewriting the preference list, since nothing
                            // was removed.
                            if (callback != null) {
                                callback.onSuccess(inAppObject)
                            }
                            return
                        }
                        // An expired match skips the put below through continue, so it is left out
                        // of newArray and disappears once the list is saved.
                        wasExpired = true
                        wasShown = true
                        continue
                    }
                    // A match with no expiry date stays in the list and only marks wasShown, which
                    // stops later per-entry onSuccess calls.
                    wasShown = true
                }
                // Entries equal to an empty string are not copied into the rebuilt array.
                if (inApp != "") {
                    newArray.put(inApp)
                }
                if (!wasShown && callback != null) {
                    callback.onSuccess(inAppObject)
                }
            }
            // The stored list is rewritten only when an expired match was dropped; otherwise
            // preferences are left untouched.
            if (wasShown && wasExpired) {
                InAppPreferenceUtils.setInAppWasShown(context, newArray.toString())
            }
        }


        /**
         * Pipeline for a cached InApp: a null input gives notFound, an expired one is removed from
         * the cache and passed on to ShowInAppUtils.updateInAppGet, and a live one is checked
         * against its Room record before didFound is called.
         */
        private fun inAppFilterControl(
            context: Context,
            inApp: InApp?,
            view: View?,
            closeIcon: ImageButton?,
            closeIconDisabled: Boolean,
            viewPopUp: Boolean,
            callback: GetInAppCallback?,
            showCallback: ShowInAppCallback?
        ) {
            if (inApp != null) {
                val comp: Date =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(inApp.expiredDate)
                Log(TAG).d("InApp " + inApp.schema.code + " cache reload on: " + comp)
                    .writeLog()
                // An expired InApp is reported through didExpired before it is deleted from the
                // cache, so the callback still receives the full object.
                if (Date().after(comp)) {
                    callback?.didExpired(
                        inApp,
                        InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED, null)
                    )
                    InAppCacheUtils.deleteInAppFromCache(context, inApp)
                    Log("InAppFilterUtils").d(
                        "InApp ${inApp.inAppId} ${inApp.profile?.let {
                            "with profile $it"
                        }}: ${InAppErrorMessage.INAPP_WAS_EXPIRED.errorMessage} "
                    )
                        .writeLog()
                    // After expiry the same view, close icon, flags and both callbacks are passed
                    // to ShowInAppUtils.updateInAppGet, and this method then returns without
                    // calling didFound.
                    ShowInAppUtils.updateInAppGet(
                        context,
                        inApp,
                        view,
                        closeIcon,
                        closeIconDisabled,
                        viewPopUp,
                        callback,
                        showCallback
                    )
                    return
                }
                // The database is opened only for this single lookup and closed right after it, so
                // it stays closed while the filters run; mInAppDao is nullable, which leaves
                // inAppRoom null when no DAO is present.
                val inAppDatabase = InAppDatabase(context)
                val inAppRead = inAppDatabase.open()
                var inAppRoom = inAppRead.mInAppDao?.searchInAppWithInApp(inApp)
                inAppRead.close()
                if (inAppRoom != null) {
                    // The filters run on the Room copy because it holds the show and click
                    // counters and the dismissed flag that wasInAppPassedFilterProperties reads
                    // and updates.
                    val errorCode = wasInAppPassedFilterProperties(context, inAppRoom)
                    if (errorCode != null) {
                        // Each known error code goes to its matching callback method; any other
                        // code makes the method return without calling the callback.
                        when (errorCode.errorCode) {
                            InAppErrorCode.POPUP_DISMISSED_FOREVER -> callback?.didDismissForever(
                                inAppRoom,
                                errorCode
                            )
                            InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> callback?.didShowManyTimes(
                                inAppRoom,
                                errorCode
                            )
                            InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> callback?.didClickOut(
                                inAppRoom,
                                errorCode
                            )
                            else -> {
                                return
                            }
                        }
                        return
                    }
                }
                // When Room has no record, the cached InApp is passed to didFound unchanged, so an
                // InApp without Room history is always treated as found.
                inAppRoom = inAppRoom ?: inApp
                callback?.didFound(inAppRoom)
            } else {
                callback?.notFound()
            }
        }

        /**
         * If the list has more inApps than the configured limit to ignore,
         * returns only the newest ones by creation date up to that limit
         */
        @JvmStatic
        fun filterInAppToIgnore(
            context: Context,
            inAppList: ArrayList<InApp>
        ): ArrayList<InApp> {
            // Filled only in the trimming branch; when no trimming is needed the caller's own list
            // instance is returned.
            val filteredInAppList = arrayListOf<InApp>()
            try {
                val maxInAppsToIgnore = InAppPreferenceUtils.getInAppLimitToIgnore(context)
                // Example: a limit of 2 and three InApps created on days 1, 2 and 3 returns the
                // day 3 and day 2 ones; a list of two or fewer comes back as is.
                if (inAppList.size > maxInAppsToIgnore) {
                    val inAppFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    val ignoreInAppSortedByDate = inAppList.sortedByDescending { inApp ->
                        try {
                            inAppFormat.parse(inApp.creationDate)
                        } catch (exc: Exception) {
                            // An unparseable creation date becomes the epoch, so such InApps sort
                            // last and are the first ones cut off by take().
                            Date(0L)
                        }
                    }
                    filteredInAppList.addAll(ignoreInAppSortedByDate.take(maxInAppsToIgnore))
                    return filteredInAppList
                }
                return inAppList
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return inAppList
        }

        /**
         * @param context:      [Context]
         * @param schemaCode:   [String]
         * @return: [ArrayList]<[InApp]>
         */
        @JvmStatic
        fun getAllInAppToIgnore(context: Context, schemaCode: String): ArrayList<InApp> {
            val mLog = Log(TAG)
            val inAppRoom: ArrayList<InApp>?
            val inAppDB = InAppDatabase(context).open()
            // The DAO is nullable, so a missing DAO leaves inAppRoom null and the method returns
            // an empty list after filtering.
            inAppRoom = inAppDB.mInAppDao?.getAllInAppWithSchema(schemaCode)
            val skipInAppList = ArrayList<InApp>()
            val filterSkipInApp = ArrayList<InApp>()
            inAppRoom?.run {
                if (!isEmpty()) {
                    for (inApp in this) {
                        val maxNumberOfShows = inApp.properties.numberOfShows
                        val currentNumberOfShows = inApp.inAppShow?.timesShowed
                        val maxNumberOfClicks = inApp.properties.numberOfClicks
                        val currentNumberOfClicks = inApp.inAppShow?.timesClicked
                        // The branches are tested in order: shows, then clicks, then
                        // dismiss-forever, so each InApp is added at most once per pass and is
                        // logged with the first reason that matches.
                        if (currentNumberOfShows != null && maxNumberOfShows > 0 && currentNumberOfShows >= maxNumberOfShows) {
                            mLog.d(
                                "inApp ${inApp.inAppId} ${inApp.profile?.let {
                                    "with profile $it"
                                } ?: run { "without profile" }} was ignored because was shown $maxNumberOfShows times"
                            ).writeLog()
                            skipInAppList.add(inApp)
                        } else if (currentNumberOfClicks != null && maxNumberOfClicks > 0 && currentNumberOfClicks >= maxNumberOfClicks) {
                            mLog.d(
                                "inApp ${inApp.inAppId} ${inApp.profile?.let {
                                    "with profile $it"
                                } ?: run { "without profile" }} was ignored because was clicked ${inApp.inAppShow.timesClicked} times"
                            ).writeLog()
                            skipInAppList.add(inApp)
                        } else if (inApp.properties.dismissForever && inApp.inAppShow.wasDismissed) {
                            mLog.d(
                                "inApp ${inApp.inAppId} ${inApp.profile?.let {
                                    "with profile $it"
                                } ?: run { "without profile" }} was ignored because was dismiss forever"
                            ).writeLog()
                            skipInAppList.add(inApp)
                        }
                    }
                }
            }
            // distinct() relies on InApp equality to drop repeated records before the list is
            // capped.
            for (skipInApp in skipInAppList.distinct()) {
                filterSkipInApp.add(skipInApp)
            }
            inAppDB.close()
            // The result is capped by filterInAppToIgnore, so only the newest skipped InApps up to
            // the stored limit are returned.
            return filterInAppToIgnore(context, filterSkipInApp)
        }

        /**
         * Checks if connected InApp satisfies the filtering properties to be displayed
         * @param inApp InApp Object with properties to filter
         * @return An error model with the reason why it was filtered, or null if it passed the filters
         */
        @JvmStatic
        fun wasInAppPassedFilterProperties(
            context: Context,
            inApp: InApp
        ): InAppErrorModel? {
            // Order matters: dismiss-forever is checked first, then shows, then clicks, and the
            // first failing check decides the returned error code.
            val mLog = Log(TAG)
            //check dismiss forever
            if (inApp.properties.dismissForever && inApp.inAppShow.wasDismissed) {
                // Besides returning the error, the dismiss-forever state is recorded through
                // ShowInAppUtils.addDismissForever.
                ShowInAppUtils.addDismissForever(context, inApp)
                return InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER, null)
            }
            //check if InApp was shown more than numberOfShow time we don't show the InApp again
            if (inApp.properties.numberOfShows > 0) {
                //get numberOfShow in Room
                val numberOfShows = inApp.inAppShow?.timesShowed
                // Example: a limit of 3 with timesShowed 2 passes, the counter is saved as 3, and
                // the next call returns INAPP_WAS_SHOWN_MANY_TIMES.
                val maxNumberOfShows = inApp.properties.numberOfShows
                //compare
                if (numberOfShows != null && numberOfShows >= maxNumberOfShows) {
                    return InAppErrorUtils.showError(
                        InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES,
                        "InApp ${inApp.inAppId} ${inApp.profile?.let {
                            "with profile $it"
                        } ?: run { "without profile" }} was shown more than ${inApp.properties.numberOfShows} times"
                    )
                } else if (numberOfShows != null) {
                    //add numberOfShow in Room
                    val mInAppRW = InAppDatabase(context).open()
                    // Incrementing here makes this check a side effect: each call that passes the
                    // show limit is saved to Room as one more show.
                    numberOfShows.let {
                        inApp.inAppShow.timesShowed = it + 1
                    }
                    //update in Room
                    mInAppRW.mInAppDao?.updateInAppField(inApp)
                    mLog.d("inApp ${inApp.inAppId} ${
                        inApp.profile?.let {
                            "with profile $it"
                        } ?: run { "without profile" }
                    } was shown ${inApp.inAppShow.timesShowed} times and will stop showing after $maxNumberOfShows times")
                        .writeLog()
                    //close dbroom
                    mInAppRW.close()
                }
            }
            //check how many times was clicked
            if (inApp.properties.numberOfClicks > 0) {
                //get number of clicks
                val numberOfClicks: Int? = inApp.inAppShow?.timesClicked
                // Clicks are only compared and logged here and never incremented, so timesClicked
                // must be raised elsewhere for this limit to take effect.
                val maxNumberOfClicks = inApp.properties.numberOfClicks
                //compare
                if (numberOfClicks != null && numberOfClicks >= maxNumberOfClicks) {
                    return InAppErrorUtils.showError(
                        InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES,
                        "InApp ${inApp.inAppId} ${inApp.profile?.let {
                            "with profile $it"
                        } ?: run { "without profile" }} was clicked more than ${inApp.properties.numberOfClicks} times"
                    )
                } else if (numberOfClicks != null && numberOfClicks > 0) {
                    // The log line is written only once at least one click has been recorded; a
                    // count of zero passes without logging.
                    mLog.d("inApp ${inApp.inAppId} ${inApp.profile?.let {
                        "with profile $it"
                    } ?: run { "without profile" }} was clicked $numberOfClicks times and will stop showing with $maxNumberOfClicks clicks")
                        .writeLog()
                }
            }
            // A null result means every filter passed and the caller may show the InApp.
            return null
        }
    }

}
