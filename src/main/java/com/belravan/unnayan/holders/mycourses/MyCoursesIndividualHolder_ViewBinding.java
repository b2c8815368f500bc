/*
 * Connects the eight view fields of a MyCoursesIndividualHolder to views found by id in the row,
 * and undoes that link on unbind. State lives in the single target reference: the constructor
 * stores it and assigns every field, while unbind takes it, clears it first, and then nulls each
 * field, so a binding can be cleared once only.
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
import com.belravan.unnayan.views.ProgressStateView;

public class MyCoursesIndividualHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind.
     */
    private MyCoursesIndividualHolder target;

    @UiThread
    public MyCoursesIndividualHolder_ViewBinding(MyCoursesIndividualHolder target,
                                                 View source) {
        this.target = target;

        // Lookups run in field order; the first id that is missing or of the wrong class throws
        // and leaves the later fields unset.
        target.courseName = Utils.findRequiredViewAsType(source,
                R.id.idIndividualCourceName, "field 'courseName'", TextView.class);
        // The completion bar must be a ProgressStateView in the layout, or the type check fails.
        target.coursePercentage = Utils.findRequiredViewAsType(source,
                R.id.indi_course_card_completion_bar, "field 'coursePercentage'", ProgressStateView.class);
        target.coursePercentageText = Utils.findRequiredViewAsType(source,
                R.id.indi_course_percentage, "field 'coursePercentageText'", TextView.class);
        target.accessText = Utils.findRequiredViewAsType(source,
                R.id.idAccessText, "field 'accessText'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source,
                R.id.idDuration, "field 'duration'", AppCompatTextView.class);
        target.prtv = Utils.findRequiredViewAsType(source,
                R.id.prtv, "field 'prtv'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source,
                R.id.idCrsImgIndividual, "field 'imageView'", ImageView.class);
        target.individualCourceItem = Utils.findRequiredViewAsType(source,
                R.id.idIndividualCourceItem, "field 'individualCourceItem'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCoursesIndividualHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later call hits the check above.
        this.target = null;

        // Nulling each field keeps the holder from holding its views reachable after unbinding.
        target.courseName = null;
        target.coursePercentage = null;
        target.coursePercentageText = null;
        target.accessText = null;
        target.duration = null;
        target.prtv = null;
        target.imageView = null;
        target.individualCourceItem = null;
    }
}
