/*
 * Shows a NotificationMessage as a dialog. onCreateDialog inflates a layout and fills it through
 * addTitle, addContent and addButtons, and addButtons places the buttons in rows sized by
 * getMaxButtonPerRow. onCreateDialog sets the activity field first, and getBuilder, getTableRow,
 * getLocalBroadcastManager and getMaxButtonPerRow read that field, so they need that call to have
 * run. onResume widens the window to 75% of the screen width, and dismissing the dialog sends a
 * local broadcast.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SMDialogFragment extends DialogFragment {
    /**
     * Fraction of the display width, used for the window width in onResume and for the width
     * budget handed to addButtons.
     */
    private final float SCREEN_WIDTH_PERCENTAGE = 0.75f;
    NotificationMessage notificationMessage;
    ButtonFactory buttonFactory;
    Activity activity;

    /**
     * Each call returns a new builder; package-private factories like this one can be overridden
     * to supply substitutes.
     */
    AlertDialog.Builder getBuilder() {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Created on first use with getActivity() and then cached, so every later call returns the
     * same factory.
     */
    ButtonFactory getButtonFactory() {
        if(buttonFactory == null) {
            buttonFactory = new ButtonFactory(getActivity());
        }
        return buttonFactory;
    }

    LinearLayout getTableRow() {
        return new LinearLayout(activity, null);
    }

    LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(activity);
    }

    StyleHelper getStyleHelper() {
        return new StyleHelper();
    }

    /**
     * The message is stored in a field rather than in arguments; retaining the instance keeps that
     * field across configuration changes because the fragment object is not recreated.
     */
    public static SMDialogFragment newInstance(NotificationMessage notificationMessage) {
        SMDialogFragment f = new SMDialogFragment();
        f.notificationMessage = notificationMessage;
        f.setRetainInstance(true);
        return f;
    }

    public SMDialogFragment() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = getBuilder();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // view stays null if inflation throws; the dialog is then built without content and the
        // fill steps below are skipped.
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.fragment_smdialog_material, null);
            builder.setView(view);
        }catch (Exception e) {
            SMLog.e("SM_SDK", getString(R.string.sm_error_creating_fragment_layout), e);
        }
        final Dialog dialog = builder.create();
        // The decor view of this first dialog is used only to read its horizontal padding for the
        // button width budget.
        View v = dialog.getWindow().getDecorView();

        if(view != null) {
            try {
                addTitle(view, this.notificationMessage);
                addContent(view, this.notificationMessage);
                // Width budget example: a 1080 px display gives 810, and decor padding of 24 on
                // each side leaves 762.
                addButtons(view, this.notificationMessage, getScreenWidth() * SCREEN_WIDTH_PERCENTAGE - v.getPaddingLeft() - v.getPaddingRight());
            }catch(Exception e){
                SMLog.e("SM_SDK", getString(R.string.sm_error_creating_fragment_layout), e);
            }
        }

        // A second dialog is created from the same builder, which already holds the filled view,
        // and this one is returned.
        return builder.create();
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // For example, a display 1080 px wide gives an 810 px window, and the height follows the
        // content.
        window.setLayout((int) (getScreenWidth() * SCREEN_WIDTH_PERCENTAGE), WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    /**
     * Width in pixels of the activity's default display, as reported by Display.getSize.
     */
    float getScreenWidth() {
        Point size = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message keeps the view teardown from
        // dismissing the dialog through that message.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sent before super.onDismiss, through LocalBroadcastManager, so receivers inside the app
        // learn of the dismissal.
        Intent intent = new Intent("SMEventWillDismissNotification");
        getLocalBroadcastManager().sendBroadcast(intent);
        super.onDismiss(dialog);
    }

    void addTitle(View notificationMessageView, NotificationMessage notificationMessage){
        TextView textView = (TextView)notificationMessageView.findViewById(R.id.sm_dialog_title);
        // TextUtils.isEmpty treats null and "" alike; in both cases the title and the upper
        // divider are hidden.
        if(!TextUtils.isEmpty(notificationMessage.title)) {
            textView.setText(notificationMessage.title);
        }else{
            textView.setVisibility(View.GONE);
            View v = notificationMessageView.findViewById(R.id.sm_dialog_upper_divider);
            v.setVisibility(View.GONE);
        }
    }

    void addContent(View notificationMessageView, NotificationMessage notificationMessage){
        TextView textView = (TextView)notificationMessageView.findViewById(R.id.sm_dialog_message);

        // body must be non-null, since its toString result is what gets shown.
        textView.setText(notificationMessage.body.toString());

        textView.setVerticalScrollBarEnabled(true);
        // ScrollingMovementMethod lets long message text scroll inside the TextView.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }

    void addButtons(View notificationMessageView, NotificationMessage notificationMessage, float maxWidthAvailable){
        Resources activityResources = getResources();
        SMNotificationButton[] buttons;
        ButtonFactory butFactory = getButtonFactory();


        // A null or empty button array falls back to one button labelled with R.string.button_ok,
        // with action 0 and id "#".
        if(notificationMessage.buttons != null && notificationMessage.buttons.length != 0){
            buttons = notificationMessage.buttons;
        }else{
            buttons = new SMNotificationButton[1];
            buttons[0] = new SMNotificationButton();
            buttons[0].action = 0;
            buttons[0].id = "#";
            buttons[0].label = activityResources.getString(R.string.button_ok);
        }

        LinearLayout buttonContainer = (LinearLayout)notificationMessageView.findViewById(R.id.sm_dialog_button_container);
        LinearLayout.LayoutParams rowLayoutParams = null;
        LinearLayout.LayoutParams buttonLayoutParams = null;
        LinearLayout currentLinearLayout = null;
        Button currentButton;
        // Row width comes from layout_width in the Melvarel.Dialog.ButtonRow style, or
        // WRAP_CONTENT if the style gives none.
        rowLayoutParams = new LinearLayout.LayoutParams(
                getStyleHelper().getLayoutDimension(activity,
                        android.R.attr.layout_width,
                        R.style.Melvarel_Dialog_ButtonRow,
                        LinearLayout.LayoutParams.WRAP_CONTENT),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        rowLayoutParams.weight = 1.0f;

        int maxButtonPerRow = getMaxButtonPerRow(butFactory, buttons, maxWidthAvailable);

        for(int i=0; i < buttons.length; ++i){
            // A new horizontal row starts at every multiple of maxButtonPerRow. For example, 5
            // buttons at 3 per row open rows at i=0 and i=3, holding 3 and 2 buttons. With 1 per
            // row no rows are made.
            if(i % maxButtonPerRow == 0 && maxButtonPerRow > 1){
                currentLinearLayout = getTableRow();
                currentLinearLayout.setLayoutParams(rowLayoutParams);
                currentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentLinearLayout.setGravity(Gravity.BOTTOM);
                buttonContainer.addView(currentLinearLayout);
            }

            // The factory receives the message and this fragment along with the button model.
            currentButton = butFactory.createButton(R.layout.sm_dialog_button, activity.getLayoutInflater(), buttons[i], notificationMessage, this);
            currentButton.setLayoutParams(buttonLayoutParams);
            currentButton.setMaxLines(2);

            // currentLinearLayout stays null only when maxButtonPerRow is 1, so each button then
            // goes straight into the container.
            if(currentLinearLayout != null) {
                currentLinearLayout.addView(currentButton);
            }else{
                buttonContainer.addView(currentButton);
            }
        }
    }

    /**
     * Returns 1 when the second width from getButtonMaxWidths exceeds the first; otherwise returns
     * how many of the second width fit in maxWidth.
     */
    int getMaxButtonPerRow(ButtonFactory buttonFactory, SMNotificationButton[] buttons, float maxWidth) {
        float buttonMinMaxWidths[] = buttonFactory.getButtonMaxWidths(R.layout.sm_dialog_button,
                                                                activity.getLayoutInflater(),
                                                                maxWidth,
                                                                buttons,
                                                                R.style.Melvarel_Dialog_ButtonContainer,
                                                                R.style.Melvarel_Dialog_Button);

        // Example: maxWidth 762 with widths {300, 180} gives floor(762/180) = 4, while widths
        // {150, 180} give 1.
        int maxButtonPerRow = buttonMinMaxWidths[1] > buttonMinMaxWidths[0] ? 1 : (int)Math.floor(maxWidth / buttonMinMaxWidths[1]);

        return maxButtonPerRow;
    }
}
