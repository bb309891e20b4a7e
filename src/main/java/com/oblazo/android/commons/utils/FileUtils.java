package com.oblazo.android.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Clase con utilidades para leer archivos.
 */
public class FileUtils {

    /**
     * Obtiene como cadena el contenido perteneciente a una url.
     *
     * @param url Url del archivo.
     * @return Contenido en formato cadena.
     */
    public static String readFile(String url) {
        // Returns null for a null url or for any IOException, including a malformed url.
        // openStream does network I/O for http(s) urls, so call this off the main thread.
        String html = null;
        if (url != null) {
            try {
                URL _url = new URL(url);
                InputStream in = _url.openStream();
                StringBuffer sb = new StringBuffer();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                byte[] b = new byte[1024];
                int leidos = -1;
                while ((leidos = in.read(b)) != -1) {
                    bytes.write(b, 0, leidos);
                }
                sb.append(new String(bytes.toByteArray()));

                html = sb.toString();

                in.close();
            } catch (IOException e) {
                android.util.Log.e("Error getHTML->", e.getMessage());
            }
        }

        return html;
    }
}
