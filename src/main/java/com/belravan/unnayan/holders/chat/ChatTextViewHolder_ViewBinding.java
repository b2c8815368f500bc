/*
 * Binds ChatTextViewHolder's message text view and open-link button after the base binding, and
 * nulls both on unbind. The holder sets the listeners for these views itself, so none are stored
 * or cleared here.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ChatTextViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
  private ChatTextViewHolder target;

  @UiThread
  public ChatTextViewHolder_ViewBinding(ChatTextViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.textChatTextView = Utils.findRequiredViewAsType(source, R.id.textChatTextView, "field 'textChatTextView'", TextView.class);
    target.openLinkTextView = Utils.findRequiredViewAsType(source, R.id.openLinkView, "field 'openLinkTextView'", Button.class);
  }

  @Override
  public void unbind() {
    ChatTextViewHolder target = this.target;
    // Calling unbind twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textChatTextView = null;
    target.openLinkTextView = null;

    super.unbind();
  }
}
