package com.oblazo.android.commons.models

/**
 * Core object to display as Buttons in Pushes.
 */
open class CorePushButton {

    /**
     * BUTTONS and ACTION repeat the same key text used in CorePush, so they must stay in step.
     */
    companion object {
        const val ACTION = "action"
        const val BUTTONS = "buttons"
        const val LABEL = "label"
        const val TOPICS = "topics"
    }

    /**
     * The button "label" field identifies the name for display button.
     */
    var label: String? = null

    /**
     * The button "topics" field identifies the array list of topics.
     */
    var topics: Array<String>? = null

}
