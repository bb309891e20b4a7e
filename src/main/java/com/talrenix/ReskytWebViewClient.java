/*
 * Routes WebView navigation and page lifecycle. Each navigation clears pageReady and upgrades
 * plain http links to https. The plugin loader then decides, and if it does not, fixed rules hand
 * mail, phone, SMS, WhatsApp and fragment-tagged URLs to other apps, Custom Tabs or EventBus
 * events. On page start and finish it posts events and injects the init script, which
 * changeContent can swap.
 */
package com.talrenix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrenix.events.CameraScanEvent;
import com.talrenix.events.ClientChangeEvent;
import com.talrenix.events.PageLoadFinishEvent;
import com.talrenix.events.PageStartEvent;
import com.talrenix.plugins.PluginsLoader;

import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;


/**
 * WebViewClient que sobreescribe el shouldOverrideUrlLoading para controlar la carga de URLs
 */
public class ReskytWebViewClient extends WebViewClient {

    /**
     * Script injected on every page start and finish; changeContent replaces it.
     */
    public String initScript;
    public final Context context;
    public String currentUrl;
    public final RskCustomTabsClient customTabsClient;
    public final PluginsLoader pluginsLoader;

    /**
     * Estado interno de la pagina: true una vez inyectado el script inicial
     */
    public final AtomicBoolean pageReady = new AtomicBoolean(false);

    public ReskytWebViewClient(String initScript, Context context, String urlToLoad, PluginsLoader pluginsLoader) {
        this.initScript = initScript;
        this.context = context;
        this.currentUrl = urlToLoad;
        // getInstance returns a shared singleton, so all clients created before its onDestroy
        // share one Custom Tabs connection.
        this.customTabsClient = RskCustomTabsClient.getInstance(context);
        this.pluginsLoader = pluginsLoader;
    }


    public final void injectScript(WebView view){
        // evaluateJavascript is asynchronous, so pageReady turns true once the script is queued,
        // not once it has run.
        view.evaluateJavascript(this.initScript, null);
        this.pageReady.set(true);
    }


    /**
     * Method que intercepta las urls antes de cargarlas en el webview por si es necesario sobreescrir su comportamiento original
     * @param view WebView
     * @param request WebResourceRequest
     * @return true si ha gestionado de manera alternativa la url, false si quieres que el WebView cargue la url normalmente
     */
    public final boolean handleRequestUrl(WebView view, WebResourceRequest request){
        // Plugins decide first: any non-null answer, true or false, is returned as is and the
        // rules below are skipped; null means no plugin claimed the URL.
        Boolean result  = this.pluginsLoader.shouldOverrideUrl(view,request);
        if(result !=null) return result;

        Uri url = request.getUrl();
        String stringUrl = url.toString();
        String scheme = url.getScheme();

        Intent i = null;
        if(scheme != null) {
            switch (scheme) {
                case "mailto":
                case "sms":
                    i = new Intent(Intent.ACTION_SENDTO, url);
                    break;

                case "tel":
                    i = new Intent(Intent.ACTION_DIAL, url);
                    break;

                case "whatsapp":
                    i = new Intent(Intent.ACTION_SEND, url);
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(url.toString().replace("whatsapp://send?text=", "").replace("#native-browser", "")));
                    i.setType("text/plain");
                    i.setPackage("com.whatsapp");
                    break;
            }
        }

        if(i != null) {
            // NEW_TASK lets startActivity work when the context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // Do nothing
            }
            // Returns true even when no app handled the intent, so the WebView never tries to load
            // these schemes itself.
            return true;
        }
        else if(stringUrl.contains("#native-player")) {
            i = new Intent(Intent.ACTION_VIEW);
            String mimeType = "video/*";
            i.setDataAndType(Uri.parse(stringUrl.replace("#native-player","")), mimeType);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
        else if(stringUrl.contains("#native-browser")) {
            stringUrl = stringUrl.replace("#native-browser","");
            Uri webpage = Uri.parse(stringUrl);
            i = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(i);
            return true;
        }
        else if(stringUrl.contains("#enable-push")){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens this app's details page in system settings, identified by a package URI built
            // from the package name.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        }
        else if(stringUrl.contains("#native-scan-url")){
            // Must stay before the "#native-scan" check: any URL containing "#native-scan-url"
            // also contains "#native-scan" and would otherwise be posted with the wrong type.
            EventBus.getDefault().post(new CameraScanEvent("native-scan-url", stringUrl));
            return true;
        }
        else if(stringUrl.contains("#native-scan")){
            EventBus.getDefault().post(new CameraScanEvent("native-scan", stringUrl));
            return true;
        }
        else if(stringUrl.contains("#native-tabs")) {
            // Protocolo interno para gestionar una URL en los "Customtabs"
            Uri webpage = Uri.parse(stringUrl.replace("#native-tabs",""));
            customTabsClient.launchUrl(webpage);
            return true;
        }
        else if(stringUrl.contains("#client-change")){
            // Evento para recibir un cambio de cliente dinamico
            EventBus.getDefault().post(new ClientChangeEvent("client-change", stringUrl, view));
            return true;
        }

        // false lets the WebView load the URL itself.
        return false;
    }


    public void changeContent(String initScript, String targeturl, WebView view, String urlToLoad){
        this.initScript = initScript;
        this.currentUrl = targeturl;
        // Removing every top-level node blanks the page first; the new URL loads only in the
        // callback, after that script has finished.
        view.evaluateJavascript("while(document.firstChild) document.firstChild.remove();", unused -> view.loadUrl(urlToLoad));
    }

    public void onDestroy(){
        // This also clears the shared singleton, so the next getInstance binds a fresh Custom Tabs
        // connection.
        this.customTabsClient.onDestroy();
    }

    @Override
    public void onLoadResource(WebView view, final String url){
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        EventBus.getDefault().post(new PageLoadFinishEvent());
        // onPageStarted injects too, so the init script runs twice per page load.
        this.injectScript(view);
        super.onPageFinished(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        EventBus.getDefault().post(new PageStartEvent());
        this.injectScript(view);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Log.i(Constants.LOG, request.getUrl().toString());

        // Cleared on every navigation, so pageReady stays false until the next page start injects
        // the script again.
        this.pageReady.set(false);

        String targetUrl = request.getUrl().toString();

        if (targetUrl.startsWith("http://")) {
            targetUrl = "https://" + targetUrl.substring(7);
            view.loadUrl(targetUrl);
            return true;
        }


        return handleRequestUrl(view, request);
    }

}
