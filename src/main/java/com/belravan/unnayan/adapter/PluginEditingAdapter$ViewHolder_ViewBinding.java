/*
 * Connects the ViewHolder of PluginEditingAdapter to the views in one package row and sends their
 * events back into it. The constructor looks up each required view in source, casts it and stores
 * it on the target's fields. It then attaches text watchers to the three edit texts and an
 * item-selected listener to the spinner, and these forward to the target's handler methods. The
 * views and watchers are kept in fields so that unbind can detach exactly the listeners added here
 * before clearing the target's fields. unbind can succeed only once.
 */
package com.belravan.unnayan.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class PluginEditingAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is detected.
   */
  private PluginEditingAdapter.ViewHolder target;

  /**
   * Holds the name edit text so that unbind can still remove its watcher after the target's own
   * field has been nulled.
   */
  private View view7f0a03d4;

  private TextWatcher view7f0a03d4TextWatcher;

  private View view7f0a03cc;

  private TextWatcher view7f0a03ccTextWatcher;

  private View view7f0a03ca;

  private TextWatcher view7f0a03caTextWatcher;

  private View view7f0a049f;

  @UiThread
  public PluginEditingAdapter$ViewHolder_ViewBinding(PluginEditingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the description string names the
    // field and the handler for that error.
    view = Utils.findRequiredView(source, R.id.plugin_package_name_edittext, "field 'mName' and method 'handleNameChange'");
    target.mName = Utils.castView(view, R.id.plugin_package_name_edittext, "field 'mName'", EditText.class);
    view7f0a03d4 = view;
    // Only onTextChanged forwards anything. The whole current text is passed as an Editable, so
    // the handler receives the full contents on every change, not just the changed span.
    view7f0a03d4TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.handleNameChange(Utils.castParam(text, "onTextChanged", 0, "handleNameChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a03d4TextWatcher);
    view = Utils.findRequiredView(source, R.id.pluginDuaration_edittext, "field 'mDuration' and method 'handleDurationChange'");
    target.mDuration = Utils.castView(view, R.id.pluginDuaration_edittext, "field 'mDuration'", EditText.class);
    view7f0a03cc = view;
    view7f0a03ccTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.handleDurationChange(Utils.castParam(text, "onTextChanged", 0, "handleDurationChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a03ccTextWatcher);
    view = Utils.findRequiredView(source, R.id.pluginAddPrice_edittext, "field 'mPrice' and method 'handlePriceChange'");
    target.mPrice = Utils.castView(view, R.id.pluginAddPrice_edittext, "field 'mPrice'", EditText.class);
    view7f0a03ca = view;
    view7f0a03caTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.handlePriceChange(Utils.castParam(text, "onTextChanged", 0, "handlePriceChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a03caTextWatcher);
    // The spinner forwards the AdapterView, cast to Spinner, together with the selected position;
    // a cleared selection reaches onNothingSelected and is ignored.
    view = Utils.findRequiredView(source, R.id.spinner_plugin_duration, "field 'typeSpinner' and method 'spinnerItemSelected'");
    target.typeSpinner = Utils.castView(view, R.id.spinner_plugin_duration, "field 'typeSpinner'", AppCompatSpinner.class);
    view7f0a049f = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        target.spinnerItemSelected(Utils.castParam(parent, "onItemSelected", 0, "spinnerItemSelected", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // The remove button gets no listener here, because the ViewHolder attaches its own click
    // listener.
    target.mRemoveButton = Utils.findRequiredViewAsType(source, R.id.ib_remove, "field 'mRemoveButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginEditingAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws instead of passing silently, since target is already
    // null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are cleared first. This is safe because the listeners are detached
    // through this class's own view fields, not the target's.
    target.mName = null;
    target.mDuration = null;
    target.mPrice = null;
    target.typeSpinner = null;
    target.mRemoveButton = null;

    ((TextView) view7f0a03d4).removeTextChangedListener(view7f0a03d4TextWatcher);
    view7f0a03d4TextWatcher = null;
    view7f0a03d4 = null;
    ((TextView) view7f0a03cc).removeTextChangedListener(view7f0a03ccTextWatcher);
    view7f0a03ccTextWatcher = null;
    view7f0a03cc = null;
    ((TextView) view7f0a03ca).removeTextChangedListener(view7f0a03caTextWatcher);
    view7f0a03caTextWatcher = null;
    view7f0a03ca = null;
    ((AdapterView<?>) view7f0a049f).setOnItemSelectedListener(null);
    // After this step no listener added by the constructor remains on any view, so the row's views
    // no longer call into the holder.
    view7f0a049f = null;
  }
}
