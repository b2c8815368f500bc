/*
 * Saves and restores the nine @State fields of NumberStripHandleView through a Bundle, each under
 * a key named after its field. save first wraps the parent's saved state with putParent and then
 * writes the fields. restore reads the fields back and hands the stored parent state to
 * super.restore. The types must match on both sides: ints go through getInt/putInt and floats
 * through getFloat/putFloat.
 */
package com.belravan.unnayan.views;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class NumberStripHandleView$$Icepick<T extends NumberStripHandleView> extends Injector.View<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    /**
     * Uses the shared key prefix and the bundler map, which is empty here, for every get and put
     * below.
     */
    private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.views.NumberStripHandleView$$Icepick.", BUNDLERS);

    @Override
    public Parcelable restore(T target, Parcelable state) {
        // The cast assumes the state was produced by save below.
        Bundle bundle = (Bundle) state;
        target.startNumber = H.getInt(bundle, "startNumber");
        target.endNumber = H.getInt(bundle, "endNumber");
        target.textSize = H.getFloat(bundle, "textSize");
        target.shadowRadius = H.getFloat(bundle, "shadowRadius");
        target.bigTextSize = H.getFloat(bundle, "bigTextSize");
        target.padding = H.getInt(bundle, "padding");
        target.viewWidth = H.getInt(bundle, "viewWidth");
        target.viewHeight = H.getInt(bundle, "viewHeight");
        target.bgRadius = H.getInt(bundle, "bgRadius");
        return super.restore(target, H.getParent(bundle));
    }

    @Override
    public Parcelable save(T target, Parcelable state) {
        Bundle bundle = H.putParent(super.save(target, state));
        H.putInt(bundle, "startNumber", target.startNumber);
        H.putInt(bundle, "endNumber", target.endNumber);
        H.putFloat(bundle, "textSize", target.textSize);
        H.putFloat(bundle, "shadowRadius", target.shadowRadius);
        H.putFloat(bundle, "bigTextSize", target.bigTextSize);
        H.putInt(bundle, "padding", target.padding);
        H.putInt(bundle, "viewWidth", target.viewWidth);
        H.putInt(bundle, "viewHeight", target.viewHeight);
        H.putInt(bundle, "bgRadius", target.bgRadius);
        return bundle;
    }
}
