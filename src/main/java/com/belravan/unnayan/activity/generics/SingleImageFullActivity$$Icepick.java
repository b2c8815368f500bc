/*
 * Copies the title, link and tokenGlideModel fields of a SingleImageFullActivity into a Bundle and
 * back again. The Helper gets this class's full name plus a dot as its key prefix. restore reads
 * the fields before handing on to the parent injector, and save hands on first and then writes
 * them.
 */
package com.belravan.unnayan.activity.generics;

import android.os.Bundle;

import com.belravan.unnayan.helper.feed.FeedTokenGlideModel;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SingleImageFullActivity$$Icepick<T extends SingleImageFullActivity> extends Injector.Object<T> {
    /**
     * No field here needs a custom bundler, so the Helper gets this map empty.
     */
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    
    private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.activity.generics.SingleImageFullActivity$$Icepick.", BUNDLERS);

    @Override public void restore(T target, Bundle state) {
        // A null Bundle means there is nothing to restore, so the target's fields keep whatever
        // values they already hold.
        if (state == null) {
            return;
        }
        target.title = H.getString(state, "title");
        target.link = H.getString(state, "link");
        target.tokenGlideModel = (com.belravan.unnayan.helper.feed.FeedTokenGlideModel) H.getParcelable(state, "tokenGlideModel");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putString(state, "title", target.title);
        H.putString(state, "link", target.link);
        H.putParcelable(state, "tokenGlideModel", target.tokenGlideModel);
    }
}
