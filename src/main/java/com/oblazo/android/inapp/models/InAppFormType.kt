/*
 * Lists the form field kinds with their JSON strings; from maps a string back to its constant.
 */
package com.oblazo.android.inapp.models

enum class InAppFormType(val value: String?) {
    TEXT("text"),
    NUMBER("number"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    SELECT("select");

    companion object {
        fun from(findValue: String): InAppFormType = InAppFormType.values().first { it.value == findValue }
    }
}
