/*
 * A paid package that the reply fills and setters can edit; it is sent in CreatePluginRequest and
 * UpdatePackageRequest, with its field names as the JSON keys in both directions.
 */
package com.belravan.unnayan.model.plugin;

/**
 * A paid package of a plugin: name, price and duration (unit and base).
 */
public class PluginPaidPackage {
    /**
     * Price and duration are Strings, so they pass through unparsed, and checking any number
     * format is up to the caller.
     */
    private String duration_base;
    private String duration_unit;
    private String package_name;
    private String package_price;
    /**
     * There is no setter for this field, so a package built with new has a null _id.
     */
    private String _id;

    public String getDuration_base() {
        return duration_base;
    }

    public String getDuration_unit() {
        return duration_unit;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_price() {
        return package_price;
    }

    public String get_id() {
        return _id;
    }

    public void setDuration_base(String duration_base) {
        this.duration_base = duration_base;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }
}
