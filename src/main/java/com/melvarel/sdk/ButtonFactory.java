/*
 * Builds message buttons, measures them so callers can choose a layout, and carries out a button's
 * action when it is tapped. A tap reports the click to the server, then opens a dialer, SMS, mail,
 * browser, store or response screen, or sends a local broadcast. It then dismisses the dialog. All
 * lookups, broadcasts and activity starts go through the one Context given to the constructor.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Makes the buttons of a message and runs their actions (SMManager.BUTTON_ACTION_*): every click is
 * reported to the server as a ClickButton event.
 */
class ButtonFactory {
    /**
     * Used for style dimensions, local broadcasts and starting activities; when it is not an
     * Activity, intents get FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;

    ButtonFactory(Context context) {
        this.context = context;
    }

    Button createButton(int layoutRes, LayoutInflater inflater, final SMNotificationButton button,
                        final NotificationMessage message, final SMDialogFragment dialog) {
        // Inflating with no parent drops the root's layout params from the XML; margins are read
        // from the style in getButtonMaxWidths instead.
        Button view = (Button) inflater.inflate(layoutRes, null);
        view.setText(button.label);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before the dialog is dismissed, so the event is sent and any
                // intent is started first.
                onButtonClick(button, message);
                dialog.dismiss();
            }
        });
        return view;
    }

    /**
     * [0]: the width each button has when all share one row; [1]: the widest button with its
     * margins. Callers put one button per row when [1] is larger than [0].
     */
    float[] getButtonMaxWidths(int layoutRes, LayoutInflater inflater, float availableWidth,
                               SMNotificationButton[] buttons, int containerStyle, int buttonStyle) {
        StyleHelper styleHelper = new StyleHelper();
        // The usable row width is the available width minus the container style's left and right
        // padding.
        float width = availableWidth
                - styleHelper.getDimensionInPixelFromStyle(context, android.R.attr.paddingLeft, containerStyle, 0)
                - styleHelper.getDimensionInPixelFromStyle(context, android.R.attr.paddingRight, containerStyle, 0);
        int margins = styleHelper.getDimensionInPixelFromStyle(context, android.R.attr.layout_marginLeft, buttonStyle, 0)
                + styleHelper.getDimensionInPixelFromStyle(context, android.R.attr.layout_marginRight, buttonStyle, 0);
        float widest = 0;
        for (SMNotificationButton button : buttons) {
            Button view = (Button) inflater.inflate(layoutRes, null);
            view.setText(button.label);
            // UNSPECIFIED measures the label's natural width without a constraint.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            widest = Math.max(widest, view.getMeasuredWidth() + margins);
        }
        // Example: available 300 with padding 10 and 10 leaves 280; with 3 buttons each gets about
        // 93.3, and a widest of 120 makes callers stack them. With no buttons the float division
        // gives infinity instead of throwing.
        return new float[]{width / buttons.length, widest};
    }

    void onButtonClick(SMNotificationButton button, BaseMessage message) {
        // The click event is sent for every action, including ones the switch does not handle.
        SMManager.getInstance().getWebServiceManager().sendEvent(new SMEventButtonClick(button.id, button.label,
                message.id, message.logicalType, message.data, button.data));

        Intent intent = null;
        switch (button.action) {
            case SMManager.BUTTON_ACTION_PHONE:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + button.value));
                break;
            case SMManager.BUTTON_ACTION_SMS:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + button.value));
                break;
            case SMManager.BUTTON_ACTION_EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + button.value));
                break;
            case SMManager.BUTTON_ACTION_BROWSER:
            case SMManager.BUTTON_ACTION_APP:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.value));
                break;
            case SMManager.BUTTON_ACTION_OPEN_STORE:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + button.value));
                break;
            // Event buttons only broadcast the button in-process; intent stays null, so no
            // activity is started.
            case SMManager.BUTTON_ACTION_EVENT:
                Intent clicked = new Intent(SMManager.BROADCAST_EVENT_BUTTON_CLICKED);
                clicked.putExtra(SMManager.BROADCAST_DATA_BUTTON, button);
                LocalBroadcastManager.getInstance(context).sendBroadcast(clicked);
                break;
            case SMManager.BUTTON_ACTION_RETURN_TEXT:
            case SMManager.BUTTON_ACTION_RETURN_PICTURE:
            case SMManager.BUTTON_ACTION_RETURN_TEXTPICTURE:
                intent = new Intent(context, SMResponseActivity.class);
                // Return actions cast the message to NotificationMessage, so they need a
                // NotificationMessage and throw ClassCastException for any other BaseMessage.
                intent.putExtra("Notification", (NotificationMessage) message);
                intent.putExtra("NotificationButtonID", button.id);
                break;
            default:
                break;
        }

        if (intent != null) {
            // A non-Activity context cannot start an activity without a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
