/*
 * Connects four search-bar views of a GroupActivityMain to its fields, and later clears them. The
 * constructor looks up each view by resource id inside a source view and casts it to the field's
 * type. unbind drops the references so the activity no longer holds them, and it may run only once
 * per binding.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class GroupActivityMain_ViewBinding implements Unbinder {
  private GroupActivityMain target;

  @UiThread
  public GroupActivityMain_ViewBinding(GroupActivityMain target) {
    // With no source given, the window's decor view is searched, so the activity's layout must
    // already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupActivityMain_ViewBinding(GroupActivityMain target, View source) {
    this.target = target;

    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.linearLayoutSearch, "field 'mSearchLayout'", LinearLayout.class);
    target.mSearchBack = Utils.findRequiredViewAsType(source, R.id.search_back, "field 'mSearchBack'", ImageView.class);
    target.mSearchCancel = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'mSearchCancel'", ImageView.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_Edit_Text, "field 'mSearchEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupActivityMain target = this.target;
    // Because target is cleared just below, a second unbind fails here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchLayout = null;
    target.mSearchBack = null;
    target.mSearchCancel = null;
    target.mSearchEditText = null;
  }
}
