package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.PushErrorModel;

/**
 * It gives a response  when oblazo is initialized
 *
 */
public class InitCallBack {

    private Context context;

    /**
     * It gives a response when oblazo is initialized
     *
     * @param context the context
     */
    public InitCallBack(Context context) {
        this.context = context;
    }

    /**
     * Fire it if all was successful
     *
     * @param permissions the permissions array
     * @param device      the device
     */
    public void onOblazoInitialized(Permission[] permissions, Device device) {
        // Logging is skipped without a context. Permissions are read by position, with push first
        // and location second, the order Permission.getPermissions fills them in.
        if (context != null) {
            Log log = new Log("[IND]initCallBack", context);
            log.d("Device: " + device.getDeviceId())
                    .writeLog();
            log.d(permissions[0] + "")
                    .writeLog();
            log.d(permissions[1] + "")
                    .writeLog();
        }
    }

    public void onNewUserRegistered(Device device) {
        new Log("[IND]initCallBack", context)
                .d("onNewUserRegistered: " + device.getDeviceId())
                .writeLog();
    }


    /**
     * Fire it if an error occurs
     *
     * @param errorId            the error code
     * @param errorMessage       the error message
     * @param descriptionMessage the description error message
     */
    public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
    }

    /**
     * It shows the error in the view
     *
     * @param errorModel : the error model with the information
     */
    public void showError(PushErrorModel errorModel) {
        // Unpacks the model into the three-argument hook, which does nothing unless a subclass
        // overrides it.
        onErrorInitialized(errorModel.getErrorCode().getErrorId(),
                errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }

    /**
     * The error is logged before the same fields go to the overridable three-argument hook, so the
     * log entry is written even when no subclass handles the error.
     */
    public void onErrorInitialized(ErrorModel errorModel) {
        new Log("[IND]initCallBack", context).e(ErrorUtils.showErrorMessage(errorModel)).writeLog();
        onErrorInitialized(errorModel.getErrorCode().getErrorId(),
                errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
