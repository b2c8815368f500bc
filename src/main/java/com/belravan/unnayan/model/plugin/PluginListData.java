package com.belravan.unnayan.model.plugin;

/**
 * The plugins of a group and the plugin types that can be created.
 */
public class PluginListData {
    private PluginType[] pluginTypes;
    private Plugin[] plugins;

    public PluginType[] getPluginTypes() {
        return pluginTypes;
    }

    public Plugin[] getPlugins() {
        return plugins;
    }
}
