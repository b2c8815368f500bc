/*
 * Fills and clears the shared chat row fields of a ChatBaseViewHolder, and the audio row binding
 * extends it. Optional views are looked up leniently and may stay null; the others must be in the
 * layout. unbind sets every field back to null and refuses to run twice.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ChatBaseViewHolder_ViewBinding implements Unbinder {
  private ChatBaseViewHolder target;

  @UiThread
  public ChatBaseViewHolder_ViewBinding(ChatBaseViewHolder target, View source) {
    this.target = target;

    // An optional lookup returns null when the ID is absent, which matches the @Nullable fields on
    // the holder.
    target.senderProfileImageView = Utils.findOptionalViewAsType(source, R.id.senderProfileImageView, "field 'senderProfileImageView'", ImageView.class);
    target.senderProfileName = Utils.findOptionalViewAsType(source, R.id.senderNameTextView, "field 'senderProfileName'", TextView.class);
    // roleStrip is a plain View, so findViewById is enough and no type cast needs checking.
    target.roleStrip = source.findViewById(R.id.roleStrip);
    target.adminBadge = Utils.findOptionalViewAsType(source, R.id.senderProfileAdminBadge, "field 'adminBadge'", ImageView.class);
    target.chatLayoutForBg = Utils.findOptionalViewAsType(source, R.id.layout_chat, "field 'chatLayoutForBg'", LinearLayout.class);
    // The views from here on are required: a missing one throws, naming the field from the
    // description string.
    target.seenLinearLayout = Utils.findRequiredViewAsType(source, R.id.seenListLayerLayout, "field 'seenLinearLayout'", LinearLayout.class);
    target.sentIconTick = Utils.findRequiredViewAsType(source, R.id.sentIconImageView, "field 'sentIconTick'", ImageView.class);
    target.seenTextViewLabel = Utils.findRequiredViewAsType(source, R.id.timexTextView, "field 'seenTextViewLabel'", TextView.class);
    target.seenEyeImageView = Utils.findRequiredViewAsType(source, R.id.viewedIconImageView, "field 'seenEyeImageView'", ImageView.class);
    target.noOfViewsTextView = Utils.findRequiredViewAsType(source, R.id.viewedStatusTextView, "field 'noOfViewsTextView'", TextView.class);
    target.datetextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'datetextView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.dateView, "field 'dateView'", LinearLayout.class);
    target.imageDateTextView = Utils.findOptionalViewAsType(source, R.id.imageDateTextView, "field 'imageDateTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatBaseViewHolder target = this.target;
    // Because target is set to null before the fields, a second call hits this check and throws
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.senderProfileImageView = null;
    target.senderProfileName = null;
    target.roleStrip = null;
    target.adminBadge = null;
    target.chatLayoutForBg = null;
    target.seenLinearLayout = null;
    target.sentIconTick = null;
    target.seenTextViewLabel = null;
    target.seenEyeImageView = null;
    target.noOfViewsTextView = null;
    target.datetextView = null;
    target.dateView = null;
    target.imageDateTextView = null;
  }
}
