package com.belravan.unnayan.model.plugin;

/**
 * Reply of the single-plugin calls (detail, create, package update); callers read nothing from it.
 */
public class SinglePluginBase {
}
