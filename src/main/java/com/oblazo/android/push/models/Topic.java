/*
 * Converts push topics between Topic objects and JSON. topicArrayFromJson reads a response's topic
 * list and hands each element to topicFromJson, which fills a new Topic key by key through the
 * setters inherited from CoreTopic. jsonArrayFromTopicArray runs the other way, calling
 * jsonFromTopic once per topic and keeping the input order. Parse errors are caught and printed,
 * so callers always get an object or array back rather than an exception.
 */
package com.oblazo.android.push.models;

import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.CoreTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push topic definition
 */
public class Topic extends CoreTopic {

    /**
     * Leaves every field unset; topicFromJson creates topics this way and then fills only the keys
     * the JSON holds.
     */
    public Topic() {
    }

    public Topic(String code, String name, boolean visible,
                 boolean subscribed, String parentCode, Channel channel) {
        setCode(code);
        setName(name);
        setVisible(visible);
        setSubscribed(subscribed);
        setParentCode(parentCode);
        setChannel(channel);
    }

    /**
     * it creates an array of json from an array of objects
     *
     * @param array : array of topics received from Push
     * @return the json array
     */
    public static JSONArray jsonArrayFromTopicArray(Topic[] array) {
        JSONArray jsonArray = new JSONArray();
        // The array must be non-null, since the enhanced for loop dereferences it; an empty array
        // gives an empty JSONArray.
        for (Topic topic : array) {
            jsonArray.put(jsonFromTopic(topic));
        }
        return jsonArray;
    }

    /**
     * It creates a json from an object
     *
     * @param topic : topic received from Push
     * @return the json object
     */
    public static JSONObject jsonFromTopic(Topic topic) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", topic.getCode());
            jsonObject.put("name", topic.getName());
            jsonObject.put("visible", topic.getVisible());
            jsonObject.put("subscribed", topic.getSubscribed());
            jsonObject.put("parentCode", topic.getParentCode());
            jsonObject.put("channel", topic.getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * It parses the topics of a json response, read from "topics" or else from "data"
     *
     * @return Topic[] the parsed topics
     */
    public static Topic[] topicArrayFromJson(JSONObject jsonResponse) {
        // Stays empty when the response is null or has neither a "topics" nor a "data" key.
        Topic[] topics = new Topic[0];
        try {
            if (jsonResponse != null) {
                // "topics" is checked first, so with {"topics":[a],"data":[b,c]} only one topic,
                // from a, is parsed.
                if (jsonResponse.has("topics")) {
                    JSONArray jsonTopics = jsonResponse.getJSONArray("topics");
                    topics = new Topic[jsonTopics.length()];
                    for (int i = 0; i < jsonTopics.length(); i++) {
                        topics[i] = Topic.topicFromJson(jsonTopics.getJSONObject(i));
                    }

                } else if (jsonResponse.has("data")) {
                    JSONArray jsonTopics = jsonResponse.getJSONArray("data");
                    topics = new Topic[jsonTopics.length()];
                    for (int i = 0; i < jsonTopics.length(); i++) {
                        topics[i] = Topic.topicFromJson(jsonTopics.getJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topics;
    }

    public static Topic topicFromJson(JSONObject json) {
        Topic topic = new Topic();
        try {
            // A null json returns a Topic with nothing set, not even the channel.
            if (json != null) {
                if (json.has("code")) {
                    topic.setCode(json.getString("code"));
                }
                if (json.has("name")) {
                    topic.setName(json.getString("name"));
                }
                if (json.has("visible")) {
                    topic.setVisible(json.getBoolean("visible"));
                }
                if (json.has("subscribed")) {
                    topic.setSubscribed(json.getBoolean("subscribed"));
                }
                if (json.has("parentCode")) {
                    topic.setParentCode(json.getString("parentCode"));
                }
                // The channel is always PUSH and never read from the JSON, so it is set even when
                // no other key is present.
                topic.setChannel(Channel.PUSH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topic;
    }
}
