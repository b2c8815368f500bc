package com.belravan.unnayan.model.plugin;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A kind of plugin that can be created, with its fixed description, logo and showcase image.
 */
public class PluginType extends GsonParcelable {
    public static final Creator<PluginType> CREATOR = creator(PluginType.class);

    private String name;
    private String pluginFixedDescription;
    private String pluginFixedLogo;
    private String pluginFixedShowcaseImage;
    private int type;

    public String getName() {
        return name;
    }

    public String getPluginFixedDescription() {
        return pluginFixedDescription;
    }

    public String getPluginFixedLogo() {
        return pluginFixedLogo;
    }

    public String getPluginFixedShowcaseImage() {
        return pluginFixedShowcaseImage;
    }

    public int getType() {
        return type;
    }
}
