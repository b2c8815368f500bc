package com.belravan.unnayan.model;

/**
 * Reply of the forced-update check; callers read nothing from it.
 */
public class ForceUpdate {
}
