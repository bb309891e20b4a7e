/*
 * Builds a dialog fragment that is set up through chained setters before it is shown. The dialog
 * type selects a loading dialog or one with one, two or three buttons, and every type uses the
 * same layout. The loading type shows the progress bar and cannot be cancelled by touching
 * outside. The button types show the first one, two or three buttons, each with its text and
 * listener. The fragment instance is retained across recreation, so onCreateDialog rebuilds the
 * dialog from the retained fields.
 */
package com.jaltatia.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrenix.R;

public class CustomDialogFragment extends DialogFragment {

    /* Constants */
    public static final int LOADING_DIALOG = 0,
            ONE_BUTTON_DIALOG = 1,
            TWO_BUTTON_DIALOG = 2,
            THREE_BUTTON_DIALOG = 3;

    /**
     * Unset texts stay empty strings, so the title and message views are blanked rather than
     * keeping the layout's text.
     */
    private int dialogType = LOADING_DIALOG;
    private String dialogText = "",
    dialogTitle = "",
    button1Text = "",
    button2Text = "",
    button3Text = "";
    /**
     * A listener left null makes its button dismiss the dialog.
     */
    private View.OnClickListener onClickButton1 = null,
    onClickButton2 = null,
    onClickButton3 = null;

    /**
     * The loading dialog needs only a title and text; no buttons are set.
     */
    public static CustomDialogFragment createLoadingDialogWith(String title, String text) {
        return new CustomDialogFragment()
                .setDialogType(LOADING_DIALOG)
                .setDialogTitle(title)
                .setDialogText(text);
    }

    public CustomDialogFragment setDialogText(String dialogText) {
        this.dialogText = dialogText;
        return this;
    }

    public CustomDialogFragment setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public CustomDialogFragment setButton1Text(String button1Text) {
        this.button1Text = button1Text;
        return this;
    }

    public CustomDialogFragment setOnClickButton1(View.OnClickListener onClickButton) {
        onClickButton1 = onClickButton;
        return this;
    }

    public CustomDialogFragment setOnClickButton2(View.OnClickListener onClickButton) {
        onClickButton2 = onClickButton;
        return this;
    }

    public CustomDialogFragment setOnClickButton3(View.OnClickListener onClickButton) {
        onClickButton3 = onClickButton;
        return this;
    }

    public CustomDialogFragment setButton2Text(String button2Text) {
        this.button2Text = button2Text;
        return this;
    }

    public CustomDialogFragment setButton3Text(String button3Text) {
        this.button3Text = button3Text;
        return this;
    }

    public CustomDialogFragment setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the configured fields through activity recreation, where
        // this method runs again and rebuilds the dialog from them.
        setRetainInstance(true);
        Dialog dialog;
        switch (dialogType) {
            case LOADING_DIALOG:
                dialog = createLoadingDialog();
                break;
            case ONE_BUTTON_DIALOG:
                dialog = createOneButtonDialog();
                break;
            case TWO_BUTTON_DIALOG:
                dialog = createTwoButtonDialog();
                break;
            case THREE_BUTTON_DIALOG:
                dialog = createThreeButtonDialog();
                break;
            // Unknown types fall back to the loading dialog.
            default:
                dialog = createLoadingDialog();
                break;
        }
        return dialog;
    }

    private Dialog createLoadingDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CDL_Dialog);
        // configureDialog comes before setContentView because Android requires window features to
        // be requested before content is set.
        configureDialog(dialog);
        dialog.setContentView(R.layout.dialog_layout);
        // Texts are set after setContentView because the text views exist only once the layout is
        // set.
        setDialogTexts(dialog);
        dialog.findViewById(R.id.dialog_loading_bar).setVisibility(View.VISIBLE);
        // Overrides the true set in configureDialog, so this line must stay after that call.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private Dialog createOneButtonDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CDL_Dialog);
        configureDialog(dialog);
        dialog.setContentView(R.layout.dialog_layout);
        setDialogTexts(dialog);
        enableButton(dialog, R.id.dialog_button1, button1Text, onClickButton1);
        return dialog;
    }

    private Dialog createTwoButtonDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CDL_Dialog);
        configureDialog(dialog);
        dialog.setContentView(R.layout.dialog_layout);
        setDialogTexts(dialog);
        enableButton(dialog, R.id.dialog_button1, button1Text, onClickButton1);
        enableButton(dialog, R.id.dialog_button2, button2Text, onClickButton2);
        return dialog;
    }

    private Dialog createThreeButtonDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CDL_Dialog);
        configureDialog(dialog);
        dialog.setContentView(R.layout.dialog_layout);
        setDialogTexts(dialog);
        enableButton(dialog, R.id.dialog_button1, button1Text, onClickButton1);
        enableButton(dialog, R.id.dialog_button2, button2Text, onClickButton2);
        enableButton(dialog, R.id.dialog_button3, button3Text, onClickButton3);
        return dialog;
    }

    /**
     * Only buttons passed here are made visible. A null listener is replaced by one that dismisses the
     * dialog.
     */
    private void enableButton(Dialog dialog, int buttonId, String buttonText, View.OnClickListener onClickLister) {
        Button button = (Button) dialog.findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setText(buttonText);
        if (onClickLister != null) {
            button.setOnClickListener(onClickLister);
        } else {
            button.setOnClickListener(dismissDialogOnClickListener());
        }
    }

    private View.OnClickListener dismissDialogOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() closes the dialog and removes the fragment.
                dismiss();
            }
        };
    }

    private void configureDialog(Dialog dialog) {
        // Removes the window title; the layout's own dialog_title view shows the title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setDialogTexts(Dialog dialog) {
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(dialogText);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(dialogTitle);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dialog of a retained fragment from being
        // dismissed while its view is destroyed during recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
