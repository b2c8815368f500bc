/*
 * Looks up the four views of AskToSend by id and assigns them to its bound fields, then clears
 * them on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType throws if an id is missing or a view has the wrong type, and names the
 * field in its message. unbind may be called only once: a second call throws IllegalStateException
 * because target is already null.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class AskToSend_ViewBinding implements Unbinder {
    private AskToSend target;

    @UiThread
    public AskToSend_ViewBinding(AskToSend target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AskToSend_ViewBinding(AskToSend target, View source) {
        this.target = target;

        target.mGroupChatToolbar = Utils.findRequiredViewAsType(source, R.id.imageShowToolbar, "field 'mGroupChatToolbar'", Toolbar.class);
        target.notsend_imageView = Utils.findRequiredViewAsType(source, R.id.notsend, "field 'notsend_imageView'", Button.class);
        target.send_imageView = Utils.findRequiredViewAsType(source, R.id.send, "field 'send_imageView'", Button.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_show, "field 'imageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AskToSend target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGroupChatToolbar = null;
        target.notsend_imageView = null;
        target.send_imageView = null;
        target.imageView = null;
    }
}
