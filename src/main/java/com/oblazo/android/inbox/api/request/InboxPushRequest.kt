/*
 * Holds the filters and status updates for inbox notification calls and turns them into query
 * strings, path entries and JSON bodies on the inherited BaseRequest. Callers set fields through
 * the setters, then read one of the getters or call one of the builder methods. Each of these
 * overwrites params (and path or body where used) and returns this same object. Construction reads
 * the stored external id and, in webhook auth mode, adds a bearer Authorization header when a
 * token is stored. Every variant ends its query with the externalId and platform pair.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxStatus
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InboxPushRequest(context: Context?) : BaseRequest(context) {

    private var page:Int? = null
    private var pageSize:Int? = null
    private var dateFrom:String? = null
    private var dateTo: String? = null
    private var status:String? = null
    /**
     * Defaults to 0, so the path segment becomes "0" when setSendingId is never called.
     */
    private var sendingId:Int = 0
    private var initialStatus:String? = null
    private var sendingIds:ArrayList<Int>? = null
    private var allStatus:Array<InboxStatus>? = null

    private var externalId: String? = CorePreferenceUtils.getExternalId(context)
    private var sendingIdTag = "{sendingId}"

    init {
        this.context = context
        val externalIdTmp = CorePreferenceUtils.getExternalId(context)
        if (externalIdTmp != null) this.externalId = externalIdTmp
        val auth = CorePreferenceUtils.getInboxAuthMode(context)
        if (auth == InboxAuthMode.WEBHOOK.mode) {
            val bearer: String? = CorePreferenceUtils.getAuthToken(context)
            bearer?.let { headers.put("Authorization", "Bearer $bearer") }
        }
    }

    /**
     * With the Android JSON classes, putting a null status removes the key, so status is left out
     * when unset. initialStatus and sendingIds are added only when set. A JSONException is printed
     * and the partly built object is still returned.
     */
    private fun createBodyJson(): JSONObject {
        val returnValue = JSONObject()
        val ids = JSONArray()
        try {
            returnValue.put("status", this.status)
            this.initialStatus?.let { returnValue.put("initialStatus", this.initialStatus)  }
            sendingIds?.let {
                val size = sendingIds!!.size
                for ( i in 0 until size) ids.put(sendingIds!![i])
                returnValue.put("sendingIds", ids)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return returnValue
    }

    @Throws(JSONException::class)
    private fun createBodyStatusJson(): JSONObject {
        return JSONObject()
                .put("status", status)
    }

    /**
     * Each set filter adds a "name=value&" pair in a fixed order, and the externalId pair closes
     * the string. With page 2, pageSize 10, externalId "u1" and Harmony off, it yields
     * "page=2&pageSize=10&externalId=u1&platform=android". Date values are appended as given,
     * without encoding.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun createQueryString(): String {
        var queryString = ""

        this.page?.let {
            queryString = "page=${this.page}&"
        }
        this.pageSize?.let {
            queryString += "pageSize=" + pageSize + "&"
        }
        this.dateFrom?.let {
            queryString += "dateFrom=" + dateFrom + "&"
        }
        this.dateTo?.let {
            queryString += "dateTo=" + dateTo + "&"
        }
        // Statuses are joined by commas from their string forms, then lower-cased and URL-encoded,
        // so the commas are sent as %2C.
        this.allStatus?.let {
            var tmpStatusList = ""
            for (i in allStatus!!.indices) {
                tmpStatusList += allStatus!![i]
                if (i != allStatus!!.size - 1) tmpStatusList +=","
            }
            queryString += "status=" + URLEncoder.encode(
                    tmpStatusList.toLowerCase(), "utf-8") + "&"
        }
        return queryString + createQueryStringExternalId()
    }

    private fun createQueryStringExternalId() : String {
        var returnValue = "externalId=${externalId}&"
        // The platform value comes from the stored Harmony flag read at call time, not at
        // construction.
        val platformHarmony = CorePreferenceUtils.getHarmonyEnabled(context)
        returnValue += "platform=${if (platformHarmony) {"harmony"} else {"android"}}"
        return returnValue
    }

    @get:Throws(UnsupportedEncodingException::class)
    val inboxPushRequest: BaseRequest
        get() {
        this.params = createQueryString()
        return this
    }

    /**
     * Fills the {sendingId} path entry that InboxClient's endpoint template refers to, and sends
     * only the externalId and platform query.
     */
    val inboxPushRequestWithSendingId: BaseRequest
        get() {
        this.path[sendingIdTag] = sendingId.toString()
        this.params = createQueryStringExternalId()
        return this
    }

    fun putInboxPushRequest(): BaseRequest {
        this.params = createQueryStringExternalId()
        this.body = createBodyJson()
        return this
    }

    @Throws(JSONException::class)
    fun putInboxPushRequestWithSendingId(): BaseRequest {
        this.path[sendingIdTag] = sendingId.toString()
        this.params = createQueryStringExternalId()
        this.body = createBodyStatusJson()
        return this
    }

    fun setAllStatus(allStatus: Array<InboxStatus>) {
        this.allStatus = allStatus
    }

    fun setDateFrom(dateFrom: String) {
        this.dateFrom = dateFrom
    }

    fun setDateTo(dateTo: String) {
        this.dateTo = dateTo
    }

    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }

    fun setInitialStatus(status: String) {
        this.initialStatus = status
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setSendingId(sendingId: Int) {
        this.sendingId = sendingId
    }

    fun setSendingIds(sendingIds: ArrayList<Int>) {
        this.sendingIds = sendingIds
    }

    fun setStatus(status: String) {
        this.status = status
    }
}
