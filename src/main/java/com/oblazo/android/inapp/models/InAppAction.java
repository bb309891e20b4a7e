/*
 * Extends CoreAction with an integer actionId read from the same action value, which may be given
 * as a JSON string or a JSONObject, and adds that id to the JSON built by CoreAction's toJson.
 */
package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.CoreAction;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppAction extends CoreAction {

    //region Values
    public static final String ACTION = "action";
    /**
     * Stays -1 when the action is null or has no actionId; toJson writes it even then.
     */
    private int actionId = -1;
    // endregion

    public InAppAction(Object action) throws JSONException {
        super(action);

        if(action != null){

            JSONObject jsonAction;

            if (action instanceof String){
                // A string is parsed again here after CoreAction has received it; any other
                // non-null type besides JSONObject fails the cast below with ClassCastException.
                jsonAction = new JSONObject((String) action);
            }else{
                jsonAction = (JSONObject) action;
            }


            if(jsonAction.has("actionId")){
                this.actionId = jsonAction.getInt("actionId");
            }
        }
    }

    //region GettersAndSetters

    public int getActionId() {
        return actionId;
    }

    //endregion

    //region JsonMethods
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Added after the parent fills its keys, so it replaces any actionId the parent wrote.
            json.put("actionId", actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    //endregion
}
