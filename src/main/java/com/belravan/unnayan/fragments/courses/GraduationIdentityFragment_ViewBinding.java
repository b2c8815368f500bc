/*
 * Connects GraduationIdentityFragment to its inflated layout. Each required view is found and cast
 * into the matching fragment field. The upload, next and stop views get debounced click listeners
 * that call onIdentitySubmitClick, onIdNextSubmitClick and stopUpload. Those three clickable views
 * are kept here so that unbind, which may run once, can detach their listeners after clearing the
 * fragment's eight view fields.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.ProgressStateView;

public class GraduationIdentityFragment_ViewBinding implements Unbinder {
  private GraduationIdentityFragment target;

  private View view7f0a008d;

  private View view7f0a008c;

  /**
   * The stop view has no fragment field, so this reference is the only way unbind can reach it to
   * remove its listener.
   */
  private View view7f0a0292;

  @UiThread
  public GraduationIdentityFragment_ViewBinding(final GraduationIdentityFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the message names the
    // field and method that expected it.
    view = Utils.findRequiredView(source, R.id.button_graduation_identity_upload, "field 'mIdentityUploadButton' and method 'onIdentitySubmitClick'");
    target.mIdentityUploadButton = Utils.castView(view, R.id.button_graduation_identity_upload, "field 'mIdentityUploadButton'", AppCompatTextView.class);
    view7f0a008d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdentitySubmitClick();
      }
    });
    // findRequiredViewAsType combines lookup and cast for views that need no click listener and so
    // are not kept here.
    target.mFileNameView = Utils.findRequiredViewAsType(source, R.id.text_graduation_identity_file, "field 'mFileNameView'", AppCompatTextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'label'", TextView.class);
    target.uploadProgress = Utils.findRequiredViewAsType(source, R.id.idUploadProgress, "field 'uploadProgress'", TextView.class);
    target.mUploadProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar_graduation_identity, "field 'mUploadProgress'", ProgressStateView.class);
    view = Utils.findRequiredView(source, R.id.button_graduation_identity, "field 'mNextButton' and method 'onIdNextSubmitClick'");
    target.mNextButton = Utils.castView(view, R.id.button_graduation_identity, "field 'mNextButton'", Button.class);
    view7f0a008c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdNextSubmitClick();
      }
    });
    target.beforeUploadLayout = Utils.findRequiredViewAsType(source, R.id.idBeforeUploadLayout, "field 'beforeUploadLayout'", LinearLayout.class);
    target.afterUploadLayout = Utils.findRequiredViewAsType(source, R.id.idAfterUploadLayout, "field 'afterUploadLayout'", LinearLayout.class);
    // Only a method is bound to this view, so nothing is cast into the fragment.
    view = Utils.findRequiredView(source, R.id.idStopService, "method 'stopUpload'");
    view7f0a0292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopUpload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GraduationIdentityFragment target = this.target;
    // A null target means bindings were already cleared, and a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIdentityUploadButton = null;
    target.mFileNameView = null;
    target.label = null;
    target.uploadProgress = null;
    target.mUploadProgress = null;
    target.mNextButton = null;
    target.beforeUploadLayout = null;
    target.afterUploadLayout = null;

    // Detaching each listener releases the anonymous class that holds the fragment through the
    // captured target.
    view7f0a008d.setOnClickListener(null);
    view7f0a008d = null;
    view7f0a008c.setOnClickListener(null);
    view7f0a008c = null;
    view7f0a0292.setOnClickListener(null);
    view7f0a0292 = null;
  }
}
