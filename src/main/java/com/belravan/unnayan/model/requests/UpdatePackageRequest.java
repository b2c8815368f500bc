package com.belravan.unnayan.model.requests;

import com.belravan.unnayan.model.plugin.PluginPaidPackage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the paid-package update call: the plugin of the group and its full list of packages.
 */
public class UpdatePackageRequest {
    @SerializedName("tokn")
    private String token;
    private String g_id;
    private String p_id;
    private String pl_id;
    private List<PluginPaidPackage> packages;

    public UpdatePackageRequest(String token, String g_id, String p_id, String pl_id, List<PluginPaidPackage> packages) {
        this.token = token;
        this.g_id = g_id;
        this.p_id = p_id;
        this.pl_id = pl_id;
        this.packages = packages;
    }
}
