/*
 * Binds the heading and more button of ExploreSectionHeaderHolder by id when ButterKnife.bind is
 * called. Both are required, so a layout missing either fails at bind time. unbind nulls them and
 * may run only once per binding; a repeat throws.
 */
package com.belravan.unnayan.holders.explore;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ExploreSectionHeaderHolder_ViewBinding implements Unbinder {
  private ExploreSectionHeaderHolder target;

  @UiThread
  public ExploreSectionHeaderHolder_ViewBinding(ExploreSectionHeaderHolder target, View source) {
    this.target = target;

    target.sectionHeading = Utils.findRequiredViewAsType(source, R.id.titleTag, "field 'sectionHeading'", TextView.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'moreButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreSectionHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHeading = null;
    target.moreButton = null;
  }
}
