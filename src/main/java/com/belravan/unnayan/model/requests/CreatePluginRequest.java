package com.belravan.unnayan.model.requests;

import com.belravan.unnayan.model.plugin.PluginPaidPackage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the create-plugin call: the group and profile creating it, the plugin's name,
 * description, type, whether it is paid (with its packages), logo and showcase image.
 */
public class CreatePluginRequest {
    @SerializedName("tokn")
    private String token;
    private String gid;
    private String pid;
    private String name;
    private String desc;
    private int type;
    private boolean isp;
    private List<PluginPaidPackage> packages;
    private String logo;
    private String showcase;

    public CreatePluginRequest(String token, String gid, String pid, String name, String desc, int type,
                               boolean isp, List<PluginPaidPackage> packages, String logo, String showcase) {
        this.token = token;
        this.gid = gid;
        this.pid = pid;
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.isp = isp;
        this.packages = packages;
        this.logo = logo;
        this.showcase = showcase;
    }
}
