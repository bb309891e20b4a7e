/*
 * Starts the Oblazo SDK with an app key, the sender id read from the project_id string resource
 * and MainActivity's class name as the default activity. It then registers
 * OblazoJavascriptInterface on the page's WebView as "ReskytHandlerOblazo"; destroy does nothing.
 */
package com.talrenix.plugins.oblazo;

import android.content.Context;
import android.webkit.WebView;

import com.oblazo.android.Oblazo;
import com.oblazo.android.push.Configuration;
import com.talrenix.MainActivity;
import com.talrenix.R;
import com.talrenix.plugins.PluginInterface;

public class OblazoPlugin implements PluginInterface {
    @Override
    public void init(Context context) {
        String senderId = context.getResources().getString(R.string.project_id);
        Configuration configuration = new Configuration.Builder(
                "YOUR_OBLAZO_APP_KEY", senderId)
                .setDefaultActivity(MainActivity.class.getName())
                .build();
        Oblazo.init(context, configuration);

        // The context must be a MainActivity, since it is cast both for the WebView lookup and for
        // the bridge.
        WebView mWebView = ((MainActivity)context).findViewById(R.id.webview);
        mWebView.addJavascriptInterface(new OblazoJavascriptInterface(((MainActivity) context), mWebView, context), "ReskytHandlerOblazo");
    }

    @Override
    public void destroy(Context context) {

    }
}
