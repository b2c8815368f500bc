package com.belravan.unnayan.model;

/**
 * A plugin package offered for payment: its id, duration (unit and base), rate and whether it is
 * a lifetime package.
 */
public class PaymentPackageItem {
    private String id;
    private String durationUnit;
    private String durationBase;
    private String rate;
    private Boolean isLifeTimePackage;

    public PaymentPackageItem(String id, String durationUnit, String durationBase, String rate, Boolean isLifeTimePackage) {
        this.id = id;
        this.durationUnit = durationUnit;
        this.durationBase = durationBase;
        this.rate = rate;
        this.isLifeTimePackage = isLifeTimePackage;
    }

    public String getId() {
        return id;
    }

    public String getRate() {
        return rate;
    }
}
