/*
 * Loads a fixed list of plugin classes by name through reflection, initializes each with the
 * stored context, and keeps those that load. shouldOverrideUrl sends a WebView request to every
 * plugin that also implements WebViewUrlOverridePlugin and merges their answers. The result is
 * true if any plugin returned true, false if some plugin answered and none said true, and null if
 * none answered.
 */
package com.talrenix.plugins;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Plugin registry of the running MainActivity. Plugins are created and initialized in the constructor,
 * once per activity: destroy clears the singleton.
 */
public class PluginsLoader {
    public static volatile PluginsLoader instance = null;
    /**
     * Kept in load order, which is also the order in which shouldOverrideUrl asks the plugins.
     */
    public final List<PluginInterface> plugins = new ArrayList<>();
    public final Context context;

    public PluginsLoader(Context context) {
        this.context = context;
        this.loadPlugins();
    }

    /**
     * Double-checked locking on the volatile field. The context of the first caller since the last
     * destroy is kept, and later contexts are ignored.
     */
    public static PluginsLoader getInstance(Context context) {
        // Reading the volatile field once into a local means the fast path costs a single volatile
        // read.
        PluginsLoader localRef = instance;
        if (localRef != null) return localRef;
        synchronized (PluginsLoader.class) {
            if (instance == null) {
                instance = new PluginsLoader(context);
            }
            localRef = instance;
        }
        return localRef;
    }

    /**
     * Calls destroy on each plugin and clears the singleton, so that the next activity gets its own
     * plugins.
     */
    public void destroy() {
        for (final PluginInterface plugin: this.plugins) {
            plugin.destroy(this.context);
        }
        instance = null;
    }

    /**
     * A name here whose class cannot be found is only logged in loadPlugins and skipped, while the
     * remaining plugins still load.
     */
    public final List<String> getPluginClassNames(){
        List<String> pluginClassNames = new ArrayList<>();
        pluginClassNames.add("com.talrenix.plugins.CustomTabsUrlInterceptorByDomain");
        pluginClassNames.add("com.talrenix.plugins.NativeBrowserUrlInterceptorByDomain");
        pluginClassNames.add("com.talrenix.plugins.reviewManagerPlugin.ReviewManagerPlugin");
        pluginClassNames.add("com.talrenix.plugins.nativeSharePlugin.NativeSharePlugin");
        pluginClassNames.add("com.talrenix.plugins.firebaseAnalytics.FirebaseAnalyticsPlugin");
        pluginClassNames.add("com.talrenix.plugins.oblazo.OblazoPlugin");
        return pluginClassNames;
    }

    public final void loadPlugins() {
        for (String pluginClassName : this.getPluginClassNames()) {
            try {
                Class<?> clazz = Class.forName(pluginClassName);
                // Class.newInstance needs an accessible no-argument constructor. A class that does
                // not implement PluginInterface throws ClassCastException here, and the catch
                // below does not handle it.
                PluginInterface plugin = (PluginInterface)clazz.newInstance();
                // init runs before the plugin is added, so a plugin whose init throws an unchecked
                // exception is never kept, and the exception propagates out of the constructor.
                plugin.init(this.context);
                this.plugins.add(plugin);
            } catch (ClassNotFoundException |
                     IllegalAccessException |
                     InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        final List<WebViewUrlOverridePlugin> urlOverrideplugins = this.plugins.stream()
                .filter(plugin -> plugin instanceof WebViewUrlOverridePlugin)
                .map(plugin -> (WebViewUrlOverridePlugin) plugin)
                .collect(Collectors.toList());
        // Every override plugin is called, even after one has returned true, because all results
        // are collected before any is checked. Each plugin may act, so two matching interceptors
        // can both open the same URL.
        final List<Boolean> results = urlOverrideplugins.stream()
                .map(plugin -> plugin.shouldOverrideUrl(view, request))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // For results [false, true] the answer is true, and for [false] it is false. When every
        // plugin returned null, the list is empty and null is returned.
        if (!results.isEmpty()) {
            return results.stream()
                    .filter(result -> {
                        if (result) return true;
                        return false;
                    })
                    .findAny()
                    .isPresent();
        }

        return null;
    }
}
