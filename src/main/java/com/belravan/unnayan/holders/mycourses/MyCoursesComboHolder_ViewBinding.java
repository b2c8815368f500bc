/*
 * Fills each view field of a MyCoursesComboHolder by looking its id up in a source view, and later
 * clears those same fields again. The constructor and unbind work as a pair over the stored
 * target: construction sets all six fields, and unbind nulls them and drops the target so the
 * row's views are no longer held through the holder.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class MyCoursesComboHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound; set to null by unbind, which marks this binding as cleared.
     */
    private MyCoursesComboHolder target;

    @UiThread
    public MyCoursesComboHolder_ViewBinding(MyCoursesComboHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // field name appears in that error message.
        target.courseName = Utils.findRequiredViewAsType(source, R.id.idComboCourseName, "field 'courseName'", TextView.class);
        target.comboCourseImage = Utils.findRequiredViewAsType(source, R.id.idComboCourseImage, "field 'comboCourseImage'", ImageView.class);
        target.comboCourseDuration = Utils.findRequiredViewAsType(source, R.id.idComboCourseDuration, "field 'comboCourseDuration'", AppCompatTextView.class);
        target.comboCourseItem = Utils.findRequiredViewAsType(source, R.id.idComboCourseItem, "field 'comboCourseItem'", CardView.class);
        target.comboCourseItemBack1 = Utils.findRequiredViewAsType(source, R.id.idComboCourseItemBack1, "field 'comboCourseItemBack1'", CardView.class);
        target.comboCourseItemBack2 = Utils.findRequiredViewAsType(source, R.id.idComboCourseItemBack2, "field 'comboCourseItemBack2'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCoursesComboHolder target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.courseName = null;
        target.comboCourseImage = null;
        target.comboCourseDuration = null;
        target.comboCourseItem = null;
        target.comboCourseItemBack1 = null;
        target.comboCourseItemBack2 = null;
    }
}
