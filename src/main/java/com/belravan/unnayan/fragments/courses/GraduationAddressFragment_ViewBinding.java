/*
 * Connects GraduationAddressFragment to its inflated layout. The constructor looks up each view by
 * id in source and stores it in the matching fragment field. It also attaches click listeners that
 * send the yes, no and submit buttons to onYesButtonClick, onNoButtonClick and
 * onAddressSubmitClick. The three button views are kept here so that unbind can detach those
 * listeners after it clears the fragment's fields.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GraduationAddressFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields this binding fills. It is null after unbind, which is how a second
   * unbind is detected.
   */
  private GraduationAddressFragment target;

  /**
   * The yes button, held only so unbind can remove its click listener.
   */
  private View view7f0a0087;

  /**
   * The no button, held for the same reason.
   */
  private View view7f0a0086;

  /**
   * The submit button, held for the same reason.
   */
  private View view7f0a0085;

  @UiThread
  public GraduationAddressFragment_ViewBinding(final GraduationAddressFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field when the id is missing or the view has another type. A
    // layout mismatch therefore fails at bind time instead of surfacing later as a null.
    target.mAddressEdit1 = Utils.findRequiredViewAsType(source, R.id.textView_graduation_address1, "field 'mAddressEdit1'", AppCompatEditText.class);
    target.mAddressEdit2 = Utils.findRequiredViewAsType(source, R.id.textView_graduation_address2, "field 'mAddressEdit2'", AppCompatEditText.class);
    target.mAddressEditCity = Utils.findRequiredViewAsType(source, R.id.textView_graduation_addressCity, "field 'mAddressEditCity'", AppCompatEditText.class);
    target.mAddressEditState = Utils.findRequiredViewAsType(source, R.id.textView_graduation_addressState, "field 'mAddressEditState'", AppCompatEditText.class);
    target.mAddressEditCountry = Utils.findRequiredViewAsType(source, R.id.textView_graduation_addressCountry, "field 'mAddressEditCountry'", AppCompatEditText.class);
    target.mAddressEditPinCode = Utils.findRequiredViewAsType(source, R.id.textView_graduation_addressPinCode, "field 'mAddressEditPinCode'", AppCompatEditText.class);
    // The same looked-up view serves as the field, the stored reference and the listener owner.
    view = Utils.findRequiredView(source, R.id.button_graduation_address_yes, "field 'mButtonYes' and method 'onYesButtonClick'");
    target.mButtonYes = Utils.castView(view, R.id.button_graduation_address_yes, "field 'mButtonYes'", Button.class);
    view7f0a0087 = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous click has been
    // released, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_graduation_address_no, "field 'mButtonNo' and method 'onNoButtonClick'");
    target.mButtonNo = Utils.castView(view, R.id.button_graduation_address_no, "field 'mButtonNo'", Button.class);
    view7f0a0086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_graduation_address, "field 'mAddressButton' and method 'onAddressSubmitClick'");
    target.mAddressButton = Utils.castView(view, R.id.button_graduation_address, "field 'mAddressButton'", Button.class);
    view7f0a0085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressSubmitClick();
      }
    });
    target.mTextHeading = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'mTextHeading'", TextView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.idAddressLayout, "field 'addressLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationAddressFragment target = this.target;
    // A second unbind throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views while the fragment object lives on. Fragment code
    // that reads these fields afterwards sees null.
    target.mAddressEdit1 = null;
    target.mAddressEdit2 = null;
    target.mAddressEditCity = null;
    target.mAddressEditState = null;
    target.mAddressEditCountry = null;
    target.mAddressEditPinCode = null;
    target.mButtonYes = null;
    target.mButtonNo = null;
    target.mAddressButton = null;
    target.mTextHeading = null;
    target.addressLayout = null;

    // The listeners are removed because each one references the fragment through target.
    view7f0a0087.setOnClickListener(null);
    view7f0a0087 = null;
    view7f0a0086.setOnClickListener(null);
    view7f0a0086 = null;
    view7f0a0085.setOnClickListener(null);
    view7f0a0085 = null;
  }
}
