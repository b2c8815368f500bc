/*
 * Connects ChatAttachmentSheet's recyclerView field to the attachments list view found under the
 * given root, and clears the field again on unbind.
 */
package com.belravan.unnayan.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ChatAttachmentSheet_ViewBinding implements Unbinder {
  private ChatAttachmentSheet target;

  @UiThread
  public ChatAttachmentSheet_ViewBinding(ChatAttachmentSheet target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or if that view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_attachments, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAttachmentSheet target = this.target;
    // The target is nulled just below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
