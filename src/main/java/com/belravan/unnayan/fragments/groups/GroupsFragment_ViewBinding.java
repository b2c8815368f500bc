/*
 * Connects GroupsFragment's annotated view fields to the inflated layout for ButterKnife. The
 * constructor looks up each id in the source view and assigns it to the matching field. unbind
 * clears all of them and marks the binding as spent.
 */
package com.belravan.unnayan.fragments.groups;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class GroupsFragment_ViewBinding implements Unbinder {
  private GroupsFragment target;

  @UiThread
  public GroupsFragment_ViewBinding(GroupsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'floatingActionButton'", FloatingActionButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.firstTimeLayout = Utils.findRequiredViewAsType(source, R.id.firstTimeLayout, "field 'firstTimeLayout'", FrameLayout.class);
    target.firstTimeCreateButton = Utils.findRequiredViewAsType(source, R.id.firstTimeCreateButton, "field 'firstTimeCreateButton'", Button.class);
    target.firstScreenText = Utils.findRequiredViewAsType(source, R.id.feed_empty_text, "field 'firstScreenText'", TextView.class);
    target.errorWarningTextView = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorWarningTextView'", TextView.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.imageView_empty_state, "field 'emptyImageView'", ImageView.class);
    target.emptyStateBackground = Utils.findRequiredViewAsType(source, R.id.idEmptyStateBackground, "field 'emptyStateBackground'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws. Clearing target first means no later
    // call can bind against the old fragment.
    GroupsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatingActionButton = null;
    target.mRecyclerView = null;
    target.firstTimeLayout = null;
    target.firstTimeCreateButton = null;
    target.firstScreenText = null;
    target.errorWarningTextView = null;
    target.emptyImageView = null;
    target.emptyStateBackground = null;
  }
}
