/*
 * Copies the view's eleven state fields into a Bundle on save and reads them back on restore, with
 * the superclass's own state nested inside as the parent. save lets super.save build the parent
 * first, wraps it with putParent, then writes each field under its own field name. restore reads
 * the same keys and passes the parent back to super.restore, so every key string must match in
 * both methods.
 */
package com.belravan.unnayan.views;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class NumberStripView$$Icepick<T extends NumberStripView> extends Injector.View<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    
    /**
     * The helper gets this class's qualified name plus a trailing dot, and the bundler map, and
     * every read and write below goes through it.
     */
    private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.views.NumberStripView$$Icepick.", BUNDLERS);
    
    @Override public Parcelable restore(T target, Parcelable state) {
      // The cast expects the Bundle that save returned; any other Parcelable throws
      // ClassCastException.
      Bundle bundle = (Bundle) state;
      target.startNumber = H.getInt(bundle, "startNumber");
      target.endNumber = H.getInt(bundle, "endNumber");
      target.commonStartNumber = H.getInt(bundle, "commonStartNumber");
      target.selectedIndex = H.getInt(bundle, "selectedIndex");
      target.showMoreNumbers = H.getBoolean(bundle, "showMoreNumbers");
      target.color = H.getInt(bundle, "color");
      target.textSize = H.getFloat(bundle, "textSize");
      target.padding = H.getInt(bundle, "padding");
      target.margin = H.getInt(bundle, "margin");
      target.viewWidth = H.getInt(bundle, "viewWidth");
      target.viewHeight = H.getInt(bundle, "viewHeight");
      return super.restore(target, H.getParent(bundle));
    }
    
    @Override public Parcelable save(T target, Parcelable state) {
      // super.save runs first so the parent state is held inside the same bundle that restore
      // later unwraps.
      Bundle bundle = H.putParent(super.save(target, state));
      H.putInt(bundle, "startNumber", target.startNumber);
      H.putInt(bundle, "endNumber", target.endNumber);
      H.putInt(bundle, "commonStartNumber", target.commonStartNumber);
      H.putInt(bundle, "selectedIndex", target.selectedIndex);
      H.putBoolean(bundle, "showMoreNumbers", target.showMoreNumbers);
      H.putInt(bundle, "color", target.color);
      H.putFloat(bundle, "textSize", target.textSize);
      H.putInt(bundle, "padding", target.padding);
      H.putInt(bundle, "margin", target.margin);
      H.putInt(bundle, "viewWidth", target.viewWidth);
      H.putInt(bundle, "viewHeight", target.viewHeight);
      return bundle;
    }
}
