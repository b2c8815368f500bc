/*
 * Holds a plugin's name, description, free flag and list of PluginPackagesItem packages. The
 * fields are public, so they can be read or set directly as well as through the getters and
 * setters.
 */
package com.belravan.unnayan.model;

import java.util.ArrayList;

public class RetItem {

    public String PluginName;
    public String PluginDescription;
    /**
     * This is a boxed Boolean, so it is null until set, and unboxing it while null throws.
     */
    public Boolean isPluginFree;
    public ArrayList<PluginPackagesItem> packages;

    public ArrayList<PluginPackagesItem> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<PluginPackagesItem> packages) {
        this.packages = packages;
    }

    public String getPluginName() {
        return PluginName;
    }

    public void setPluginName(String pluginName) {
        PluginName = pluginName;
    }

    public String getPluginDescription() {
        return PluginDescription;
    }

    public void setPluginDescription(String pluginDescription) {
        PluginDescription = pluginDescription;
    }

    public Boolean getPluginFree() {
        return isPluginFree;
    }

    public void setPluginFree(Boolean pluginFree) {
        isPluginFree = pluginFree;
    }
}
