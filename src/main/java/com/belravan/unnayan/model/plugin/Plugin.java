package com.belravan.unnayan.model.plugin;

import com.belravan.unnayan.model.GsonParcelable;

/**
 * A plugin of a group: name, category, paid flag (isp), status and thumbnail.
 */
public class Plugin extends GsonParcelable {
    public static final Creator<Plugin> CREATOR = creator(Plugin.class);

    private int catg;
    private String catg_v;
    private boolean isp;
    private String name;
    private int pstatus;
    private String pstatus_v;
    private String thumb_url;

    public int getCatg() {
        return catg;
    }

    public String getCatg_v() {
        return catg_v;
    }

    public boolean getIsp() {
        return isp;
    }

    public String getName() {
        return name;
    }

    public int getPstatus() {
        return pstatus;
    }

    public String getPstatus_v() {
        return pstatus_v;
    }

    public String getThumb_url() {
        return thumb_url;
    }
}
