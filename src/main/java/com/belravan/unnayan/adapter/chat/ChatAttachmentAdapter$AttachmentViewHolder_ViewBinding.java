/*
 * Looks up the title, subtitle and icon views of one attachment row in the item view by resource
 * id and stores them in the holder's fields, then sets them back to null on unbind. Nulling the
 * holder reference marks the bindings as cleared, so a second unbind throws instead of running
 * again.
 */
package com.belravan.unnayan.adapter.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class ChatAttachmentAdapter$AttachmentViewHolder_ViewBinding implements Unbinder {
    private ChatAttachmentAdapter.AttachmentViewHolder target;

    @UiThread
    public ChatAttachmentAdapter$AttachmentViewHolder_ViewBinding(ChatAttachmentAdapter.AttachmentViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if source lacks the id or the view is not the given class,
        // and the quoted string names the field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'title'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.textView_subheading, "field 'subTitle'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.imageView_attachment, "field 'icon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatAttachmentAdapter.AttachmentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.subTitle = null;
        target.icon = null;
    }
}
