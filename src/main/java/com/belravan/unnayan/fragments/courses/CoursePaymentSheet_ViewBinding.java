/*
 * Binds the payment sheet's package grid, price text and continue button from the sheet's inflated
 * layout, and clears them again. The constructor throws if any of the three ids is missing or
 * names another view type. unbind nulls the fields and throws on a second call, because target is
 * cleared on the first.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CoursePaymentSheet_ViewBinding implements Unbinder {
  private CoursePaymentSheet target;

  @UiThread
  public CoursePaymentSheet_ViewBinding(CoursePaymentSheet target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_course_package, "field 'recyclerView'", RecyclerView.class);
    target.textFinalPrice = Utils.findRequiredViewAsType(source, R.id.textView_course_package_price, "field 'textFinalPrice'", TextView.class);
    target.buttonContinue = Utils.findRequiredViewAsType(source, R.id.button_course_package, "field 'buttonContinue'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursePaymentSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textFinalPrice = null;
    target.buttonContinue = null;
  }
}
