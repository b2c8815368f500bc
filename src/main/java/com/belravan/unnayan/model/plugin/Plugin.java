/*
 * A group plugin parsed by field name, so underscore names such as thumb_url and showcase_url are
 * the reply's own keys, and renaming a field breaks the mapping. It is parcelled through
 * GsonParcelable by way of CREATOR.
 */
package com.belravan.unnayan.model.plugin;

import com.belravan.unnayan.model.GsonParcelable;

import java.util.ArrayList;

/**
 * A plugin of a group: name, category, paid flag (isp), status and thumbnail; the detail call adds
 * its description, showcase image and packages.
 */
public class Plugin extends GsonParcelable {
    public static final Creator<Plugin> CREATOR = creator(Plugin.class);

    private String _id;
    private int catg;
    private String catg_v;
    private boolean isp;
    private String name;
    private int pstatus;
    private String pstatus_v;
    private String thumb_url;
    private String desc;
    private String showcase_url;
    /**
     * getPackages returns this list itself, not a copy, so edits made through it change the
     * plugin; it is null when the reply has no packages key.
     */
    private ArrayList<PluginPaidPackage> packages;

    public String get_id() {
        return _id;
    }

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

    public String getDesc() {
        return desc;
    }

    public String getShowcase_url() {
        return showcase_url;
    }

    public ArrayList<PluginPaidPackage> getPackages() {
        return packages;
    }
}
