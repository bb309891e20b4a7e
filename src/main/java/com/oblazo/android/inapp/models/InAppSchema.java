package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where an in-app is shown: its code (the tag the app asks for) and its size in pixels.
 */
public class InAppSchema {

    private String code;
    private int width;
    private int height;

    /**
     * @param schema the schema JSON, as an object or its text.
     */
    public InAppSchema(Object schema) throws JSONException {
        JSONObject json = schema instanceof JSONObject ? (JSONObject) schema : new JSONObject(String.valueOf(schema));
        if (json.has("code")) code = json.getString("code");
        width = json.optInt("width");
        height = json.optInt("height");
    }

    /** The code, null when the schema names none. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
