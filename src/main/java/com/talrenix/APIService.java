/*
 * Builds endpoint URLs under the base URL and reports location, push token, device id and company
 * value to the "setvars" endpoint. The report is a fire-and-forget GET made on a new background
 * thread.
 */
package com.talrenix;

import android.net.Uri;
import android.util.Log;

import java.net.URL;

public class APIService {
    public static String buildApiUrl(String method) {
        // Plain concatenation relying on BASE_URL ending in a slash, so "setvars" gives BASE_URL
        // followed by "api/setvars".
        String url = Constants.BASE_URL +"api/"+method;

        return url;
    }

    public static void sendSetVars( String lat, String lng , String token , String uuid , String empresa ) {
        new Thread(() -> {
            String requestUrl = buildApiUrl("setvars");
            try {
                // Uri.Builder percent-encodes each value, so raw coordinates and tokens can be
                // passed in unescaped.
                Uri uri = Uri.parse(requestUrl)
                        .buildUpon()
                        .appendQueryParameter("lat", lat)
                        .appendQueryParameter("lng", lng)
                        .appendQueryParameter("token", token)
                        .appendQueryParameter("uuid", uuid)
                        .appendQueryParameter("empresa", empresa)
                        .build();
                requestUrl = uri.toString();

                Log.i(Constants.LOG, "sendSetVars: " + requestUrl );

                URL url = new URL(requestUrl);
                // Opening the input stream is what sends the request. The response body is never
                // read, and failures only reach printStackTrace, so callers learn nothing.
                url.openConnection().getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

}
