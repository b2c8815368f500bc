/*
 * Binds the single text view of ChatNotificationViewHolder after the base binding, and clears it
 * on unbind. No listeners are installed, so only the field needs resetting.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ChatNotificationViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
  private ChatNotificationViewHolder target;

  @UiThread
  public ChatNotificationViewHolder_ViewBinding(ChatNotificationViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.textChatTextView = Utils.findRequiredViewAsType(source, R.id.textChatTextView, "field 'textChatTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatNotificationViewHolder target = this.target;
    // A second unbind throws; the cleared target field marks the binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textChatTextView = null;

    super.unbind();
  }
}
