/*
 * Builds a push or in-app message from JSON made of an "aps" object (alert, badge, sound) and an
 * "sm" object (id, type, title, body, data, btn, isiam). The Bundle constructor joins the two
 * bundle strings into one such document before init parses it. For title and body, sm values win
 * over the alert. A parsing error is logged and keeps whatever fields were set before it.
 * writeExternal and readExternal share one field order, led by a version number that tells
 * readExternal whether logicalType was stored.
 */
package com.melvarel.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

import org.json.JSONObject;

class NotificationMessage extends BaseMessage implements Externalizable {

    static final long serialVersionUID = 1L;
     
    /**
     * writeExternal writes this value first. readExternal reads logicalType only when the stored
     * value is at least 1.4, otherwise it derives logicalType from isInApp.
     */
    double smVersion = 1.4;
    SMMessageType type;
    String notificationTitle = "", notificationBody = "";
    int badge = 0;
    String sound = "";
    SMNotificationButton [] buttons = null;
    long receptionDate = 0;
    boolean isInApp = false;

    /**
     * Externalizable needs a public no-arg constructor to create the instance before readExternal
     * fills it.
     */
    public NotificationMessage(){
        
    }
    
    //SM JSON
    // {
    //   "aps" : {"alert" : {"title" : "Test","body" : "Test"},"badge" : 0,"sound" : ""},
    //   "sm" : {"id" : "2","type" : 2,"data" : "","title" : "Test","body" : "http://www.yahoo.com","isiam":"false"}
    // }
    
    NotificationMessage(Bundle bundle){
        // Each bundle value must be JSON object text. A missing key is concatenated as the text
        // null, so getJSONObject throws and init logs the error.
        init("{ \"aps\" : " + bundle.getString("aps") + ", \"sm\" : " + bundle.getString("sm") + " }");
    }

    NotificationMessage(String json) {
        init(json);
    }

    void init(String json) {
        Gson gs = new Gson();
        try {

            JSONObject mainObject = new JSONObject(json);
            JSONObject apsObject = mainObject.getJSONObject("aps");
            // optJSONObject returns null when alert is missing or is a plain string. An empty
            // object then stands in, so the later isNull checks just report missing keys.
            JSONObject alertObject = apsObject.optJSONObject("alert");
            if (alertObject == null)
                alertObject = new JSONObject();
            JSONObject smObject = mainObject.getJSONObject("sm");

            if (!smObject.isNull("type"))
                type = SMMessageType.fromInteger(smObject.getInt("type"));

            if (!alertObject.isNull("title"))
                notificationTitle = alertObject.getString("title");

            // Example: sm.title "Promo" with alert.title "Hi" gives title "Promo" and
            // notificationTitle "Hi".
            if (!smObject.isNull("title"))
                title = smObject.getString("title");
            else if (!alertObject.isNull("title"))
                title = alertObject.getString("title");

            // With no alert title, the system notification title falls back to title; with only
            // sm.title "Promo", both fields become "Promo".
            if (!title.equals("") && notificationTitle.equals(""))
                notificationTitle = title;

            if (!alertObject.isNull("body"))
                notificationBody = alertObject.getString("body");

            // body holds a plain string, except for type 4, where Gson turns the JSON text in
            // sm.body into an SMMapMarker array.
            if (!smObject.isNull("body")) {
                body = smObject.getString("body");
                
                //When type 4 received, the body holds the map markers
                if(!smObject.getString("body").isEmpty() && !smObject.isNull("type") && smObject.getInt("type") == 4)
                {
                    body = gs.fromJson(smObject.getString("body"), SMMapMarker[].class);
                }
            } else if (!alertObject.isNull("body"))
                body = alertObject.getString("body");

            // SMBackgroundGcmBroadcastReceiver neither reports nor shows a message whose id is
            // empty.
            if (!smObject.isNull("id"))
                id = smObject.getString("id");

            if (!apsObject.isNull("badge"))
                badge = apsObject.getInt("badge");

            if (!apsObject.isNull("sound"))
                sound = apsObject.getString("sound");
            // data arrives as JSON text inside sm and is parsed into a string-to-string Hashtable.
            // An empty string leaves data unchanged.
            if (!smObject.isNull("data")) {
                String smobjectData = smObject.getString("data");
                if(!TextUtils.isEmpty(smobjectData))
                {
                    data = gs.fromJson(smobjectData, new TypeToken<Hashtable<String, String>>(){}.getType());
                }
            }
            // btn is also JSON text. buttons stays null when it is missing or empty, and
            // MainActivity checks for null before adding menu items.
            if (!smObject.isNull("btn")) {
                String smobjectBtn = smObject.getString("btn");
                if(!TextUtils.isEmpty(smobjectBtn))
                {
                    buttons = gs.fromJson(smobjectBtn, SMNotificationButton[].class);
                }
            }
            // org.json's getBoolean also accepts the strings "true" and "false", as in the sample
            // payload. Only true sets logicalType here.
            if (!smObject.isNull("isiam")) {
                isInApp = smObject.getBoolean("isiam");
                if(isInApp)
                    logicalType = LogicalType.inAppMessage;
            }
        } catch (Exception e) {
            // Malformed JSON or a missing aps or sm object stops parsing at that point.
            SMLog.e("SM_SDK", e.getMessage(), e);
        }
    }

    //Deserializes object
    public void readExternal(ObjectInput oos) throws IOException, ClassNotFoundException {

        // Each value comes back as a boxed object and is cast, matching the autoboxed writeObject
        // calls. The read order must stay identical to the write order.
        double version = (double) oos.readObject();
        
        notificationTitle = (String) oos.readObject();
        notificationBody = (String) oos.readObject();

        title = (String) oos.readObject();
        body = oos.readObject();
        id = (String) oos.readObject();

        type = (SMMessageType) oos.readObject();
        receptionDate = (long) oos.readObject();

        buttons = (SMNotificationButton[]) (SMNotificationButton[]) oos.readObject();
        data = (Hashtable<String, String>) oos.readObject();

        isInApp = (boolean) oos.readObject();
        sound = (String) oos.readObject();
        badge = (int) oos.readObject();

        // Streams older than 1.4 carry no logicalType, so it becomes inAppMessage when isInApp is
        // true and push otherwise.
        if(version >= 1.4)
            logicalType = (LogicalType) oos.readObject();
        else {
            if(isInApp)
                logicalType = LogicalType.inAppMessage;
            else
                logicalType = LogicalType.push;
        }
    }

    //Serializes object
    public void writeExternal(ObjectOutput oos) throws IOException {
        // The order of these writes is the stream format, and logicalType is appended last so
        // older readers' prefix is unchanged.
        oos.writeObject(smVersion);
        
        oos.writeObject(notificationTitle);
        oos.writeObject(notificationBody);

        oos.writeObject(title);
        oos.writeObject(body);
        oos.writeObject(id);

        oos.writeObject(type);
        oos.writeObject(receptionDate);

        oos.writeObject(buttons);
        oos.writeObject(data);

        oos.writeObject(isInApp);
        oos.writeObject(sound);
        oos.writeObject(badge);

        oos.writeObject(logicalType);
    }
}
