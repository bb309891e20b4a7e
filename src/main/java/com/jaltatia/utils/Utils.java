/*
 * Static helpers shared across the app: posting bus events on the main thread, reading version
 * data through the application singleton, formatting dates, building cover image urls and turning
 * streams or HTTP responses into strings. Response conversion takes the charset from the body's
 * mime type and hands it to the line-based stream reader, which releases its reader through close.
 */
package com.jaltatia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.jaltatia.CDLApplication;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.squareup.otto.Bus;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.client.Response;

/**
 * Clase que agrupa utilidades de la aplicación
 *
 */
public class Utils {

    private static String streamToString(InputStream inputStream) {
        String result;
        try {
            result = CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e(e);
            // On a read failure a fixed marker text is returned instead of throwing.
            result = "ERROR PARSING STREAM";
        }
        return result;
    }

    /**
     * Publica un evento en el bus desde el hilo principal
     * @param bus bus en el que se publica el evento
     * @param event evento a publicar
     */
    public static void postEventFromBackgroundThread(final Bus bus, final Object event) {
        // A handler on the main looper queues the post, so this returns at once and subscribers
        // run on the UI thread; an exception from the bus is logged as a warning instead of
        // crashing that thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bus.post(event);
                } catch (Exception e) {
                    LogUtil.w(e.getMessage());
                }
            }
        });
    }

    /**
     * Genera una url para obtener la imagen de la portada
     * @param isbn
     */
    public static String getCoverUrlFrom(String isbn) {
        // Keeps the part before the first dot, then uses its last two characters as a folder key:
        // for 9788408123456.epub the key is 56. Fewer than two characters before the dot makes
        // substring throw.
        String isbnWithoutExtension = isbn.split("\\.")[0];
        final String key = isbnWithoutExtension.substring(isbnWithoutExtension.length() - 2,isbnWithoutExtension.length());
        return String.format("https://images.bookstore.example/a/l/t0/%s/%s.jpg", key, isbnWithoutExtension);
    }

    /**
     * Devuelve la versión actual de la apk.
     */
    public static int getAppVersionCode() {
        // Reads from the application singleton, so callers need no context; stays 0 if the package
        // lookup fails.
        int appVersion = 0;
        try {
            Context context = CDLApplication.getInstance();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return appVersion;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context context = CDLApplication.getInstance();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return versionName;
    }

    public static String getCurrentDateString(String pattern) {
        // A fixed Spanish locale keeps month and day names the same whatever the device language,
        // and a new formatter per call avoids sharing a SimpleDateFormat across threads.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, new Locale("es","ES"));
        return  formatter.format(new Date());
    }

    public static String convertResponseToString(Response response) throws IOException {
        String contentType = response.getBody().mimeType();
        String enconding = extractCharset(contentType);

        // A null line separator means the body's lines are joined with their line breaks dropped.
        return convertStreamToString(response.getBody().in(), null, enconding);
    }


    private static String extractCharset (String contentType) {
        String enconding = "UTF-8";

        if (contentType != null) {
            final String [] parts = contentType.split(";");

            if (parts.length != 0) {
                for (String m: parts){
                    // For text/html; charset=ISO-8859-1 the second part trims to
                    // charset=ISO-8859-1, pos is 0 and the text after the eight-character prefix,
                    // ISO-8859-1, is taken; with no charset part UTF-8 is kept.
                    m = m.trim();
                    final int pos = m.indexOf("charset=");
                    if (pos != -1) {
                        enconding = m.substring(pos + "charset=".length());
                        break;
                    }
                }
            }
        }

        return enconding;
    }

    /**
     * Método auxiliar encargado de convertir un stream a String
     * @param is El flujo de datos a convertir en a un string
     * @param carriageReturn caracter de salto de carro
     * @param enconding enconding
     */
    public static String convertStreamToString(InputStream is, String carriageReturn, String enconding) throws IOException {
        BufferedReader reader = null;
        final StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is, enconding == null ? "UTF-8" : enconding));
            String line;
            if (carriageReturn == null) {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } else {
                // readLine strips line endings, so the separator follows every line, the last one
                // included: lines a and b with separator \n give a\nb\n.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(carriageReturn);
                }
            }
        } finally {
           // Closing the buffered reader also closes the wrapped stream; close does nothing when
           // given null.
           Utils.close(reader);
        }
        return sb.toString();
    }

    public static void close(Closeable channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable t){
                // Any failure while closing is logged and swallowed, so a finally block can call
                // this without hiding an earlier exception.
                LogUtil.w(t);
            }
        }
    }
}
