/*
 * Builds the intent that opens HiddenInAppActivity after an in-app interaction. When an action is
 * defined and a target intent is given, the in-app and the click action are attached to that
 * target as text, and the target is nested in the result. The in-app id is always attached. On any
 * failure, such as a null inApp, the error is logged and null is returned.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.HiddenInAppActivity;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;

public class InAppSendStatistics {
    /**
     * Replaced on every getIntent call with a logger for that call's context.
     */
    private static Log log;

    @Nullable
    public static Intent getIntent(final Context context, final boolean actionDefined, final Intent intent, final String action, final InApp inApp, @Nullable final InAppAction clickAction) {
        log = new Log("[IND]InAppSendStatistics", context);

        Intent intentResult = null;
        try {
            final Intent hiddenReciverIntent = new Intent(context, HiddenInAppActivity.class);
            // Without a defined action the result carries only the id, so HiddenInAppActivity
            // finishes without starting anything.
            if (intent != null && actionDefined) {
                intent.putExtra("com.oblazo.android.EXTRA_INAPP", inApp.toString());
                if (clickAction != null) {
                    intent.putExtra("StatisticInAppService.EXTRA_ACTION", clickAction.toString());
                }
                hiddenReciverIntent.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", intent);
            }

            hiddenReciverIntent.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.getInAppId());
            intentResult = hiddenReciverIntent;
        } catch (final Exception e) {
            log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
        return intentResult;
    }
}
