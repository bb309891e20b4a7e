/*
 * Holds the display settings of an in-app message, read from a JSON object or a JSON string and
 * written back as JSON. The constructor sets a field only when its key is present, so missing keys
 * keep their defaults. Show time is stored in milliseconds but read and written in seconds.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProperties {

    /**
     * InAppProperties constructor
     */
    public InAppProperties(Object prop) throws JSONException {
        // A null prop leaves every default: showTime 0, both counts 0, dismissForever false, and
        // action, layout and contentUrl null.
        if (prop != null) {
            JSONObject property;
            // Any value that is not a String is cast to JSONObject, so other types throw
            // ClassCastException.
            if (prop instanceof String) property = new JSONObject((String)prop);
            else property = (JSONObject) prop;

            if (property.has("action"))
                action = new InAppAction((Object)property.get("action"));
            if (property.has("contentUrl"))
                contentUrl = property.getString("contentUrl");
            if (property.has("showTime"))
                showTime = property.getInt("showTime") * 1000;
            // Layout may come as a nested object or as a JSON string; any other type leaves layout
            // null.
            if (property.has("layout")) {
                if (property.get("layout") instanceof String) {
                    JSONObject jsonLayout = new JSONObject(property.getString("layout"));
                    layout = new InAppLayout(jsonLayout);
                } else {
                    if(property.get("layout") instanceof JSONObject){
                        layout = new InAppLayout((JSONObject)property.getJSONObject("layout"));
                    }
                }
            }
            if (property.has("numberOfShows"))
                numberOfShows = property.getInt("numberOfShows");
            if (property.has("numberOfClicks"))
                numberOfClicks = property.getInt("numberOfClicks");
            if (property.has("dismissForever"))
                dismissForever = property.getBoolean("dismissForever");
        }
    }

    /**
     * Get the content url from an InApp properties json, or null if it has none
     */
    public static String getContentUrlFromJson(JSONObject json) throws JSONException{
        // Returns null when the key is absent, and never throws for a missing key.
        if (json.has("contentUrl"))
            return json.getString("contentUrl");
        return null;
    }

    protected static final String PROPERTIES = "properties";

    private String contentUrl;

    private int showTime;
    private InAppLayout layout;
    private int numberOfShows = 0;
    private int numberOfClicks = 0;
    private boolean dismissForever = false;
    private InAppAction action;


    public InAppAction getAction() {
        return action;
    }

    public void setAction(InAppAction action) {
        this.action = action;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean getDismissForever() {
        return dismissForever;
    }

    public void setDismissForever(boolean dismissForever) {
        this.dismissForever = dismissForever;
    }

    public InAppLayout getLayout() {
        return layout;
    }

    public void setLayout(InAppLayout layout) {
        this.layout = layout;
    }

    public int getNumberOfClicks() {
        return numberOfClicks;
    }

    public void setNumberOfClicks(int numberOfClicks) {
        this.numberOfClicks = numberOfClicks;
    }

    public int getNumberOfShows() {
        return numberOfShows;
    }

    public void setNumberOfShows(int numberOfShows) {
        this.numberOfShows = numberOfShows;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // showTime is divided by 1000 with integer division, so 5500 ms is written as 5 and reads
        // back as 5000.
        try{
            // Action is written as its string form, which the constructor later hands straight to
            // the InAppAction constructor.
            if(action != null) json.put("action", action.toString());
            // With org.json, putting a null value removes the key, so a null contentUrl is left
            // out of the JSON.
            json.put("contentUrl", contentUrl);
            // Show time is written in the seconds that the constructor reads.
            json.put("showTime", showTime / 1000);
            if(layout != null) json.put("layout", layout);
            json.put("numberOfShows", numberOfShows);
            json.put("numberOfClicks", numberOfClicks);
            json.put("dismissForever", dismissForever);

        }catch (JSONException e){
            // On a JSONException, the keys put before the error are still returned.
            e.printStackTrace();
        }
        return json;

    }

    @Override
    public String toString() {
        // Returns the compact JSON text built by toJson.
        return toJson().toString();
    }
}
