/*
 * Shows an in-app message as a centred popup window with a dimmed background, whose body is HTML
 * downloaded from a URL into a WebView. The constructor calls draw, which inflates the layout,
 * rounds the card, wires a close button, sizes the window from the schema dimensions, starts a
 * worker thread that fetches and rewrites the HTML for InAppUtils.drawInApp, and then shows the
 * window. The popupWindow field is shared by draw, darkBackground, the close listener, the click
 * handlers and the show-time timer, so draw must run before any of them can dismiss it. Events at
 * each stage are forwarded to the optional ShowInAppCallback.
 */
package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.oblazo.android.R;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Popup Class
 */
public class InAppPopUp {

    /**
     * Created anew by each draw call; dismissed by the close button, by click handlers when the
     * preference allows, or by the show-time timer.
     */
    PopupWindow popupWindow;
    /**
     * Static, so every popup shares it; each draw call replaces it.
     */
    private static Log log;

    /**
     * InApp PopUp constructor
     */
    public InAppPopUp(Context context, String contentUrl, View v, InApp inApp, @Nullable ImageButton close, boolean hidden, @Nullable ShowInAppCallback show) {
        // Milliseconds, since InAppProperties multiplies the JSON seconds by 1000; 0 means no
        // timer, so the popup stays until it is closed.
        int time = inApp.getProperties().getShowTime();
        draw(context, contentUrl, v, inApp, close, hidden, show);
        if (time != 0) {
            // draw has already run, so popupWindow is set when the timer fires. Ticks are ignored;
            // for example showTime 5 in JSON gives 5000 ms, and after 5 s onShowTimeFinished(code,
            // null, 5000) is sent and the window is dismissed.
            new CountDownTimer(time, 1000) {
                public void onFinish() {
                    if (show != null) show.onShowTimeFinished(inApp.getSchema().getCode(), null, time);
                    popupWindow.dismiss();
                }

                public void onTick(long millisUntilFinished) {
                    //Not Implemented
                }
            }.start();
        }
    }

    /**
     * Shows the window centred over the window of v, then dims what lies behind it.
     */
    private void darkBackground(Context context, View v) {
        if (popupWindow != null) {
            // show the popup window
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            // Dim the screen behind the popup
            if (v != null && popupWindow.getContentView().getParent() != null) {
                // The content view gets this parent only once it has been shown, so this step must
                // follow showAtLocation. The parent is the popup's own window view, so its params
                // are WindowManager.LayoutParams, and updating them with FLAG_DIM_BEHIND and
                // dimAmount 0.5 dims the screen to half strength.
                View container = (View) popupWindow.getContentView().getParent();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) (container).getLayoutParams();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.5f;
                wm.updateViewLayout(container, layoutParams);
            }
        }
    }

    /**
     * Draw html in a web view
     */
    @SuppressLint("ClickableViewAccessibility")
    public void draw(Context context, String contentUrl, View v, InApp inApp, @Nullable ImageButton close, boolean hidden, @Nullable ShowInAppCallback show) {
        log = new Log("[IND]InAppPopUp", context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the views have no parent yet and the card can be handed to
        // PopupWindow directly.
        View popupView = inflate.inflate(R.layout.webview_popup, null, false);

        final WebView popUp = popupView.findViewById(R.id.inAppPopUp);

        ImageButton btn = popupView.findViewById(R.id.imageView);
        final CardView linearLayout = popupView.findViewById(R.id.layoutWebView);
        RelativeLayout webViewLayout = popupView.findViewById(R.id.webViewLayout);

        popupWindow = new PopupWindow(linearLayout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(inApp.getProperties() != null && inApp.getProperties().getLayout() != null && inApp.getProperties().getLayout().getBorderRadius() != null){
            float dp = context.getResources().getDisplayMetrics().density;
            Integer rad = Integer.parseInt(inApp.getProperties().getLayout().getBorderRadius());
            // The border radius is taken as dp and turned into pixels, plus 0.5 for rounding; for
            // example "8" at density 2.0 gives 16.5.
            linearLayout.setRadius((rad * dp) + 0.5f);
        }

        try {
            // When hidden is true, no click listener is attached to any close button.
            if (!hidden) {
                // The custom close button replaces the default one when given
                View closeButton = close;
                if (close != null) {
                    // A caller button with no layout params gets wrap-content params aligned to
                    // the parent's end edge.
                    if (close.getLayoutParams() == null) {
                        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        rParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                        close.setLayoutParams(rParams);
                    }

                    // A view can have only one parent, and addView throws IllegalStateException
                    // otherwise, so the button is first detached from wherever it sits.
                    if (close.getParent() != null) {
                        ((ViewGroup) close.getParent()).removeView(close);
                    }

                    btn.setVisibility(View.GONE);
                    webViewLayout.addView(close);//add
                } else {
                    btn.setVisibility(View.VISIBLE);
                    closeButton = btn;
                }
                // The close steps run in a fixed order: record dismiss-forever first if the
                // properties ask for it, then notify didClosed, then dismiss.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inApp.getProperties().getDismissForever()) {
                            PopUpUtils.addNewInAppToDismissForever(context, inApp);
                        }
                        if (show != null) {
                            show.didClosed();
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            // Success is reported before the HTML has been fetched or shown.
            if (show != null) {
                show.onSuccess(inApp);
            }

            float density = context.getResources().getDisplayMetrics().density;
            float webWidth =  (inApp.getSchema().getWidth() * density);
            float webHeight = (inApp.getSchema().getHeight() * density);

            webWidth = PopUpUtils.changeToDP(context, webWidth);
            webHeight = PopUpUtils.changeToDP(context, webHeight);
            // One scale factor is applied to both sides, so the schema's aspect ratio is kept.
            double scale = PopUpUtils.scalePopUp(webWidth, webHeight);

            // The int cast truncates, so fractional pixels are dropped.
            popupWindow.setWidth((int) (webWidth * scale));
            popupWindow.setHeight((int) (webHeight * scale));

            // Android forbids network access on the main thread, so the fetch runs on a new
            // thread, and drawInApp is then called from that thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL u = new URL(contentUrl);

                        BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
                        String htmlGet = "";
                        String inputLine;
                        // Lines are joined with no line breaks between them.
                        while ((inputLine = in.readLine()) != null)
                            htmlGet = htmlGet.concat(inputLine);
                        in.close();

                        // Only an exact match of the schema size is replaced; for example width
                        // 300 and height 250 turn "width:300px;height:250px" into
                        // "width:100%;height:100%", so the content fills the scaled WebView.
                        htmlGet = htmlGet.replace("width:" + inApp.getSchema().getWidth() + "px;height:" + inApp.getSchema().getHeight() + "px", "width:100%;height:100%");

                        htmlGet = htmlGet.replace("<!DOCTYPE html>", "");

                        // The wrapper forwards each event to show; the two click events may also
                        // dismiss the popup.
                        InAppUtils.drawInApp(context, inApp, popUp, htmlGet, new ShowInAppCallback() {
                            @Override
                            public void didClicked(InApp inApp, InAppAction action) {
                                super.didClicked(inApp, action);
                                // Dismissal is posted to the main looper so it runs on the UI
                                // thread, whichever thread delivers the click.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InAppPreferenceUtils.getClosePopupWhenClicked(context)) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                if (show != null) show.didClicked(inApp, action);
                            }

                            @Override
                            public void didClicked() {
                                super.didClicked();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InAppPreferenceUtils.getClosePopupWhenClicked(context)) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                if (show != null) show.didClicked();
                            }

                            @Override
                            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) {
                                super.didFormError(inApp, errors);
                                if (show != null) show.didFormError(inApp, errors);
                            }

                            @Override
                            public void didFormSubmit(InApp inApp) {
                                super.didFormSubmit(inApp);
                                if (show != null) show.didFormSubmit(inApp);
                            }

                            @Override
                            public void onLoad(String code, WebView view) {
                                if (show != null) show.onLoad(code, view);
                            }

                            @Override
                            public void onFail(String code, WebView view, String message) {
                                if (show != null) show.onFail(code, view, message);
                            }

                            @Override
                            public void onShowTimeFinished(String code, WebView view, int showTime) {
                                if (show != null) show.onShowTimeFinished(code, view, showTime);
                            }
                        });
                    } catch (Exception e) {
                        // Fetch and render errors are only printed here; show.onFail is not called
                        // for them.
                        e.printStackTrace();
                    }
                }
            }).start();

            popupWindow.setContentView(popupView);

            // Make the popupWindow clickable
            popupWindow.setFocusable(true);
            // With focusable and outside-touchable set, a touch outside the popup dismisses it
            // without running the close listener, so dismiss-forever is not recorded and didClosed
            // is not called.
            popupWindow.setOutsideTouchable(true);

            // The window is shown while the worker thread may still be fetching, so it can appear
            // before its content.
            darkBackground(context, v);

            if (show != null) {
                // Sent right after the window is shown, not after the HTML renders; a second
                // onLoad can still arrive through the wrapper callback.
                show.onLoad(inApp.getSchema().getCode(), popUp);
            }
        } catch (Exception e) {
            // Any exception thrown inside the try block is reported as onFail with the exception's
            // message.
            if (show != null) show.onFail(inApp.getSchema().getCode(), popUp, e.getMessage());
        }
    }
}
