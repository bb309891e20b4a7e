/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with a list stored in
 * preferences. Subscribe and unsubscribe requests are sent one topic at a time. Each completion
 * listener updates the stored list through saveTopic or deleteTopic and counts down a shared
 * counter. The last listener to finish reports either the stored list or the failed topics. The
 * stored form is one string built by topicsToString and read back by stringToTopics, so any direct
 * edit of the preference must keep the ", " separator.
 */
package com.oblazo.android.liveactivity.utils

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.liveactivity.callbacks.LATopicCallback
import com.oblazo.android.liveactivity.preferences.LAPreferencesUtils

class LATopicUtils {
    companion object {
        const val TAG = "LATopicUtils"

        /**
         * Subscribes each non-empty topic; the result is reported once the listeners for all
         * non-empty entries complete.
         */
        @JvmStatic
        fun subscribeToTopics(
            context: Context,
            topicIds: ArrayList<String>,
            callback: LATopicCallback?
        ) {
            // Counts the listeners still pending; the result is reported when the last one completes.
            var remaining = topicIds.count { it.isNotEmpty() }
            val topicsWithError = arrayListOf<String>()
            // When nothing is left after skipping empty entries, no request is made and the stored
            // list is reported at once; for example, ["", ""] gives remaining 0.
            if (remaining == 0) {
                callback?.onSuccess(stringToTopics(LAPreferencesUtils.getTopicsSubscribe(context)))
                return
            }
            for (topic in topicIds) {
                if (topic.isNotEmpty()) {
                    Log(TAG).d("topic to subscribe: $topic").writeLog()
                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener {
                            if (!it.isSuccessful) {
                                topicsWithError.add(topic)
                            } else {
                                // Only topics confirmed by Firebase are added to the stored list,
                                // so after a partial failure the successful ones stay saved.
                                saveTopic(context, topic)
                            }
                            // Example: for ["a", "", "b"] remaining starts at 2, and only the
                            // second listener to complete reaches zero, so each batch calls
                            // exactly one of onSuccess or onError.
                            remaining--
                            if (remaining == 0 && topicsWithError.isEmpty()) {
                                // The list passed to onSuccess is read back from preferences, so
                                // it also holds topics stored by earlier calls, not just this
                                // batch.
                                callback?.onSuccess(
                                    stringToTopics(
                                        LAPreferencesUtils.getTopicsSubscribe(
                                            context
                                        )
                                    )
                                )
                            }
                            // Errors gathered from all listeners are reported together here.
                            if (remaining == 0 && topicsWithError.isNotEmpty()) {
                                callback?.onError(
                                    ErrorCode.GENERAL_ERROR.errorId,
                                    ErrorMessage.TOPICS_NOT_SUBSCRIBE.errorMessage,
                                    "topics ${topicsToString(topicsWithError)} not subscribed"
                                )
                            }
                        }
                }
            }
        }

        @JvmStatic
        fun unsubscribeToTopics(
            context: Context,
            topicIds: ArrayList<String>,
            callback: LATopicCallback?
        ) {
            // Counts the listeners still pending; the result is reported when the last one completes.
            var remaining = topicIds.size
            val topicsWithError = arrayListOf<String>()
            // Unlike subscribeToTopics, empty entries are not skipped and each counts toward
            // remaining; with an empty list no listener is added and the callback is not called.
            for (topic in topicIds) {
                Log(TAG).d("topic to unsubscribe: $topic").writeLog()
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener {
                        if (!it.isSuccessful) {
                            topicsWithError.add(topic)
                        } else {
                            deleteTopic(context, topic)
                        }
                        remaining--
                        if (remaining == 0 && topicsWithError.isEmpty()) {
                            callback?.onSuccess(
                                stringToTopics(
                                    LAPreferencesUtils.getTopicsSubscribe(
                                        context
                                    )
                                )
                            )
                        }

                        if (remaining == 0 && topicsWithError.isNotEmpty()) {
                            callback?.onError(
                                ErrorCode.GENERAL_ERROR.errorId,
                                ErrorMessage.TOPICS_NOT_SUBSCRIBE.errorMessage,
                                "topics ${topicsToString(topicsWithError)} not unsubscribed"
                            )
                        }
                    }
            }
        }


        @JvmStatic
        fun topicList(context: Context, callback: LATopicCallback?) {
            try {
                // Reports the stored list without contacting Firebase; any exception while reading
                // or parsing goes to onError with its message.
                callback?.onSuccess(stringToTopics(LAPreferencesUtils.getTopicsSubscribe(context)))
            } catch (e: Exception) {
                callback?.onError(
                    ErrorCode.GENERAL_ERROR.errorId,
                    ErrorMessage.GENERAL_ERROR.errorMessage,
                    e.message
                )
            }
        }

        @JvmStatic
        fun saveTopic(context: Context, topicId: String) {
            // Rewrites the whole string on each change; the contains check keeps each topic stored
            // at most once.
            val topicList = stringToTopics(LAPreferencesUtils.getTopicsSubscribe(context))
            if (!topicList.contains(topicId)) {
                topicList.add(topicId)
                LAPreferencesUtils.setTopicsSubscribe(context, topicsToString(topicList))
            }
        }

        @JvmStatic
        fun deleteTopic(context: Context, topicId: String) {
            val topicList = stringToTopics(LAPreferencesUtils.getTopicsSubscribe(context))
            if (topicList.contains(topicId)) {
                // remove drops only the first match, which is the only one when the list was built
                // by saveTopic.
                topicList.remove(topicId)
                LAPreferencesUtils.setTopicsSubscribe(context, topicsToString(topicList))
            }
        }

        // Topics are stored as a single ", "-separated string; empty entries are skipped
        @JvmStatic
        fun stringToTopics(topics: String?): ArrayList<String> {
            val topicsArray = topics?.split(", ")

            // A null input returns an empty list here; an empty string splits into one empty
            // entry, which the loop drops.
            if (topicsArray.isNullOrEmpty()) {
                return arrayListOf()
            } else {
                val returnTopics = arrayListOf<String>()
                // Example: "a, b, " splits into ["a", "b", ""], and the trailing empty entry left
                // by topicsToString is skipped, giving ["a", "b"].
                for (topic in topicsArray) {
                    if (topic.isNotEmpty()) {
                        returnTopics.add(topic)
                    }
                }
                return ArrayList(returnTopics)
            }
        }

        @JvmStatic
        fun topicsToString(topics: ArrayList<String>): String {
            var topicsString = ""

            for (topic in topics) {
                // Every topic, including the last, is followed by ", ", so ["a", "b"] becomes "a,
                // b, " and an empty list becomes an empty string.
                topicsString = "$topicsString$topic, "
            }

            return topicsString
        }
    }
}
