/*
 * Replaces the page's navigator.canShare and navigator.share with versions that call the
 * NativeShare bridge. init registers the plugin on the default EventBus, registers
 * NativeShareJavascriptInterface under the name "NativeShare" and keeps the WebView. Each
 * PageStartEvent then evaluates the script in the page. In that script, canShare sends only file
 * metadata, while share reads every file into Base64 and makes one synchronous bridge call whose
 * "OK" result resolves the promise.
 */
package com.talrenix.plugins.nativeSharePlugin;

import android.content.Context;
import android.webkit.WebView;

import com.talrenix.MainActivity;
import com.talrenix.R;
import com.talrenix.events.PageLoadFinishEvent;
import com.talrenix.events.PageStartEvent;
import com.talrenix.plugins.PluginInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NativeSharePlugin implements PluginInterface {
    public MainActivity activity;
    public WebView webView;

    /**
     * Subscribed but empty, so the script is injected only at page start.
     */
    @Subscribe
    public void onEvent(PageLoadFinishEvent event) {
    }

    @Subscribe
    public void onEvent(PageStartEvent event) {
        injectShareScript();
    }

    public final void injectShareScript() {
        // Page events that arrive before init has stored the WebView are ignored.
        if (this.webView == null) {
            return;
        }

        // toBase64 builds a binary string byte by byte and encodes it with btoa, matching the
        // Base64.DEFAULT decode in Java. An undefined title, text or url is sent as null, which
        // the bridge treats as absent.
        String js = "const toBase64 = async (file) => {\n" +
                "  const ab = await file.arrayBuffer();\n" +
                "  let bin = \"\";\n" +
                "  const bytes = new Uint8Array(ab);\n" +
                "  for (let i = 0; i < bytes.byteLength; i++) bin += String.fromCharCode(bytes[i]);\n" +
                "  return btoa(bin);\n" +
                "};\n" +
                "\n" +
                "const buildCanSharePayload = ({ files = [], title, text, url } = {}) => ({\n" +
                "  title: title ?? null,\n" +
                "  text: text ?? null,\n" +
                "  url: url ?? null,\n" +
                "  files: Array.from(files || []).map(f => ({\n" +
                "    name: f.name,\n" +
                "    type: f.type || \"application/octet-stream\",\n" +
                "    size: f.size ?? 0,\n" +
                "    lastModified: f.lastModified ?? 0\n" +
                "  }))\n" +
                "});\n" +
                "\n" +
                "const buildSharePayload = async ({ files = [], title, text, url } = {}) => {\n" +
                "  const arr = await Promise.all(Array.from(files || []).map(async (f) => ({\n" +
                "    name: f.name,\n" +
                "    type: f.type || \"application/octet-stream\",\n" +
                "    data: await toBase64(f) // <- put the bytes here\n" +
                "  })));\n" +
                "  return { title: title ?? null, text: text ?? null, url: url ?? null, files: arr };\n" +
                "};\n" +
                "\n" +
                "// Override\n" +
                "navigator.canShare = (data = {}) => {\n" +
                "  try {\n" +
                "  debugger;\n" +
                "    if (!(\"NativeShare\" in window)) return false;\n" +
                "    const payload = buildCanSharePayload(data);\n" +
                "    return !!window.NativeShare.canShare(JSON.stringify(payload));\n" +
                "  } catch {\n" +
                "    return false;\n" +
                "  }\n" +
                "};\n" +
                "\n" +
                "navigator.share = async (data = {}) => {\n" +
                "  if (data == null || typeof data !== \"object\") {\n" +
                "    throw new TypeError(\"share() requires a dictionary argument.\");\n" +
                "  }\n" +
                "  const hasSomething =\n" +
                "    (data.title && data.title.length) ||\n" +
                "    (data.text && data.text.length) ||\n" +
                "    (data.url && data.url.length) ||\n" +
                "    (data.files && data.files.length);\n" +
                "  if (!hasSomething) {\n" +
                "    throw new TypeError(\"share() requires title, text, url or files.\");\n" +
                "  }\n" +
                "  if (typeof navigator.canShare === \"function\" && !navigator.canShare(data)) {\n" +
                "    throw new DOMException(\"Unsupported data to share\", \"NotSupportedError\");\n" +
                "  }\n" +
                "\n" +
                "  const payload = await buildSharePayload(data);\n" +
                "  const res = window.NativeShare.share(JSON.stringify(payload));\n" +
                "  if (res !== \"OK\") throw new DOMException(res || \"Share aborted\", \"AbortError\");\n" +
                "  // resolves undefined on success, like the spec\n" +
                "};\n";

        // The script's completion value is discarded because no result callback is passed.
        this.webView.evaluateJavascript(js, null);
    }

    @Override
    public void init(Context context) {
        EventBus.getDefault().register(this);

        context.getResources().getString(R.string.project_id);
        this.activity = (MainActivity) context;

        WebView mWebView = this.activity.findViewById(R.id.webview);
        // The script checks for "NativeShare" in window, so renaming either side makes
        // navigator.canShare return false and navigator.share throw NotSupportedError.
        mWebView.addJavascriptInterface(new NativeShareJavascriptInterface(this.activity, mWebView, context), "NativeShare");
        this.webView = mWebView;
    }

    @Override
    public void destroy(Context context) {
        // After this, page starts no longer inject the script, while the JavaScript interface
        // stays registered on the WebView.
        EventBus.getDefault().unregister(this);
    }
}
