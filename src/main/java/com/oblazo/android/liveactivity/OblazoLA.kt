package com.oblazo.android.liveactivity

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.liveactivity.api.LAAPIClient
import com.oblazo.android.liveactivity.api.requests.LARequest
import com.oblazo.android.liveactivity.callbacks.LACallback
import com.oblazo.android.liveactivity.callbacks.LADeviceCallback
import com.oblazo.android.liveactivity.callbacks.LATopicCallback
import com.oblazo.android.liveactivity.utils.LATopicUtils
import com.oblazo.android.liveactivity.utils.LAUtils

/**
 * Handlers class for the different actions allowed by the components.
 *
 */
class OblazoLA {
    companion object {
        /**
         * Operation to get the list of live activities for app.
         *
         * @param context - Activity context where the method is called.
         * @param callback - operation that receives the callback information.
         */
        @JvmStatic
        fun getListLiveActivities(context: Context, callback: LACallback?) {
            // Must run before the request is built so that a device id is stored first. In this
            // class, only this operation calls it.
            init(context)
            val request = LARequest(context)
            LAAPIClient().getListOfLiveActivitiesWithRequest(request, callback)
        }

        /**
         * Operation to participate in a topic. This will allow you to be part of a group and receive messages sent to the group.
         *
         * @param context - Activity context where the method is called.
         * @param topicIds - Array of topicIds to join.
         * @param callback- operation that receives the callback information.
         */
        @JvmStatic
        fun subscribeToTopic(
            context: Context,
            topicIds: ArrayList<String>,
            callback: LATopicCallback?
        ) {
            // Topic operations go straight to LATopicUtils and do not call init first.
            LATopicUtils.subscribeToTopics(context, topicIds, callback)
        }

        /**
         * Operation to unsubscribe a topic. This will remove the device from a group.
         *
         * @param context - Activity context where the method is called.
         * @param topicIds - Array of topicIds to unsubscribe.
         * @param callback - operation that receives the callback information.
         */
        @JvmStatic
        fun unsubscribeToTopic(
            context: Context,
            topicIds: ArrayList<String>,
            callback: LATopicCallback?
        ) {
            LATopicUtils.unsubscribeToTopics(context, topicIds, callback)
        }

        /**
         * Operation to get the list of topics.
         *
         * @param context - Activity context where the method is called.
         * @param callback - operation that receives the callback information.
         */
        @JvmStatic
        fun topicList(context: Context, callback: LATopicCallback?) {
            LATopicUtils.topicList(context, callback)
        }

        /**
         * Operation associated to a user to identify him by a unique key.
         *
         * @param context - Activity context where the method is called.
         * @param externalCode - External user identifier.
         * @param callback - operation that receives the callback information.
         */
        @JvmStatic
        fun login(context: Context, externalCode: String, callback: LADeviceCallback?) {
            // Login and logout share the setExternalCode path, and only the code value tells them
            // apart.
            LAUtils.setExternalCode(context, externalCode, callback)
        }

        /**
         * Operation to logout a device.
         *
         * This will eliminate the subscriptions and delete the associated information.
         *
         * @param context - Activity context where the method is called.
         * @param callback - operation that receives the callback information.
         */
        @JvmStatic
        fun logOut(context: Context, callback: LADeviceCallback?) {
            // A null external code is what marks this call as a logout on the shared
            // setExternalCode path.
            LAUtils.setExternalCode(context, null, callback)
        }

        /**
         * Writes only when no id is stored, so an existing id is never replaced and repeated calls
         * keep the first generated value.
         */
        private fun init(context: Context) {
            //If LADeviceId is not set, we will set it to initiate the functions.
            if (CorePreferenceUtils.getLADeviceId(context) == null) {
                CorePreferenceUtils.setLADeviceId(context, LAUtils.generateId())
            }
        }
    }
}
