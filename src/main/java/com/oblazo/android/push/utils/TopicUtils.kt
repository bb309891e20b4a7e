package com.oblazo.android.push.utils

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.push.models.Topic

class TopicUtils {

    companion object {

        /**
         * Get a new Topic object
         * @param id Topic id
         * @param name Topic name
         * @param isActive Topic is active
         * @param isPublic Topic is public
         */
        @JvmStatic
        fun getTopicModel(
            id: String?,
            name: String?,
            isActive: Boolean,
            isPublic: Boolean,
            description: String?,
            channel: Channel?
        ): Topic {
            // Arguments are passed straight through in constructor order. Nulls are kept as given.
            return Topic(id, name, isActive, isPublic, description, channel)
        }
    }
}
