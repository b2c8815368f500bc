/*
 * Copies the indicator's six saved int fields into an Icepick Bundle on save and writes them back
 * onto the view on restore. Keys carry this class's name as a prefix, and the view superclass's
 * own state is nested in the same Bundle as its parent entry.
 */
package com.belravan.unnayan.views;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class StepProgressPagerIndicator$$Icepick<T extends StepProgressPagerIndicator> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.belravan.unnayan.views.StepProgressPagerIndicator$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.viewWidth = H.getInt(bundle, "viewWidth");
    target.viewHeight = H.getInt(bundle, "viewHeight");
    target.stepRadius = H.getInt(bundle, "stepRadius");
    target.selectedStep = H.getInt(bundle, "selectedStep");
    target.progress = H.getInt(bundle, "progress");
    target.numberOfSteps = H.getInt(bundle, "numberOfSteps");
    // Fields are read first, then the nested parent state is unwrapped and handed to the
    // superclass restore; keys must match the ones written in save.
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    // The superclass state is stored as the parent entry before the fields, so restore can pull it
    // back out with getParent.
    Bundle bundle = H.putParent(super.save(target, state));
    H.putInt(bundle, "viewWidth", target.viewWidth);
    H.putInt(bundle, "viewHeight", target.viewHeight);
    H.putInt(bundle, "stepRadius", target.stepRadius);
    H.putInt(bundle, "selectedStep", target.selectedStep);
    H.putInt(bundle, "progress", target.progress);
    H.putInt(bundle, "numberOfSteps", target.numberOfSteps);
    return bundle;
  }
}
