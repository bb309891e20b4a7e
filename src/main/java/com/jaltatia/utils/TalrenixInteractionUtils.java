package com.jaltatia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Clase helper que se encarga de todas las interacciones de talrenix
 */
public class TalrenixInteractionUtils {

    private static String talrenixPackageName = "com.talrenix.reader";


    /**
     * Devuelve si un paquete existe o no dado el manager
     *
     * @param targetPackage package a comprobar
     * @return true si el paquete existe en caso contrario false.
     */
    private static boolean doesPackageExists(String targetPackage, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the thrown NameNotFoundException signals absence; the returned info is not
            // used.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Devuelve true si talrenix esta instalado en el dispositivo
     * @return boolean si talrenix esta instalado en el disposito
     */
    public static boolean isTalrenixInstalled(Context context) {
        return doesPackageExists(talrenixPackageName, context);
    }

    /**
     * Metodo encargado de abrir talrenix en el caso de estar instalado.
     * Devuelve false si no se ha encontrado la actividad de talrenix.
     */
    public static boolean openTalrenixApp(Context context) {
        Intent sendIntent = new Intent("com.talrenix.reader.Welcome");
        boolean packageFound;
        // Resolving first avoids ActivityNotFoundException. Matching is by action, so any app that
        // declares this action counts as found.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(sendIntent);
            packageFound = true;
        } else {
            packageFound = false;
        }
        return packageFound;
    }

    /**
     * Abre la página de talrenix en la store. Devuelve false si no se ha podido abrir la store.
     */
    public static boolean openTalrenixPageInTheStore(Context context) {
        boolean noPlayStore = false;
        try {
            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + talrenixPackageName));
            context.startActivity(intentMarket);
            noPlayStore = true;
        } catch (Exception e) {
            LogUtil.w("CDLAPP", "No PlayStore found", e);
        }
        return noPlayStore;
    }

}
