/*
 * Lifecycle pair that every plugin implements: PluginsLoader calls init right after reflection
 * creates the plugin, and calls destroy on teardown.
 */
package com.talrenix.plugins;

import android.content.Context;

public interface PluginInterface {
    public void destroy(Context context);
    public void init(Context context);
}
