package com.oblazo.android.commons.models

/**
 * Core object that contains the code of the push to be represented
 */
open class CorePush {

    /**
     * Each value is the literal key text for one push field and must match exactly, case included.
     * id and pushId, and cjCurrentStateId and journeyStateId, are separate keys.
     */
    companion object {
        const val ID = "id"
        const val SENDING_ID = "sendingId"
        const val TITLE = "title"
        const val ICON = "icon"
        const val BODY = "body"
        const val DATA = "data"
        const val IMAGE = "image"
        const val GIF = "gif"
        const val APPLICATION_ID = "applicationId"
        const val CAMPAIGN_ID = "campaignId"
        const val LAYOUT = "layout"
        const val SILENT = "silent"
        const val BUTTONS = "buttons"
        const val APP_KEY = "appKey"
        const val JOURNEY_EXECUTION = "journeyExecution"
        const val CJ_CURRENT_STATE_ID = "cjCurrentStateId"
        const val JOURNEY_STATE_ID = "journeyStateId"
        const val SEND_EVENT_ACK = "sendEventAck"
        const val ACTION = "action"
        /**
         * Unlike the other keys, this one is package-qualified, as Android recommends for Intent
         * extra names, so it cannot clash with other apps' extras.
         */
        const val EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH"
        const val PUSH_ID = "pushId"
        /**
         * The isDisposable property starts true, while silent and sendEventAck start false.
         */
        const val ISDISPOSABLE = "isDisposable"
        /**
         * SECUREDKEY has no property on this class. Both constants' text matches the
         * KeyExchange field names.
         */
        const val SECUREDDATA = "securedData"
        const val SECUREDKEY = "securedKey"
    }

    /**
     * The push unique "id" field.
     */
    var id: Int = 0

    /**
     * The push unique "pushId" field identifies the push itself.
     */
    var pushId: Int = 0

    /**
     * The push unique "sendingId" field identifies the sending we delivered to this push token.
     */
    var sendingId: String? = null

    /**
     * The push "securedData" field: the payload of a secure sending, decrypted.
     */
    var securedData: String? = null

    /**
     * The push "title" field identifies the title of the push to be displayed.
     */
    var title: String? = null

    /**
     * The push "icon" field identifies the icon of the push to be displayed.
     */
    var icon: String? = null

    /**
     * The push "body" field identifies the body of the push to be displayed.
     */
    var body: String? = null

    /**
     * The push "data" field identifies the data of the push to be parsed.
     */
    var data: String? = null

    /**
     * The push "campaignId" field identifies the campaign of the push to be listened.
     */
    var campaignId: String? = null

    /**
     * The push "appKey" field identifies the application of the push to be send.
     */
    var appKey: String? = null

    /**
     * The push "image" field identifies the image of the push to be displayed.
     */
    var image: String? = null

    /**
     * The push "gif" field identifies the gifs of the push to be displayed.
     */
    var gif: ArrayList<String>? = null

    /**
     * The push "applicationId" field identifies the application of the push.
     */
    var applicationId: Int? = null

    /**
     * The push "layout" field identifies the layout code of the push to be layer.
     */
    var layout: Layout? = null

    /**
     * The push "silent" field identifies if this push is silent or not.
     */
    var silent: Boolean = false

    /**
     * The push "isDisposable" field identifies if the push can disappear after display it.
     */
    var isDisposable: Boolean = true

    /**
    * The push "custom journey executionId".
    */
    var journeyExecution: Int = 0

    /**
     * The push "custom journey id"
     */
    var cjCurrentStateId: Int = 0

    /**
     * The push "journey id".
     */
    var journeyStateId: Int = 0

    /**
     * The push "sendEventAck" field to know if send confirm points to oblazo or not.
     */
    var sendEventAck: Boolean = false

}
