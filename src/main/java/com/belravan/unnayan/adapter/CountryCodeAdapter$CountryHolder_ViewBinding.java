/*
 * Binds the country code TextView of a CountryCodeAdapter.CountryHolder from its item view and
 * releases it again on unbind.
 */
package com.belravan.unnayan.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class CountryCodeAdapter$CountryHolder_ViewBinding implements Unbinder {
  private CountryCodeAdapter.CountryHolder target;

  @UiThread
  public CountryCodeAdapter$CountryHolder_ViewBinding(CountryCodeAdapter.CountryHolder target, View source) {
    this.target = target;

    // Throws if the layout has no countryCodeText view or that view is not a TextView, and the
    // message names the field.
    target.textView = Utils.findRequiredViewAsType(source, R.id.countryCodeText, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryCodeAdapter.CountryHolder target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
