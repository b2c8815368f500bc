/*
 * Looks up the six views of a MyCoursesResumeHolder by id in the row and stores them in the
 * holder's fields, then can release them through unbind. The single target field is the shared
 * state: the constructor sets it, and unbind reads, checks and clears it so that releasing happens
 * at most once.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.ProgressStateView;

public class MyCoursesResumeHolder_ViewBinding implements Unbinder {
    private MyCoursesResumeHolder target;

    @UiThread
    public MyCoursesResumeHolder_ViewBinding(MyCoursesResumeHolder target, View source) {
        this.target = target;

        // Any missing id or wrong view class throws here, naming the field in the message; fields
        // are assigned in this listed order, which differs from the declaration order in the
        // holder but has no effect.
        target.courseName = Utils.findRequiredViewAsType(source,
                R.id.idResumeCourseName, "field 'courseName'", TextView.class);
        target.courseDesc = Utils.findRequiredViewAsType(source,
                R.id.idResumeCourseDesc, "field 'courseDesc'", TextView.class);
        target.coursePercentage = Utils.findRequiredViewAsType(source,
                R.id.resume_course_percentage, "field 'coursePercentage'", TextView.class);
        target.prtv = Utils.findRequiredViewAsType(source,
                R.id.prtv, "field 'prtv'", TextView.class);
        target.coursePercentageBar = Utils.findRequiredViewAsType(source,
                R.id.resume_course_card_completion_bar, "field 'coursePercentageBar'", ProgressStateView.class);
        target.resumeCourseCard = Utils.findRequiredViewAsType(source,
                R.id.idResumeCourseCard, "field 'resumeCourseCard'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCoursesResumeHolder target = this.target;
        // Guards against a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.courseName = null;
        target.courseDesc = null;
        target.coursePercentage = null;
        target.prtv = null;
        target.coursePercentageBar = null;
        target.resumeCourseCard = null;

    }
}
