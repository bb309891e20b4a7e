/*
 * Displays an in-app message in one of two ways, each using an AsyncTask. showInApp downloads the
 * text at the message's content URL off the main thread, then hands it to InAppUtils.drawInApp to
 * render into the given WebView and reports through the optional callback. showPopUp only reads
 * the content URL and gives it to a new InAppPopUp. The post-execute work, including every
 * callback, runs on the main thread.
 */
package com.oblazo.android.inapp.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class InAppNotification {

    /**
     * Static and reassigned on each call, so one logger is shared by every display in progress.
     */
    private static Log log;

    public static void showInApp(final Context context, final WebView hole, final InApp inApp, @Nullable final ShowInAppCallback show) {
        log = new Log("[IND]InAppNotification", context);
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                String contentUrl = inApp.getProperties().getContentUrl();
                String absoluteUrl = "";
                try {
                    // Lines are joined with no separator, so a body of two lines, a and b, becomes
                    // ab; on an IOException the text read so far, possibly empty, is returned.
                    URL url = new URL(contentUrl);
                    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null)
                        absoluteUrl = absoluteUrl.concat(inputLine);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return absoluteUrl;
            }

            @Override
            public void onPostExecute(String baseUrl) {
                super.onPostExecute(baseUrl);
                try {
                    // Any exception from drawing, or from the callbacks below, lands in the catch
                    // and is reported through onFail.
                    InAppUtils.drawInApp(context, inApp, hole, baseUrl, show);
                    final int showTime = inApp.getProperties().getShowTime();
                    // A showTime of 0 means no timer; otherwise postDelayed treats it as
                    // milliseconds, so 5000 fires onShowTimeFinished after five seconds.
                    if (showTime != 0 && show != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                show.onShowTimeFinished(inApp.getSchema().getCode(), hole, showTime);
                            }
                        }, showTime);
                    }
                    // The timer is scheduled first, then onSuccess and onLoad run in that order;
                    // if onLoad throws, onFail also runs after onSuccess has already been called.
                    if (show != null) {
                        show.onSuccess(inApp);
                    }
                    if (show != null) {
                        show.onLoad(inApp.getSchema().getCode(), hole);
                    }
                } catch (Exception e) {
                    if (show != null) {
                        show.onFail(inApp.getSchema().getCode(), hole, e.getMessage());
                    }
                }
            }
        }.execute();
    }

    public static void showPopUp(final Context context, final View view, final InApp inApp, @Nullable final ImageButton closeIcon, final boolean closeIconDisabled, @Nullable final ShowInAppCallback show) {
        log = new Log("[IND]InAppNotification", context);
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // No network work happens here; the pop-up receives the URL itself, not downloaded
                // content.
                return inApp.getProperties().getContentUrl();
            }

            @Override
            public void onPostExecute(String baseUrl) {
                super.onPostExecute(baseUrl);
                new InAppPopUp(context, baseUrl, view, inApp, closeIcon, closeIconDisabled, show);
            }
        }.execute();
    }
}
