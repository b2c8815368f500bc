package com.belravan.unnayan.model.deeplink;

/**
 * Body of the common share-link request. No caller builds one yet, so it carries no fields.
 */
public class ShareRequest {
}
