package com.oblazo.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.models.ExecutorType
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.customer.CustomerOblazo
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.models.Customer
import com.oblazo.android.customer.callbacks.CustomerFieldCallback
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback
import com.oblazo.android.inapp.callbacks.InAppTopicListFromConsoleCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxStatus
import com.oblazo.android.liveactivity.OblazoLA
import com.oblazo.android.liveactivity.callbacks.LACallback
import com.oblazo.android.liveactivity.callbacks.LATopicCallback
import com.oblazo.android.liveactivity.utils.LATopicUtils
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.OblazoPush
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.EventCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Topic

import java.io.UnsupportedEncodingException
import java.util.ArrayList

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class is the main class to interact with the SDK.
 * From here you can initialize the SDK, get inbox messages...
 *
 */
class Oblazo {
    companion object {
        /**
         * Log tag used when this facade writes the merged in-app topic lists.
         */
        internal const val TAG = "[IND]oblazo"

        ///////////////////////////////////////////////////////////////////////////
        // INIT PUSH
        ///////////////////////////////////////////////////////////////////////////

        /**
         * Method to initialize the SDK with the default configuration values
         * @param context of the app
         * @param appKey of the app in Oblazo
         * @param senderId of the push notification
         */
        @JvmStatic
        @JvmName("init")
        @JvmOverloads
        fun init(context: Context, appKey: String?, senderId: String?, back: InitCallBack? = null) =
            OblazoPush.init(context, appKey, senderId, back)

        /**
         * Method to initialize the SDK using a custom configuration
         * @param context of the app
         * @param configuration to initialize the SDK
         */
        @JvmStatic
        @JvmName("init")
        fun init(context: Context, configuration: Configuration) =
            OblazoPush.init(context, configuration)

        /**
         * Method to initialize the SDK using a custom configuration
         * @param context of the app
         * @param configuration to initialize the SDK
         * @param back of the initialization
         */
        @JvmStatic
        @JvmName("init")
        fun init(context: Context, configuration: Configuration, back: InitCallBack?) =
            OblazoPush.init(context, configuration, back)

        /**
         * Method to get the Device
         * If the request fails, the device is requested from the in-app module
         * @param context of the app
         * @param callback of the device request
         */
        @JvmStatic
        @JvmName("deviceGet")
        fun deviceGet(context: Context, callback: DeviceCallback?) =
            OblazoPush.deviceGet(context, object : DeviceCallback(context) {
                // A device from the push module is returned as is, and the in-app module is not
                // queried.
                override fun onSuccess(device: Device) {
                    callback?.onSuccess(device)
                }

                // The push error model is discarded here. The caller sees only the outcome of the
                // in-app lookup, so a push failure followed by an in-app success still reaches
                // onSuccess.
                override fun onFail(model: ErrorModel?) {
                    // The in-app request runs even when callback is null. DeviceGetOnFailCallback
                    // converts its result into the push Device and ErrorModel types.
                    InAppOblazo.deviceGet(context, DeviceGetOnFailCallback(context, callback))
                }
            })

    ///////////////////////////////////////////////////////////////////////////
    // USERS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to set the user id of the client authenticated with the app
     * @param context of the app
     * @param externalCode to link the client with the user
     * @param callback of the register request
     */
    @JvmStatic
    @Deprecated("use {@link Oblazo#logIn} and {@link Oblazo#logOut}\n" +
            "      ", ReplaceWith("logIn(context, externalCode, callback)"))
    @JvmName("setExternalCode")
    fun setExternalCode(context: Context, externalCode: String?, callback: DeviceCallback?) =
        logIn(context, externalCode, callback)

    /**
     * Assign an external code to a device, if the user is logged the device is linked to the user
     * @param context of the app
     * @param externalCode to identify the user in the app
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("logIn")
    fun logIn(context: Context, externalCode: String?, callback: DeviceCallback?) =
        OblazoPush.logIn(context, externalCode, callback)

    /**
     * Un assign the external code from the device and unlink the user from the device
     * @param context of the app
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("logOut")
    fun logOut(context: Context, callback: DeviceCallback?) =
        OblazoPush.logOut(context, callback)

    ///////////////////////////////////////////////////////////////////////////
    // DEVICE
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to disable the Device
     * @param context of the app
     */
    @JvmStatic
    @JvmName("deviceDisable")
    fun deviceDisable(context: Context, callback: DeviceCallback?) =
        OblazoPush.deviceDisable(context, callback)

    /**
     * Method to enable the Device
     * @param context of the app
     * @param callback of the device request
     */
    @JvmStatic
    @JvmName("deviceEnable")
    fun deviceEnable(context: Context, callback: DeviceCallback?) =
        OblazoPush.deviceEnable(context, callback)

    ///////////////////////////////////////////////////////////////////////////
    // TOPICS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the topic list of the user
     * @param context of the app
     * @param callback of the topic request
     */
    @JvmStatic
    @JvmName("topicsList")
    fun topicsList(context: Context, callback: TopicsCallback?) =
        OblazoPush.topicsList(context, object : TopicsCallback(context) {
            // The caller is not notified yet. The in-app list is always fetched next, so callback
            // fires once, after both modules have answered.
            override fun onSuccess(topics: Array<Topic>) {
                inAppTopicsList(context, topics, callback)
            }

            // A push failure is not final. Passing null topics lets the in-app step decide between
            // success with in-app topics only and failure.
            override fun onFail(model: ErrorModel?) {
                inAppTopicsList(context, null, callback)
            }
        })

    /**
     * Combines push topics (may be null when push failed) with the in-app topic list into one
     * array for callback. Push topics come first, then in-app topics.
     */
    internal fun inAppTopicsList(context: Context, topics: Array<Topic>?, callback: TopicsCallback?) {
        InAppOblazo.topicsList(context, object : InAppTopicListCallback(context) {
            override fun onSuccess(listTopic: ArrayList<InAppTopic>?) {
                // Each InAppTopic is copied field by field into a push Topic, keeping its own
                // channel. A null in-app list becomes empty, so only the push topics are returned.
                val topicList = listTopic?.map {
                    Topic(it.code, it.name, it.visible, it.subscribed, it.parentCode, it.channel)
                } ?: emptyList()
                // Example: push gives [a, b] and in-app gives [c], so callback receives [a, b, c].
                // If push failed, it receives [c]. If both lists are empty, callback still
                // succeeds with an empty array.
                callback?.onSuccess(topics?.plus(topicList) ?: topicList.toTypedArray())
            }

            override fun onError(inAppErrorModel: InAppErrorModel) {
                super.onError(inAppErrorModel)
            }

            // Push topics, when present, win over the in-app failure, and the in-app error is
            // dropped. The failure is reported only when neither module produced a list.
            override fun onFail(model: ErrorModel?) {
                if (topics != null) callback?.onSuccess(topics)
                else callback?.onFail(model)
            }
        })
    }

    /**
     * Method to subscribe the device to topics
     * @param context of the app
     * @param topicCodes we want to subscribe the user
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("topicsSubscribe")
    fun topicsSubscribe(context: Context, topicCodes: Array<String>?, callback: TopicsCallback?) =
        OblazoPush.topicsSubscribe(
            context, topicCodes, object : TopicsCallback(context) {
                // The in-app subscription runs after the push one, whatever its result. pushTopics
                // carries the push result into the final merge.
                override fun onSuccess(topics: Array<Topic>) {
                    inAppTopicsSubscribe(context, topicCodes, topics, callback)
                }

                // A push failure does not stop the in-app subscription. Null marks that only
                // in-app topics can be returned.
                override fun onFail(model: ErrorModel?) {
                    inAppTopicsSubscribe(context, topicCodes, null, callback)
                }
            }
        )

    /**
     * Subscribes the same codes in the in-app module, then reports one combined result. Push
     * topics come first and in-app topics are appended.
     */
    internal fun inAppTopicsSubscribe(context: Context, topicCodes: Array<String>?, pushTopics: Array<Topic>?, callback: TopicsCallback?) {
        InAppOblazo.topicsSubscribe(
            context, topicCodes,
            object : InAppTopicCallback() {
                override fun onSuccess(topicCodes: String) {
                }

                // The in-app response holds only codes here. Each becomes a Topic whose name
                // equals its code, marked visible and subscribed, with an empty parentCode and the
                // INAPP channel.
                override fun onSuccess(listTopic: ArrayList<InAppTopic>) {
                    val channelInTopics: MutableList<Topic> = mutableListOf()

                    (0 until listTopic.size).forEach { index ->
                        val code = listTopic[index].code
                        channelInTopics.add(Topic(code, code, true, true, "", Channel.INAPP))
                    }


                    // This list is built from the requested codes only for the debug log below. It
                    // is not part of the result passed to callback.
                    val channelInInputTopics: MutableList<Topic> = mutableListOf()
                    // JSONArray is built from the caller's String array so each requested code can
                    // be read back with getString.
                    val jsonArray = JSONArray(topicCodes)

                    (0 until jsonArray.length()).forEach { i ->
                        val code = jsonArray.getString(i)
                        channelInInputTopics.add(Topic(code, code, true, true, "", Channel.INAPP))
                    }
                    val log = Log(TAG)
                    // toString(4) pretty-prints with a four-space indent. It only affects the log
                    // output.
                    log.d("\"topics inApp topicsSubscribe\": ${Topic.jsonArrayFromTopicArray(channelInInputTopics.toTypedArray()).toString(4)}")
                        .writeLog()
                    log.d("\"topics inApp\": ${Topic.jsonArrayFromTopicArray(channelInTopics.toTypedArray()).toString(4)}")
                        .writeLog()
                    // Example: push returns [a] and in-app returns [b], so callback gets [a,
                    // b(INAPP)]. Without push topics it gets [b(INAPP)] alone.
                    callback?.onSuccess(pushTopics?.plus(channelInTopics) ?: channelInTopics.toTypedArray())
                }

                override fun onError(inAppErrorModel: InAppErrorModel) {
                    // The in-app error is logged as a warning whether or not push topics exist,
                    // because the branch below may hide it from callback.
                    Log(TAG, context).w(inAppErrorModel.errorMessage.errorMessage).writeLog()
                    // If the push step succeeded, the call is still reported as a success with the
                    // push topics only. Otherwise the in-app error code and message are turned
                    // into an ErrorModel for onFail.
                    if (pushTopics != null) callback?.onSuccess(pushTopics)
                    else callback?.onFail(
                        ErrorUtils.getErrorModel(
                            inAppErrorModel.errorCode.errorId,
                            inAppErrorModel.errorMessage.errorMessage
                        )
                    )
                }
            })
    }

    /**
     * Method to unsubscribe the device from a topics
     * @param context of the app
     * @param topicCodes we want to unsubscribe the user
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("topicsUnsubscribe")
    fun topicsUnsubscribe(context: Context, topicCodes: Array<String>?, callback: TopicsCallback?) =
        OblazoPush.topicsUnsubscribe(
            context, topicCodes, object : TopicsCallback(context) {
                // The in-app unsubscribe runs after the push one. The push result is handed on for
                // the final merge.
                override fun onSuccess(topics: Array<Topic>) {
                    inAppTopicsUnsubscribe(context, topicCodes, topics, callback)
                }

                // A push failure still lets the in-app unsubscribe run. Null means the result can
                // only hold in-app topics.
                override fun onFail(model: ErrorModel?) {
                    inAppTopicsUnsubscribe(context, topicCodes, null, callback)
                }
            }
        )

    /**
     * Mirrors inAppTopicsSubscribe for unsubscription: the same topic construction, debug logging,
     * merge order and error fallback.
     */
    internal fun inAppTopicsUnsubscribe(context: Context, topicCodes: Array<String>?, pushTopics: Array<Topic>?, callback: TopicsCallback?) {
        InAppOblazo.topicsUnsubscribe(
            context, topicCodes,
            object : InAppTopicCallback() {
                override fun onSuccess(topicCodes: String) {
                }

                // Topics are built from the codes the in-app module returns, and the result is
                // merged after any push topics.
                override fun onSuccess(listTopic: ArrayList<InAppTopic>) {
                    val channelInTopics: MutableList<Topic> = mutableListOf()

                    (0 until listTopic.size).forEach { index ->
                        val code = listTopic[index].code
                        channelInTopics.add(Topic(code, code, true, true, "", Channel.INAPP))
                    }


                    // Built only for the debug log of requested codes. It is not included in the
                    // callback result.
                    val channelInInputTopics: MutableList<Topic> = mutableListOf()
                    val jsonArray = JSONArray(topicCodes)

                    (0 until jsonArray.length()).forEach { i ->
                        val code = jsonArray.getString(i)
                        channelInInputTopics.add(Topic(code, code, true, true, "", Channel.INAPP))
                    }
                    val log = Log(TAG)
                    log.d("\"topics inApp topicsUnsubscribe\": ${Topic.jsonArrayFromTopicArray(channelInInputTopics.toTypedArray()).toString(4)}")
                        .writeLog()
                    log.d("\"topics inApp\": ${Topic.jsonArrayFromTopicArray(channelInTopics.toTypedArray()).toString(4)}")
                        .writeLog()
                    // Push topics first, then in-app ones. If push failed, only the in-app topics
                    // are returned.
                    callback?.onSuccess(pushTopics?.plus(channelInTopics) ?: channelInTopics.toTypedArray())
                }

                // Logged before the fallback, because a push success below reports onSuccess and
                // hides this error from the caller.
                override fun onError(inAppErrorModel: InAppErrorModel) {
                    Log(TAG, context).w(inAppErrorModel.errorMessage.errorMessage).writeLog()
                    if (pushTopics != null) callback?.onSuccess(pushTopics)
                    else callback?.onFail(
                        ErrorUtils.getErrorModel(
                            inAppErrorModel.errorCode.errorId,
                            inAppErrorModel.errorMessage.errorMessage
                        )
                    )
                }
            })
    }

    ///////////////////////////////////////////////////////////////////////////
    // TOPICS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to subscribe a device to topics
     * @param context of the app
     * @param topics we want to subscribe the device
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("topicsSubscribe")
    fun topicsSubscribe(context: Context, topics: Array<Topic>?, callback: TopicsCallback?) {
        // With null topics no request is made and callback is never invoked. Entries that yield no
        // code are dropped before delegating to the String-array overload.
        if (topics != null) {
            topicsSubscribe(context, topics.mapNotNull { it?.code }.toTypedArray(), callback)
        }
    }

    /**
     * Method to unsubscribe a device from topics
     * @param context of the app
     * @param topics we want to unsubscribe the device
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("topicsUnsubscribe")
    fun topicsUnsubscribe(context: Context, topics: Array<Topic>?, callback: TopicsCallback?) {
        // Same rule as topicsSubscribe: null topics means no request and no callback. Entries
        // without a code are skipped.
        if (topics != null) {
            topicsUnsubscribe(context, topics.mapNotNull { it?.code }.toTypedArray(), callback)
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // CUSTOMER
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the customer
     * @param context of the app
     * @param callback of the get request
     */
    @JvmStatic
    @JvmName("getCustomer")
    fun getCustomer(context: Context, callback: CustomerCallback?) =
        CustomerOblazo.getCustomer(context, callback = callback)

    /**
     * Method to get the customer information of the device by the fields
     * @param context of the app
     * @param fieldNames of the customer to get the information
     * @param callback of the request
     */
    @JvmStatic
    @JvmName("getCustomerInformation")
    fun getCustomerInformation(
        context: Context,
        fieldNames: ArrayList<String>,
        callback: CustomerFieldCallback?
    ) = CustomerOblazo.getCustomerInformation(context, fieldNames, callback = callback)

    /**
     * Method to update a json with customer information
     * @param context of the app
     * @param fields of the customer information to update
     * @param callback of the update request
     */
    @JvmStatic
    @JvmName("assignOrUpdateValueToCustomerFields")
    fun assignOrUpdateValueToCustomerFields(
        context: Context,
        fields: JSONObject,
        callback: CustomerCallback?
    ) = CustomerOblazo.updateValueToCustomerFields(context, fields, callback = callback)

    /**
     * Method to delete the fields of the customer with the values
     * @param context of the app
     * @param fieldNames of the customer to delete
     * @param callback of the delete request
     */
    @JvmStatic
    @JvmName("deleteValuesFromCustomerFields")
    fun deleteValuesFromCustomerFields(
        context: Context,
        fieldNames: ArrayList<String>,
        callback: CustomerCallback?
    ) = CustomerOblazo.deleteValuesFromCustomerFields(context, fieldNames, callback = callback)

    ///////////////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to register a custom event without data
     * @param context of the app
     * @param eventCode that identify the event
     * @param callback of the event request
     */
    @JvmStatic
    @JvmName("sendCustomEvent")
    fun sendCustomEvent(context: Context, eventCode: String?, callback: EventCallback?) =
        sendCustomEvent(context, eventCode, null, callback)

    /**
     * Method to register a custom event with data
     * @param context of the app
     * @param eventCode that identify the event
     * @param customData to register with the event
     * @param callback of the event request
     */
    @JvmStatic
    @JvmName("sendCustomEvent")
    fun sendCustomEvent(
        context: Context,
        eventCode: String?,
        customData: JSONObject?,
        callback: EventCallback?
    ) = OblazoPush.sendCustomEvent(context, eventCode, customData, callback)

    /**
     * Method to register a customer custom event
     * @param context of the app
     * @param eventCode represents the code of the event type
     * @param customData that will be related to the event
     * @param callback notification callback to receive if there was an success or error
     */
    @JvmStatic
    @JvmName("sendCustomerCustomEvent")
    fun sendCustomerCustomEvent(context: Context, eventCode: String, customData: JSONObject, callback: CustomerCallback?) =
        CustomerOblazo.sendCustomEvent(context, eventCode, customData, callback)

    ///////////////////////////////////////////////////////////////////////////
    // LIVE ACTIVITY TOPIC
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the live activities list of topic
     * @param context of the app
     * @param callback notification callback to receive if there was an success or error
     */
    @JvmStatic
    @JvmName("liveActivitiesTopicList")
    fun liveActivitiesTopicList(context: Context, callback: LATopicCallback?) =
        LATopicUtils.topicList(context, callback)


    /**
     * Method to subscribe the live activities to topic
     * @param context of the app
     * @param topicIds list of topic ids to subscribe
     * @param callback notification callback to receive if there was an success or error
     */
    @JvmStatic
    @JvmName("liveActivitiesSubscribeToTopic")
    fun liveActivitiesSubscribeToTopic(
        context: Context,
        topicIds: ArrayList<String>,
        callback: LATopicCallback?
    ) = LATopicUtils.subscribeToTopics(context, topicIds, callback)

    /**
     * Method to unsubscribe the live activities to topic
     * @param context of the app
     * @param topicIds list of topic ids to unsubscribe
     * @param callback notification callback to receive if there was an success or error
     */
    @JvmStatic
    @JvmName("liveActivitiesUnsubscribeToTopic")
    fun liveActivitiesUnsubscribeToTopic(
        context: Context,
        topicIds: ArrayList<String>,
        callback: LATopicCallback?
    ) = LATopicUtils.unsubscribeToTopics(context, topicIds, callback)


    ///////////////////////////////////////////////////////////////////////////
    // LIVE ACTIVITIES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the live activities list
     * @param context of the app
     * @param callback notification callback to receive if there was an success or error
     */
    @JvmStatic
    @JvmName("getListLiveActivities")
    fun getListLiveActivities(context: Context, callback: LACallback) =
        OblazoLA.getListLiveActivities(context, callback)

    ///////////////////////////////////////////////////////////////////////////
    // INBOX
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to get the messages related with the device
     * @param context of the app
     * @param callback of the get request
     */
    @JvmStatic
    @JvmName("getInbox")
    fun getInbox(context: Context, callback: InboxCallback?) =
        Inbox.getInbox(context, callback = callback)

    /**
     * Method to get the messages of the device with custom params
     * @param context of the app
     * @param page of the request
     * @param pageSize of the request
     * @param dateStart of the filter
     * @param dateEnd of the filter
     * @param formattedStatusList of the messages
     * @param callback of the get request
     */
    @JvmStatic
    @JvmName("getInbox")
    fun getInbox(
        context: Context,
        page: Int?,
        pageSize: Int?,
        dateStart: String?,
        dateEnd: String?,
        formattedStatusList: Array<InboxStatus>?,
        callback: InboxCallback?
    ) = Inbox.getInbox(
        context,
        page = page,
        pageSize = pageSize,
        dateFrom = dateStart,
        dateTo = dateEnd,
        statusList = formattedStatusList,
        callback = callback
    )

    /**
     * Method to get the count of messages without read
     * @param context of the app
     * @param callback of the get request
     */
    @JvmStatic
    @JvmName("getMessagesCount")
    fun getMessagesCount(context: Context, callback: InboxCountersCallback?) =
        Inbox.getMessagesCount(context, callback = callback)

    ///////////////////////////////////////////////////////////////////////////
    // LINK
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Log in with the external id and link the customer with the channel
     * @param context of the app
     * @param externalId that will be linked with the user
     * @param channel to be linked with the user
     * @param callback of the link request
     */
    @JvmStatic
    @JvmName("link")
    fun link(context: Context, externalId: String, channel: Channel, callback: CustomerCallback?) {
        // The customer link happens only after logIn succeeds, so the external id is assigned to
        // the device before the channel is linked.
        logIn(context, externalId, object : DeviceCallback(context) {
            override fun onSuccess(device: Device) {
                CustomerOblazo.link(context, channel, callback)
            }

            // A logIn failure is reported through CustomerCallback.onError with the push error
            // model, and no link request is sent.
            override fun onFail(model: ErrorModel?) {
                callback?.onError(model)
            }
        })
    }

    /**
     * Unlink a customer in a client that has linked the user
     * @param context of the app
     * @param channel to unlink with the user
     * @param callback of the unlink request
     */
    @JvmStatic
    @JvmName("unlink")
    fun unlink(context: Context, channel: Channel, callback: CustomerCallback?) {
        // The channel is unlinked first, while the external id that names the customer is still
        // stored. The device is logged out only if the unlink succeeds.
        CustomerOblazo.unlink(context, channel, object : CustomerCallback(context) {
            override fun onSuccess(customer: Customer) {
                logOut(context, object : DeviceCallback(context) {
                    override fun onSuccess(device: Device) {
                        callback?.onSuccess(customer)
                    }

                    // A logOut failure goes to onError with the push error model.
                    override fun onFail(model: ErrorModel?) {
                        callback?.onError(model)
                    }
                })
            }

            override fun onError(model: ErrorModel?) {
                callback?.onError(model)
            }
        })
    }

    /**
     * Method to set default activity the SDK that will open in the clicks
     * @param context of the app
     * @param activityName we want to the default activity
     */
    @JvmStatic
    @JvmName("setDefaultActivity")
    fun setDefaultActivity(context: Context, activityName: String?) =
        CorePreferenceUtils.setDefaultActivity(context, activityName)

    /**
     * Method to set default activity the SDK that will open in the clicks
     * @param context of the app
     * @param activity we want to the default activity
     */
    @JvmStatic
    @JvmName("setDefaultActivity")
    fun setDefaultActivity(context: Context, activity: Activity) =
        CorePreferenceUtils.setDefaultActivity(context, activity.javaClass.name)

    /**
     * Method to set default executor type used by broadcasts
     * @param context of the app
     * @param type we want to set
     */
    @JvmStatic
    @JvmName("setExecutorType")
    fun setExecutorType(context: Context, type: ExecutorType?) =
        CorePreferenceUtils.setExecutorType(context, type)

    /**
     * This method is used to know the [Allow] or [Reject] in case the notification permission is requested
     * @param context of the app
     * @param requestCode of the notification permission
     * @param permissions requested
     * @param grantResults of the permission
     */
    @JvmStatic
    @JvmName("onRequestPermissionsResult")
    fun onRequestPermissionsResult(context: Context?, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the permission result unchanged. context may be null on this path.
        OblazoPush.onRequestPermissionsResult(context, requestCode, permissions, grantResults)
    }

    ///////////////////////////////////////////////////////////////////////////
    // INAPP
    ///////////////////////////////////////////////////////////////////////////

    @JvmStatic
    @JvmName("inAppGet")
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    fun inAppGet(context: Context, inAppCode: String, callback: InAppCallback) =
        InAppOblazo.inAppGet(context, inAppCode, callback)

    /**
     * Pass-through to InAppOblazo with a caller-supplied configuration and in-app code.
     * callback may be null.
     */
    @JvmStatic
    @JvmName("showCustomInApp")
    fun showCustomInApp(
        context: Context,
        configuration: InAppConfiguration,
        inAppCode: String,
        callback: InAppCallback?
    ) = InAppOblazo.showCustomInApp(context, configuration, inAppCode, callback)

    /**
     * page is passed through unchanged, and no range check is done here.
     */
    @JvmStatic
    @JvmName("inAppTopicsListFromConsole")
    fun inAppTopicsListFromConsole(
        context: Context,
        inAppConfiguration: InAppConfiguration?,
        page: Int,
        callback: InAppTopicListFromConsoleCallback
    ) = InAppOblazo.topicsListFromConsole(context, inAppConfiguration, page, callback)


    /**
     * Touches only the in-app module. Push topic subscriptions are not changed by this call.
     */
    @JvmStatic
    @JvmName("inAppTopicUnsubscribeAll")
    fun inAppTopicUnsubscribeAll(context: Context, callback: InAppTopicCallback?) =
        InAppOblazo.topicsUnsubscribeAll(context, callback)

    /**
     * Shows one in-app by code inside the given WebView.
     */
    @JvmStatic
    @JvmName("showInApp")
    fun showInApp(context: Context, inAppCode: String, webView: WebView, callback: ShowInAppCallback?) =
        InAppOblazo.showInApp(context, inAppCode, webView, callback)

    /**
     * Unlike the overload above, context is nullable here and is forwarded as is.
     */
    @JvmStatic
    @JvmName("showInApp")
    fun showInApp(
        context: Context?,
        configuration: InAppConfiguration,
        inAppCode: String,
        webView: WebView,
        callback: ShowInAppCallback?
    ) = InAppOblazo.showInApp(context, configuration, inAppCode, webView, callback)

    /**
     * tags and views are forwarded as given. No size or emptiness check is made here.
     */
    @JvmStatic
    @JvmName("showMultipleInApp")
    fun showMultipleInApp(
        context: Context,
        tags: ArrayList<String>,
        views: ArrayList<WebView>,
        callback: ShowInAppCallback?
    ) = InAppOblazo.showMultipleInApp(context, tags, views, callback)

    /**
     * Same as the overload above but with an explicit configuration. Lists are forwarded
     * unchecked.
     */
    @JvmStatic
    @JvmName("showMultipleInApp")
    fun showMultipleInApp(
        context: Context,
        configuration: InAppConfiguration,
        tags: ArrayList<String>,
        views: ArrayList<WebView>,
        callback: ShowInAppCallback?
    ) = InAppOblazo.showMultipleInApp(context, configuration, tags, views, callback)

    /**
     * Argument order matches InAppOblazo.showPopUp: view first, then context.
     */
    @JvmStatic
    @JvmName("showPopUp")
    fun showPopUp(
        view: View,
        context: Context,
        inAppId: String,
        callback: ShowInAppCallback?
    ) = InAppOblazo.showPopUp(view, context, inAppId, callback)

    /**
     * The public order is context, configuration, view, but InAppOblazo.showPopUp takes
     * configuration first and context second. Keep that mapping when editing. closeBtn may be
     * null.
     */
    @JvmStatic
    @JvmName("showPopUp")
    fun showPopUp(
        context: Context,
        configuration: InAppConfiguration,
        view: View,
        inAppCode: String,
        closeBtn: ImageButton?,
        usingHTMLCallback: Boolean,
        callback: ShowInAppCallback?
    ) = InAppOblazo.showPopUp(
        configuration,
        context,
        view,
        inAppCode,
        closeBtn,
        usingHTMLCallback,
        callback
    )

}
}
