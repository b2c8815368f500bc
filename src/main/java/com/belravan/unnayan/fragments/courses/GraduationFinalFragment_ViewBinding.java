/*
 * Wires GraduationFinalFragment's three buttons from an inflated view. The constructor looks up
 * each required view, casts it into the fragment's field, keeps its own reference to it and
 * attaches a debounced click listener that calls the matching fragment method. unbind reverses
 * this by clearing the fragment's fields and detaching the listeners, and it may run only once.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GraduationFinalFragment_ViewBinding implements Unbinder {
  private GraduationFinalFragment target;

  /**
   * Kept only so unbind can still reach the LinkedIn view and detach its listener after the
   * fragment's field has been nulled.
   */
  private View view7f0a008e;

  private View view7f0a008b;

  private View view7f0a0088;

  @UiThread
  public GraduationFinalFragment_ViewBinding(final GraduationFinalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws rather than returning null when the id is absent, and the message
    // names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.button_graduation_linkedin, "field 'mLinkedinButton' and method 'onLinkedinSubmitClick'");
    target.mLinkedinButton = Utils.castView(view, R.id.button_graduation_linkedin, "field 'mLinkedinButton'", AppCompatTextView.class);
    view7f0a008e = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap calls
    // onLinkedinSubmitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkedinSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_graduation_graduate, "field 'mDownloadCertificate' and method 'onGraduateClick'");
    target.mDownloadCertificate = Utils.castView(view, R.id.button_graduation_graduate, "field 'mDownloadCertificate'", Button.class);
    view7f0a008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGraduateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_graduation_edit, "field 'mEdit' and method 'onEditClick'");
    target.mEdit = Utils.castView(view, R.id.button_graduation_edit, "field 'mEdit'", Button.class);
    view7f0a0088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationFinalFragment target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinkedinButton = null;
    target.mDownloadCertificate = null;
    target.mEdit = null;

    // Removing the listeners drops the anonymous classes, each of which holds the fragment through
    // the captured final target.
    view7f0a008e.setOnClickListener(null);
    view7f0a008e = null;
    view7f0a008b.setOnClickListener(null);
    view7f0a008b = null;
    view7f0a0088.setOnClickListener(null);
    view7f0a0088 = null;
  }
}
