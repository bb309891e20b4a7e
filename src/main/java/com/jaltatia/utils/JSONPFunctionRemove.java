package com.jaltatia.utils;

public class JSONPFunctionRemove {

    private static final String CALLBACK = "callback(";

    /**
     * Elimina la función callback de una respuesta JSONP
     *
     * @param response respuesta JSONP
     * @return respuesta JSON
     */
    public static String removeCallbackFunction(String response) {
        String stringToHandle = response.trim();
        // Input without the prefix is returned untrimmed.
        if (stringToHandle.toLowerCase().startsWith(CALLBACK)) {
            // Drops the last two characters and then every "callback(", so "callback({\"a\":1});"
            // becomes "{\"a\":1}".
            return stringToHandle.substring(0, stringToHandle.length() - 2).replace(CALLBACK, "");
        }
        return response;
    }

}
