/*
 * Tracks paging through a topic list: it keeps the current page, derives the page count from the
 * total and the stored list limit, and asks InAppClient for the next page. Results and errors
 * reach the caller only through callback, so it should be set before loadNextPage is called.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.api.InAppClient
import com.oblazo.android.inapp.api.request.InAppTopicRequest
import com.oblazo.android.inapp.callbacks.InAppTopicListFromConsoleCallback
import java.util.ArrayList

class InAppPageTopic(
    val topics: ArrayList<InAppTopic>?,
    private val context: Context,
    private var currentPage: Int = 0,
    private val total: Int
) {
    private var totalPages: Double
    private val pageSize = InAppPreferenceUtils.getInAppTopicsListLimit(context)
    var callback: InAppTopicListFromConsoleCallback? = null

    init {
        totalPages = total / pageSize.toDouble()
    }

    /**
     * Check if there are more pages to load.
     */
    fun hasNextPage(): Boolean {
        // With total 25 and a page size of 10, totalPages is 2.5, so pages 1 and 2 can follow page
        // 0 but page 3 cannot.
        return currentPage + 1 <= totalPages
    }

    /**
     * Load the next page of topics.
     */
    fun loadNextPage() {
        if (hasNextPage()) {
            // currentPage is advanced and reported before the request is sent, so it already names
            // the page being fetched.
            currentPage += 1
            callback?.setCurrentPage(currentPage)
            val topicRequest = InAppTopicRequest(this.context)
            topicRequest.page = currentPage
            InAppClient.getTopics(topicRequest, callback)
        } else {
            callback?.onError(
                InAppErrorModel(
                    InAppErrorCode.INAPP_TOPIC_LIST_NO_MORE_PAGES,
                    InAppErrorMessage.INAPP_TOPIC_NO_MORE_PAGES,
                    "No more pages available"
                )
            )
        }
    }

}
