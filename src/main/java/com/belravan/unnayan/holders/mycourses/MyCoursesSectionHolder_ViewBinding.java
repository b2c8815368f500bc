/*
 * Binds and later clears the two text views of a MyCoursesSectionHolder, keeping the holder in
 * target between those two steps.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class MyCoursesSectionHolder_ViewBinding implements Unbinder {
    private MyCoursesSectionHolder target;

    @UiThread
    public MyCoursesSectionHolder_ViewBinding(MyCoursesSectionHolder target, View source) {
        this.target = target;

        // Throws if the row lacks this id or the view at it is not a TextView.
        target.title = Utils.findRequiredViewAsType(source,
                R.id.titleTag, "field 'title'", TextView.class);
        target.more_button = Utils.findRequiredViewAsType(source,
                R.id.more_button, "field 'more_button'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCoursesSectionHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.more_button = null;
    }
}
