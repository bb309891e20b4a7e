/*
 * Wraps the inbox web service for notifications. The constructor turns a JSON payload into one
 * page of notifications with paging totals. Companion functions fetch the first page, fetch
 * message counters and request a new auth token, while instance methods fetch further pages and
 * read or change notification statuses. Every request path checks the request format and then the
 * external id format before building a request for InboxClient, and reports validation failures
 * and thrown exceptions through the callback's showError. When a response carries error id 401,
 * the path calls generateAuthToken, saves the new token with CorePreferenceUtils and sends the
 * same request once more.
 */
package com.oblazo.android.inbox

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inbox.Utils.InboxAuthListener
import com.oblazo.android.inbox.Utils.InboxErrorUtils
import com.oblazo.android.inbox.Utils.InboxValidations
import com.oblazo.android.inbox.api.InboxClient
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.callbacks.InboxAuthenticationCallback
import com.oblazo.android.inbox.callbacks.InboxBaseCallback
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxErrorCode
import com.oblazo.android.inbox.models.InboxErrorMessage
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxNotification
import com.oblazo.android.inbox.models.InboxStatus

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Inbox
 **/
class Inbox {

    /** TAG for log messages */
    private val TAG = "[IND]Inbox"
    /** Key string for last access */
    private val LAST_ACCESS = "lastAccess"
    /** Key string for notifications */
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    /** Key string for count */
    private val COUNT = "count"
    /** Key string for pageSize */
    private val PAGESIZE = "pageSize"
    /** Key string for numPage */
    private val PAGE = "numPage"

    /**
     * Value of lastAccess from the payload. The constructor builds notifications only when it is
     * present, and the single-notification methods compare each fetched notification's sentAt with
     * it to set read.
     */
    var lastAccess: String? = null
    /**
     * Total notification count from the payload. It stays 0 when the key is missing, and getInbox
     * reports a count of 0 as INBOX_GET_PAGE_ERROR instead of a success.
     */
    var count: Int = 0
    /**
     * Items per page from the payload. getNextPage sends it back unchanged as the page size of the
     * next request.
     */
    var pageSize: Int = 0
    /**
     * Current page number from the payload, 0 when absent. getNextPage requests page + 1 and then
     * replaces this with the page number of the response.
     */
    var page: Int = 0
    /**
     * Holds count / pageSize as a fraction, or 0.0 when either is 0. For example, count 30 and
     * pageSize 10 give 3.0, and count 25 gives 2.5. getNextPage compares page + 1 against it.
     */
    var totalPages: Double = 0.toDouble()
    /**
     * Null when the payload has no notifications key, otherwise a list, possibly empty.
     * getNextPage appends each fetched page to it, and appends nothing when it is null.
     */
    var notifications: ArrayList<InboxNotification>? = null
    /**
     * True while getNextPage has a request in flight. Every success and error path of getNextPage
     * clears it, and a call made while it is true sends nothing.
     */
    var isRequestingPage: Boolean = false
    private var log: Log? = null
    

    /**
     * constructor for inbox
     * @param context application context
     * @param jsonObj parsed object
     **/
    constructor(context: Context, jsonObj: JSONObject) {
        // Every key is optional. A missing key leaves the field at its default of null or 0; a
        // present key of the wrong type makes the JSONObject getter throw out of the constructor.
        if (jsonObj.has(LAST_ACCESS)) {
            this.lastAccess = jsonObj.getString(LAST_ACCESS)
        }
        if (jsonObj.has(COUNT)) {
            this.count = jsonObj.getInt(COUNT)
        }
        if (jsonObj.has(PAGESIZE)) {
            this.pageSize = jsonObj.getInt(PAGESIZE)
        }
        if (jsonObj.has(PAGE)) {
            this.page = jsonObj.getInt(PAGE)
        }
        // Both values must be nonzero, which avoids a division by zero. Otherwise totalPages stays
        // 0.0, so for any page of 0 or more, page + 1 exceeds it and getNextPage reports
        // INBOX_GET_PAGE_ERROR.
        if (count != 0 && pageSize != 0) {
            this.totalPages = count.toDouble() / pageSize.toDouble()
        }
        if (jsonObj.has(NOTIFICATIONS)) {
            // The notifications value may arrive as a JSON array or as a String. A String starting
            // with "[" is parsed as an array, and any other String is wrapped as a one-element
            // array holding that text. A value of any other type must be a JSONArray, or the cast
            // throws ClassCastException out of the constructor.
            val notificationsTemp = jsonObj.get(NOTIFICATIONS)
            val notificationsJson = if (notificationsTemp is String) {
                if (notificationsTemp.toString().startsWith("[")) {
                    JSONArray(notificationsTemp)
                } else {
                    JSONArray("[\"$notificationsTemp\"]")
                }
            } else {
                notificationsTemp as JSONArray
            }
            // The list is created whenever the key exists, so an empty array gives an empty list
            // rather than null.
            notifications = ArrayList<InboxNotification>()
            var i = 0
            val size = notificationsJson.length()
            while (i < size) {
                // Each element is passed to InboxNotification together with lastAccess. When
                // lastAccess is null the loop still runs over every index but adds nothing, which
                // leaves the list empty.
                lastAccess?.let {
                    val notification = InboxNotification(context, notificationsJson.get(i), it)
                    notifications?.add(notification)
                }
                i++
            }
        }
    }

    /**
     * Holds the static entry points and the filters last given to getInbox. The filters live here,
     * so every Inbox instance in the process shares them. Each filter is written only when
     * getInbox receives a non-null value for it, so a later call passing null keeps the earlier
     * value, and getNextPage reapplies it.
     */
    companion object {

        /** Stores the Date from value */
        private var myDateFrom: String? = null
        /** Stores the Date To value */
        private var myDateTo: String? = null
        /** Stores the Status value */
        private var myStatusList: Array<InboxStatus>? = null

        /**
         * Get messages
         * @param context application context
         * @param callback receives the new inbox object with all the payload
         **/
        @JvmStatic fun getInbox(context: Context, callback: InboxCallback?) {
            // Requests page 0 with no page size, dates or statuses. Null arguments are left off
            // the request, but filters stored by an earlier getInbox call stay stored for
            // getNextPage.
            Companion.getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * Get messages
         * @param context application context
         * @param page page that needs to get
         * @param pageSize is the number of items per page
         * @param dateFrom start date filter
         * @param dateTo end date filter
         * @param statusList statuses to filter by
         *
         * @param callback receives the new inbox object with all the payload
         **/
        @JvmStatic fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom:String?, dateTo:String?, statusList: Array<InboxStatus>?, callback: InboxCallback?) {
            // The whole body sits in one try. Any exception, including the one thrown just below
            // for a missing InboxAuthListener, ends as INBOX_GENERAL_ERROR through showError with
            // a "Messagenbox:" prefix on its message.
            try {
                // In webhook auth mode the context must implement InboxAuthListener, the interface
                // generateAuthToken reads the auth config from. This check runs before validation,
                // so such a context fails even when the request would otherwise be valid.
                if (CorePreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode &&
                    context !is InboxAuthListener
                ) {
                    throw RuntimeException("$context must implement InboxAuthListener")
                }
                // Validation runs in a fixed order: request format first, which fails as
                // INBOX_BAD_REQUEST, then external id format, which fails as
                // INBOX_EXTERNAL_ID_NO_REGISTERED. No request is sent unless both pass, and every
                // method in this class follows the same order.
                if (InboxValidations.isValidFormatRequest(context)) {
                    if(CoreValidations.isExternalIdFormat(context)){
                        val request = InboxPushRequest(context)
                        // Each argument is set on the request only when non-null. The date and
                        // status filters are also copied into the companion so getNextPage can
                        // send them again.
                        page?.let { request.setPage(it) }
                        pageSize?.let { request.setPageSize(it) }
                        dateFrom?.let {
                            request.setDateFrom(it)
                            myDateFrom = it
                        }
                        dateTo?.let {
                            request.setDateTo(it)
                            myDateTo = it
                        }
                        statusList?.let {
                            request.setAllStatus(it)
                            myStatusList = it
                        }
                        val client = InboxClient()
                        // This wrapper sees the result before the caller does. It turns an empty
                        // inbox into an error and handles token renewal.
                        client.getInbox(request, object : InboxCallback(context) {
                            override fun onSuccess(inbox: Inbox) {
                                // An inbox whose count is 0 is reported as INBOX_GET_PAGE_ERROR
                                // through showError instead of being delivered as an empty
                                // success.
                                if (inbox.count != 0) {
                                    callback?.onSuccess(inbox)
                                } else {
                                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR,null))
                                }
                            }

                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                when(errorId){
                                    // Token expired: renew it and retry the request
                                    401->{
                                        // The retry passes the caller's callback straight to the
                                        // client. Its result therefore skips this wrapper,
                                        // including the zero-count check and any further renewal,
                                        // so at most one token request is made per call.
                                        generateAuthToken(context,object : InboxAuthenticationCallback(context) {
                                            override fun onError(
                                                errorId: Int,
                                                errorMessage: String?,
                                                descriptionMessage: String?,
                                            ) {
                                                // When the token request fails, the caller receives
                                                // that request's own error id and messages, not the
                                                // original 401.
                                                callback?.onError(errorId,errorMessage,descriptionMessage)

                                            }

                                            override fun onSuccess(token: String) {
                                                // The renewed token is saved through
                                                // CorePreferenceUtils before the same request object
                                                // is sent again.
                                                CorePreferenceUtils.setAuthToken(context,token)
                                                client.getInbox(request, callback)
                                            }

                                        })
                                    }
                                    else->{
                                        // Any error id other than 401 goes to the caller
                                        // unchanged.
                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                    }
                                }

                            }

                        })

                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
                }
            }catch (e: Exception){
                callback?.showError(InboxErrorUtils.
                showError(InboxErrorCode.INBOX_GENERAL_ERROR, "Messagenbox: ${e.localizedMessage}"))
            }
        }

        /**
         * Requests a new auth token, using the context's auth config when it implements InboxAuthListener
         **/
        @JvmStatic
        fun generateAuthToken(
            context: Context,
            callback: InboxAuthenticationCallback?,
        ) {
            try {
                val json = JSONObject()
                // A context implementing InboxAuthListener supplies the request body through
                // getAuthConfig. Any other context sends an empty JSON object.
                val data = if (context is InboxAuthListener) {
                    context.getAuthConfig()
                } else {
                    json
                }
                val request = InboxAuthenticationRequest(context)
                request.json = data
                // The client reports the new token through onSuccess or the failure through
                // onError. An exception while building the request is caught below and reported as
                // INBOX_GENERAL_ERROR with a "generateAuthToken:" prefix.
                InboxClient().postInboxAuth(
                    request,
                    callback
                )
            }catch (e: Exception) {
                callback?.showError(
                    InboxErrorUtils.showError(
                        InboxErrorCode.INBOX_GENERAL_ERROR,
                        "generateAuthToken: " + e.localizedMessage
                    )
                )
            }
        }

        /**
         * Fetches message counters with the same validation order as getInbox, but without the
         * webhook InboxAuthListener check. Here a 401 is detected in onFail through
         * errorModel.errorCode, while onError results are forwarded to the caller unchanged.
         */
        @JvmStatic fun getMessagesCount(context: Context,  callback: InboxCountersCallback?) {
            try {
                if (InboxValidations.isValidFormatRequest(context)) {
                    if(CoreValidations.isExternalIdFormat(context)){
                        val request = InboxCountersRequest(context)
                        val client = InboxClient()
                        // This wrapper passes counters through unchanged, including null, and only
                        // steps in to renew the token.
                        client.getInboxCounter(request, object : InboxCountersCallback(context) {
                            override fun onSuccess(counters: InboxCounters?) {
                                callback?.onSuccess(counters)
                            }

                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                callback?.onError(errorId, errorMessage, descriptionMessage)
                            }
                            override fun onFail(errorModel: ErrorModel) {
                                // When errorCode is null, the when falls to else, and the caller
                                // receives onFail with the same error model.
                                when(errorModel.errorCode?.errorId ){
                                    401->{
                                        generateAuthToken(context,object : InboxAuthenticationCallback(context) {
                                            override fun onError(
                                                errorId: Int,
                                                errorMessage: String?,
                                                descriptionMessage: String?,
                                            ) {
                                                callback?.onError(errorId,errorMessage,descriptionMessage)
                                            }

                                            override fun onSuccess(token: String) {
                                                CorePreferenceUtils.setAuthToken(context,token)
                                                // The retry uses the caller's callback instead of
                                                // this wrapper, so a second 401 reaches the caller
                                                // without another token request.
                                                client.getInboxCounter(request, callback)
                                            }

                                        })
                                    }
                                    else->{
                                        callback?.onFail(errorModel)
                                    }
                                }

                            }

                        })


                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
                }
            }catch (e: Exception){
                callback?.showError(InboxErrorUtils.
                showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MessagesCount: ${e.localizedMessage}"))
            }
        }

    }

    /**
     * Get next page
     * @param context application context
     * @param callback receives this inbox and the notifications of the new page
     **/
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        try {
            // Allows one page request per instance at a time. A call made while the flag is set
            // takes the else branch below and sends no request.
            if (!isRequestingPage) {
                isRequestingPage = true
                // Compares the Int page + 1 against the Double totalPages. For example, count 30
                // and pageSize 10 give 3.0: page 2 requests page 3, and page 3 reports
                // INBOX_GET_PAGE_ERROR.
                if (page + 1 <= totalPages) {
                    if (InboxValidations.isValidFormatRequest(context)) {
                        if(CoreValidations.isExternalIdFormat(context)){
                            val request = InboxPushRequest(context)
                            // Page size and filters come from this instance and from the
                            // companion, not from the caller. The next page therefore uses the
                            // filters of the last getInbox call that set them.
                            request.setPage(page + 1)
                            request.setPageSize(pageSize)

                            myDateFrom?.let { request.setDateFrom(it) }
                            myDateTo?.let { request.setDateTo(it) }
                            myStatusList?.let { request.setAllStatus(it) }
                            val client = InboxClient()
                            client.getInbox(request, object : InboxCallback(context) {
                                override fun onSuccess(inbox: Inbox) {
                                    try {
                                        // Appends the new page's notifications to this instance's
                                        // list, then replaces every paging field with the values
                                        // from the response. The next call then counts from the
                                        // page number the server returned.
                                        inbox.notifications?.let {
                                            this@Inbox.notifications?.addAll(it)
                                        }
                                        this@Inbox.lastAccess = inbox.lastAccess
                                        this@Inbox.count = inbox.count
                                        this@Inbox.page = inbox.page
                                        this@Inbox.pageSize = inbox.pageSize
                                        this@Inbox.totalPages = inbox.totalPages
                                        // The flag is cleared before the callback runs, so the
                                        // callback may call getNextPage again right away.
                                        this@Inbox.isRequestingPage = false
                                        // The callback receives this merged inbox and only the
                                        // notifications of the newly fetched page.
                                        callback?.onSuccess(this@Inbox, inbox.notifications)
                                    }catch (e: Exception){
                                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getNextPage: ${e.localizedMessage}"))
                                    }
                                }

                                override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                    when(errorId){
                                        401->{
                                            // Renews the token and resends the same request under
                                            // a second wrapper. Errors from that retry are
                                            // reported as they are and never start another
                                            // renewal.
                                            generateAuthToken(context,object : InboxAuthenticationCallback(context) {
                                                override fun onError(
                                                    errorId: Int,
                                                    errorMessage: String?,
                                                    descriptionMessage: String?,
                                                ) {
                                                    // A failed token request clears the flag before
                                                    // reporting, so a new getNextPage call can start.
                                                    isRequestingPage = false
                                                    callback?.onError(errorId,errorMessage,descriptionMessage)

                                                }

                                                override fun onSuccess(token: String) {
                                                    CorePreferenceUtils.setAuthToken(context,token)
                                                    // The flag stays set while the retry is pending, so
                                                    // another getNextPage call is ignored until the retry
                                                    // finishes.
                                                    isRequestingPage = true
                                                    // This wrapper repeats the merge from the first
                                                    // onSuccess above. Keep the two in step when
                                                    // changing either one.
                                                    client.getInbox(request, object : InboxCallback(context) {
                                                        override fun onSuccess(inbox: Inbox) {
                                                            try {
                                                                inbox.notifications?.let {
                                                                    this@Inbox.notifications?.addAll(it)
                                                                }
                                                                this@Inbox.lastAccess = inbox.lastAccess
                                                                this@Inbox.count = inbox.count
                                                                this@Inbox.page = inbox.page
                                                                this@Inbox.pageSize = inbox.pageSize
                                                                this@Inbox.totalPages = inbox.totalPages
                                                                this@Inbox.isRequestingPage = false
                                                                callback?.onSuccess(this@Inbox, inbox.notifications)
                                                            }catch (e: Exception){
                                                                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getNextPage: ${e.localizedMessage}"))
                                                            }
                                                        }

                                                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                            // Clears the flag before reporting the retry's
                                                            // failure.
                                                            isRequestingPage = false
                                                            callback?.onError(errorId, errorMessage, descriptionMessage)
                                                        }
                                                    })
                                                }

                                            })
                                        }
                                        else->{
                                            // Here the callback runs before the flag is cleared,
                                            // so a getNextPage call made from inside this onError
                                            // is still ignored.
                                            callback?.onError(errorId, errorMessage, descriptionMessage)
                                            isRequestingPage = false
                                        }
                                    }

                                }

                            })
                        } else {
                            // Each validation failure clears the flag, since no request was sent.
                            isRequestingPage = false
                            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                        }
                    } else {
                        isRequestingPage = false
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
                    }
                } else {
                    // Callback first, flag second, the same order as the non-401 error path above.
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR,null))
                    isRequestingPage = false
                }
            } else {
                log?.w("getNextPage: ${InboxErrorMessage.INBOX_IS_REQUESTING_PAGE.errorMessage}")
                ?.writeLog()
            }
        }catch (e: Exception){
            // Any exception escaping the steps above clears the flag and reports
            // INBOX_GENERAL_ERROR with the bare exception message, without a prefix.
            isRequestingPage = false
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage))
        }
    }

    /**
     * Modify status notifications
     * @param context application context
     * @param list list of ids that need to be changed
     * @param status new status of the notifications
     * @param callback notified when the update finishes
     **/
    fun massiveEditNotifications(
        context: Context,
        list: ArrayList<Int>?,
        status: InboxStatus,
        callback: InboxBaseCallback?
    ) {
        // Picks the status the notifications are expected to have now: CLICK when the target is
        // DELETED, and SENT for any other target. For example, DELETED sends CLICK as the initial
        // status.
        massiveEditNotificationsWithInitialStatus(context,list,if(status==InboxStatus.DELETED) InboxStatus.CLICK else InboxStatus.SENT,status,callback)
    }

    /**
     * Changes the status of many notifications in one putInboxPush call, sending their ids, their
     * expected current status and the new status. The caller's callback gets onSuccess with no
     * data, onError or showError. Validation order and the single token renewal follow the same
     * pattern as getInbox.
     */
    fun massiveEditNotificationsWithInitialStatus(
        context: Context,
        list: ArrayList<Int>?,
        initialStatus: InboxStatus,
        status: InboxStatus,
        callback: InboxBaseCallback?,
    ) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if(CoreValidations.isExternalIdFormat(context)){
                    val request = InboxPushRequest(context)
                    // A null list leaves the ids unset on the request; an empty list is passed on
                    // as is.
                    list?.let { request.setSendingIds(it) }
                    // Both statuses are sent as their status values, not as the enum constants.
                    request.setInitialStatus(initialStatus.status)

                    request.setStatus(status.status)
                    val client = InboxClient()
                    client.putInboxPush(request, object : BaseCallback() {
                        // The response body is ignored, and the caller learns only that the call
                        // succeeded.
                        override fun onSuccess(json: JSONObject?) {
                            callback?.onSuccess()
                        }

                        override fun onFail(errorModel: ErrorModel) {
                            // The 401 check reads errorModel.errorCode. A null errorCode falls to
                            // else, where onError receives a null id.
                            when(errorModel.errorCode?.errorId ){
                                401->{
                                    generateAuthToken(context,
                                        object :InboxAuthenticationCallback(context){
                                            override fun onSuccess(token: String) {
                                                CorePreferenceUtils.setAuthToken(context,token)
                                                client.putInboxPush(request,
                                                    object :BaseCallback(){
                                                        override fun onSuccess(json: JSONObject?) {
                                                            callback?.onSuccess()
                                                        }

                                                        override fun onFail(errorModel: ErrorModel) {
                                                            // A failed retry passes its description message on,
                                                            // whereas the first failure below sends null in its
                                                            // place.
                                                            callback?.onError(errorModel.errorCode?.errorId,
                                                                errorModel.errorMessage?.errorMessage,
                                                                errorModel.descriptionMessage)
                                                        }

                                                    }
                                                )
                                            }

                                            override fun onError(
                                                errorId: Int,
                                                errorMessage: String?,
                                                descriptionMessage: String?,
                                            ) {
                                                // A failed token request is reported with that
                                                // request's own id and messages.
                                                callback?.onError(errorId,errorMessage, descriptionMessage)
                                            }

                                        })
                                }
                                else->{
                                    // The description message is replaced with null here.
                                    callback?.onError(errorModel.errorCode?.errorId,
                                        errorModel.errorMessage?.errorMessage,
                                        null)
                                }
                            }
                        }
                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
            }
        }catch (e: Exception){
            callback?.showError(InboxErrorUtils.
            showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MasiveiveEditNotifications: ${e.localizedMessage}"))
        }
    }


    /**
     * Get one notification info
     * @param context application context
     * @param sendingId notification id to get the info
     * @param callback receives the notification
     **/
    fun getInfoFromNotification(context: Context, sendingId: Int, callback: InboxNotificationsCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if(CoreValidations.isExternalIdFormat(context)){
                    // Only the sending id is set, so the response is a single notification.
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    val client = InboxClient()
                    client.getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                        // This wrapper adjusts the read flag before the caller sees the
                        // notification.
                        override fun onSuccess(notification: InboxNotification?) {
                            try {
                                notification?.let {
                                    // Marks a notification read on the client side when its sentAt
                                    // compares as less than this instance's lastAccess. The check
                                    // is skipped when either value is null. lastAccess changes
                                    // only through the constructor, getNextPage or direct
                                    // assignment.
                                    if(it.sentAt != null && lastAccess != null){
                                        if(it.sentAt!! < lastAccess!!){
                                            it.read = true
                                        }
                                    }
                                }
                                // The caller receives the notification even when it is null.
                                callback?.onSuccess(notification)
                            }catch (e: Exception){
                                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${e.localizedMessage}"))
                            }
                        }

                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                            when(errorId){
                                401->{
                                    // Renews the token and resends the request under a wrapper
                                    // that applies the same read rule. A second 401 from the retry
                                    // goes straight to the caller's onError.
                                    generateAuthToken(context,
                                        object :InboxAuthenticationCallback(context){
                                            override fun onSuccess(token: String) {
                                                CorePreferenceUtils.setAuthToken(context,token)
                                                client.getInboxPushWithSendingId(request,
                                                    object :InboxNotificationsCallback(context){

                                                        override fun onSuccess(notification: InboxNotification?) {
                                                            try {
                                                                notification?.let {
                                                                    if(it.sentAt != null && lastAccess != null){
                                                                        if(it.sentAt!! < lastAccess!!){
                                                                            it.read = true
                                                                        }
                                                                    }
                                                                }
                                                                callback?.onSuccess(notification)
                                                            }catch (e: Exception){
                                                                callback?.showError(
                                                                    InboxErrorUtils.
                                                                    showError(InboxErrorCode.INBOX_GENERAL_ERROR,
                                                                        "getInfoFromNotification: ${e.localizedMessage}"))
                                                            }
                                                        }

                                                        override fun onError(
                                                            errorId: Int,
                                                            errorMessage: String?,
                                                            descriptionMessage: String?,
                                                        ) {
                                                            callback?.onError(errorId,errorMessage, descriptionMessage)
                                                        }

                                                    })
                                            }

                                            override fun onError(
                                                errorId: Int,
                                                errorMessage: String?,
                                                descriptionMessage: String?,
                                            ) {
                                                callback?.onError(errorId,errorMessage, descriptionMessage)
                                            }

                                        })
                                }
                                else->{
                                    // Any error id other than 401 goes to the caller unchanged.
                                    callback?.onError(errorId, errorMessage, descriptionMessage)
                                }
                            }

                        }

                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
            }
        }catch (e: Exception){
            // Exceptions thrown while validating or building the request end here with a
            // "getInfoFromNotification:" prefix.
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${e.localizedMessage}"))
        }
    }

    /**
     * Modify state one notification
     * @param context application context
     * @param sendingId notification id that needs to be changed
     * @param status new status of the notification
     * @param callback receives the updated notification
     **/
    fun modifyStatusFromNotification(
        context: Context,
        sendingId: Int,
        status: InboxStatus,
        callback: InboxNotificationsCallback?,
    ) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if(CoreValidations.isExternalIdFormat(context)){
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    // Only the new status is sent here. Unlike the bulk edit, no expected initial
                    // status goes with it.
                    request.setStatus(status.status)
                    val client = InboxClient()
                    // The notification the server returns goes through the same read rule as
                    // getInfoFromNotification before it reaches the caller.
                    client.putInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                        override fun onSuccess(notification: InboxNotification?) {
                            try {
                                notification?.let {
                                    if(it.sentAt != null && lastAccess != null){
                                        if(it.sentAt!! < lastAccess!!){
                                            it.read = true
                                        }
                                    }
                                }
                                callback?.onSuccess(notification)
                            }catch (e: Exception){
                                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${e.localizedMessage}"))
                            }
                        }

                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                            when(errorId){
                                401->{
                                    // Renews the token and sends the same request once more. The
                                    // retry's wrapper repeats the read rule, and its errors go to
                                    // the caller without another renewal.
                                    generateAuthToken(context,
                                        object :InboxAuthenticationCallback(context){

                                            override fun onSuccess(token: String) {
                                                CorePreferenceUtils.setAuthToken(context,token)
                                                client.putInboxPushWithSendingId(request,
                                                    object :InboxNotificationsCallback(context){
                                                        override fun onSuccess(notification: InboxNotification?) {
                                                            try {
                                                                notification?.let {
                                                                    if(it.sentAt != null && lastAccess != null){
                                                                        if(it.sentAt!! < lastAccess!!){
                                                                            it.read = true
                                                                        }
                                                                    }
                                                                }
                                                                callback?.onSuccess(notification)
                                                            }catch (e: Exception){
                                                                callback?.showError(
                                                                    InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR,
                                                                        "modifyStatusFromNotification: ${e.localizedMessage}"))
                                                            }
                                                        }

                                                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                            // The retry's failure is passed to the caller
                                                            // unchanged.
                                                            callback?.onError(errorId,errorMessage,descriptionMessage,)
                                                        }

                                                    })
                                            }

                                            override fun onError(
                                                errorId: Int,
                                                errorMessage: String?,
                                                descriptionMessage: String?,
                                            ) {
                                                // A failed token request is reported with that
                                                // request's own id and messages.
                                                callback?.onError(errorId,errorMessage,descriptionMessage)
                                            }

                                        }
                                    )
                                }
                                else->{
                                    // Any error id other than 401 goes to the caller unchanged.
                                    callback?.onError(errorId, errorMessage, descriptionMessage)
                                }
                            }

                        }

                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED,null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST,null))
            }
        }catch (e: Exception){
            // Exceptions thrown while validating or building the request end here with a
            // "modifyStatusFromNotification:" prefix.
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${e.localizedMessage}"))
        }
    }
}
