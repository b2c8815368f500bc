package com.belravan.unnayan.model;

/**
 * A package listed in a RetItem; nothing reads its fields yet.
 */
public class PluginPackagesItem {
}
