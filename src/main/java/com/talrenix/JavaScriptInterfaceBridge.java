package com.talrenix;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Una clase con métodos @JavascriptInterface para llamadas JavaScript a métodos nativos
 **/
public class JavaScriptInterfaceBridge {

    protected MainActivity parentActivity;
    protected WebView mWebView;

    public JavaScriptInterfaceBridge(MainActivity parentActivity, WebView mWebView) {
        this.parentActivity = parentActivity;
        this.mWebView = mWebView;
    }

    /**
     * Solicita el UUID del dispositivo a executar en el callbackName que devuelve un string con el UUID
     *
     * @param callbackName nombre de la funcion JS a executar con el UUID del dispositivo
     */
    @JavascriptInterface
    public void getDeviceUUID(String callbackName) {
        if (callbackName != null) {
            mWebView.post(() -> mWebView.evaluateJavascript(
                    callbackName + "('" + Constants.UUID + "')", null));
        }
    }


    @JavascriptInterface
    public void setStatusBarColor(String color) {
        this.parentActivity.setStatusBarColor(color);
    }

    @JavascriptInterface
    public void setStatusBarGrey() {
        this.parentActivity.setStatusBarGrey();
    }
    /**
     * Crea y guarda un fichero a partir de la URL en base64 que se le suministra
     *
     * @param base64Url URL en base64 con el contenido del fichero
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Url) {
        this.parentActivity.createAndSaveFileFromBase64Url(base64Url);
    }


    /**
     * Solicita el token del dispositivo a executar en el callbackName que devuelve un string con el token
     *
     * @param callbackName nombre de la funcion JS a executar con el token del dispositivo
     */
    @JavascriptInterface
    public void getDevicePushToken(String callbackName) {
        if (callbackName != null) {
            mWebView.post(() -> mWebView.evaluateJavascript(
                    callbackName + "('" + Constants.TOKEN + "')", null));
        }
    }



}
