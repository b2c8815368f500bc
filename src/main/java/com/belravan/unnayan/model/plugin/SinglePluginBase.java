package com.belravan.unnayan.model.plugin;

/**
 * Reply of the single-plugin calls (detail, create, package update): the plugin under data.Plugin.
 */
public class SinglePluginBase {
    private Data data;

    public Plugin getPlugin() {
        return data == null ? null : data.Plugin;
    }

    private static class Data {
        private Plugin Plugin;
    }
}
