/*
 * Connects a TagsViewHolder's text and remove-button fields to the views with matching ids in its
 * item layout, and clears them again on unbind.
 */
package com.belravan.unnayan.adapter.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class TagsAdapter$TagsViewHolder_ViewBinding implements Unbinder {
  private TagsAdapter.TagsViewHolder target;

  @UiThread
  public TagsAdapter$TagsViewHolder_ViewBinding(TagsAdapter.TagsViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is missing from source or the
    // view has a different type.
    target.text = Utils.findRequiredViewAsType(source, R.id.tags_text_view, "field 'text'", TextView.class);
    target.removeButton = Utils.findRequiredViewAsType(source, R.id.tags_remove_button, "field 'removeButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsAdapter.TagsViewHolder target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.removeButton = null;
  }
}
