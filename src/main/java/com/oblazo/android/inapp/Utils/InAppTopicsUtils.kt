/*
 * Keeps the in-app topic codes in preferences as a JSON array string, optionally scoped by a
 * profile. getTopicsFromPreferences and setTopicsToPreferences are the read and write path for the
 * list. Reading keeps only the current profile's entries with the "<profile>_" prefix removed.
 * Writing replaces that profile's entries and keeps the rest. saveTopics and deleteTopics read the
 * list, merge or subtract codes, write the whole list back and pass the resulting topics to the
 * callback. isSubscribeToTopics and parseTopicsFromArray interpret the stored list.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import org.json.JSONArray
import org.json.JSONException

internal class InAppTopicsUtils {

    companion object{
        @JvmStatic
        fun deleteTopics(context: Context, topicCodes: Array<String>, inAppCallback: InAppTopicCallback?){
            try {
                val topicsToSave = JSONArray()
                var listTopics = JSONArray()
                val listOfTopics = arrayListOf<InAppTopic>()
                val topicsSaved = getTopicsFromPreferences(context)
                if (topicsSaved != null) {
                    if (topicsSaved != ""){
                        listTopics = JSONArray(topicsSaved)
                    }
                    if (listTopics.length() > 0){
                        // getString also turns numeric entries into text, so they are compared as
                        // strings with the codes.
                        val arrayOfTopicsSaved  = Array(listTopics.length()) { listTopics.getString(it) }
                        val arrayOfTopicsParam = topicCodes.toSet()
                        val filteredTopics = (arrayOfTopicsSaved.toSet() - arrayOfTopicsParam).toTypedArray()
                        for (element in filteredTopics){
                            topicsToSave.put(element)
                            listOfTopics.add(InAppTopic(element))
                        }
                    }
                }
                val topicsParam = topicsToSave.toString()
                setTopicsToPreferences(context, topicsParam)
                inAppCallback?.onSuccess(listOfTopics)
            }catch (exception:Exception){
                inAppCallback?.onError(InAppErrorModel(InAppErrorCode.INAPP_ERROR, InAppErrorMessage.INAPP_ERROR, "error when delete Topics"))
            }
        }

        // Stored topics carry the "<profile>_" prefix when a profile is set
        @JvmStatic
        fun getTopicsFromPreferences(context: Context): String? {
            // Gives null when nothing is stored or when parsing throws. For example, with profile
            // "p", stored ["p_1","q_2","3"] gives ["1"]. Without a profile, the stored string is
            // parsed and serialized again.
            return try {
                val inAppProfile = InAppPreferenceUtils.getInAppProfile(context)
                if (inAppProfile != null) {
                    InAppPreferenceUtils.getInAppTopicList(context)?.let {
                        val listTopics = JSONArray(it)
                        val newList = JSONArray()
                        for (i in 0 until listTopics.length()) {
                            if (listTopics.getString(i).startsWith("${inAppProfile}_")) {
                                newList.put(listTopics.getString(i).removePrefix("${inAppProfile}_"))
                            }
                        }
                        newList.toString()
                    }
                }else{
                    InAppPreferenceUtils.getInAppTopicList(context)?.let { JSONArray(it).toString() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Returns true as soon as any stored topic equals one of the codes. For example, stored
         * ["5","x"] with codes [5] gives true, because "x" is skipped. Non-string entries are read
         * with getInt, and a JSONException from that call is not caught here.
         */
        @JvmStatic
        fun isSubscribeToTopics(context: Context, topicCodes: ArrayList<Int>): Boolean {
            val topicsSaved = getTopicsFromPreferences(context)
            if (topicsSaved != null) {
                val listTopics = JSONArray(topicsSaved)
                if (listTopics.length() > 0 && topicCodes.isNotEmpty()) {
                    for (i in 0 until listTopics.length()) {
                        if(listTopics.get(i) is String){
                            val tagString = listTopics.getString(i)
                            // Stored string topics that are not numeric are skipped.
                            val tagInt = tagString.toIntOrNull()
                            if(tagInt != null && topicCodes.contains(tagInt)) return true
                        }else{
                            if (topicCodes.contains(listTopics.getInt(i))) return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Each string entry becomes a subscribed, visible INAPP topic whose code, name and
         * parentCode are all that string. Non-string entries are added as a default InAppTopic.
         * Invalid JSON gives an empty list.
         */
        @JvmStatic
        fun parseTopicsFromArray(stringTopics: String): ArrayList<InAppTopic> {
            return try {
                val listTopics = JSONArray(stringTopics)
                val newList = arrayListOf<InAppTopic>()
                for (i in 0 until listTopics.length()) {
                    val topic = InAppTopic()
                    if(listTopics.get(i) is String){
                        topic.code = listTopics.getString(i)
                        topic.name = listTopics.getString(i)
                        topic.parentCode = listTopics.getString(i)
                        topic.visible = true
                        topic.channel = Channel.INAPP
                        topic.subscribed = true
                    }
                    newList.add(topic)
                }
                newList

            } catch (e: JSONException) {
                e.printStackTrace()
                arrayListOf()
            }
        }

        /**
         * Keeps the saved order and appends unseen codes. For example, saved ["a"] plus
         * ["b","a","b"] stores ["a","b"], because the second "b" is found once it has been
         * appended.
         */
        @JvmStatic
        fun saveTopics(context: Context, topicCodes: Array<String>, inAppCallback: InAppTopicCallback?){
            try {
                var topicsToSave = JSONArray()
                val listOfTopics = arrayListOf<InAppTopic>()
                val topicsSaved = getTopicsFromPreferences(context)
                if (topicsSaved != null) {
                    topicsToSave = JSONArray()
                    if (topicsSaved != ""){
                        topicsToSave = JSONArray(topicsSaved)
                    }
                    if (topicsToSave.length() > 0){
                        for (i in 0 until topicsToSave.length()){
                            // The callback list starts with every saved topic, so it reports the
                            // full resulting set.
                            listOfTopics.add(InAppTopic(topicsToSave.getString(i)))
                        }
                        topicCodes.forEach { topic ->
                            var saved = false
                            for (j in 0 until topicsToSave.length()){
                                // get returns the stored object, so a numeric stored entry never
                                // equals a String code, and that code is appended.
                                if (topic == topicsToSave.get(j)) saved = true
                            }
                            if (!saved){
                                topicsToSave.put(topic)
                                listOfTopics.add(InAppTopic(topic))
                            }
                        }
                    }
                }
                // With nothing usable saved, the list is built from the distinct codes. For
                // example, ["x","x","y"] gives ["x","y"], and no codes gives "[]".
                if(topicsToSave.length() == 0){
                    topicsToSave = JSONArray()
                    topicCodes.distinct().forEach {
                        topicsToSave.put(it)
                        listOfTopics.add(InAppTopic(it))
                    }
                }
                val topicsParam = topicsToSave.toString()
                setTopicsToPreferences(context, topicsParam)
                inAppCallback?.onSuccess(listOfTopics)
            }catch (exception:Exception){
                inAppCallback?.onError(InAppErrorModel(InAppErrorCode.INAPP_ERROR, InAppErrorMessage.INAPP_ERROR, "error when save Topics"))
            }
        }

        // Prefixes every topic with "<profile>_" when a profile is set
        @JvmStatic
        fun setTopicsToPreferences(context: Context, topics: String): Boolean {
            try {
                InAppPreferenceUtils.getInAppProfile(context)?.let{ inAppProfile ->
                    val listTopics = JSONArray(topics)
                    val newList = JSONArray()
                    InAppPreferenceUtils.getInAppTopicList(context)?.let { stored ->
                        if (stored.isNotEmpty()) {
                            val storedTopics = JSONArray(stored)
                            for (i in 0 until storedTopics.length()){
                                if (!storedTopics.getString(i).startsWith("${inAppProfile}_")) newList.put(storedTopics.get(i))
                            }
                        }
                    }
                    for (i in 0 until listTopics.length()){
                        newList.put("${inAppProfile}_${listTopics.getString(i)}")
                    }
                    return InAppPreferenceUtils.setInAppTopicList(context, newList.toString())
                } ?: return InAppPreferenceUtils.setInAppTopicList(context, topics)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        @JvmStatic
        fun topicsArrayToStringArray(topics: Array<InAppTopic>): Array<String> {
            // Topics with a null code are dropped.
            return topics.mapNotNull { it.code }.toTypedArray()
        }

        @JvmStatic
        fun topicsToString(it: JSONArray?): String? {
            // join quotes string entries, so quotes are stripped. For example, ["a","b"] gives
            // "a,b", and null gives null.
            return it?.join(",")?.replace("\"", "")
        }

    }
}
