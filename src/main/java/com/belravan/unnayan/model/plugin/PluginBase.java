package com.belravan.unnayan.model.plugin;

import java.util.List;

/**
 * Reply of the group plugins call.
 */
public class PluginBase {
    private PluginListData data;

    public PluginListData getData() {
        return data;
    }
}
