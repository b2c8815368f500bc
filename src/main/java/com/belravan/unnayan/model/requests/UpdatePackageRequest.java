package com.belravan.unnayan.model.requests;

/**
 * Body of the paid-package update call; no caller builds one yet, so it carries no fields.
 */
public class UpdatePackageRequest {
}
