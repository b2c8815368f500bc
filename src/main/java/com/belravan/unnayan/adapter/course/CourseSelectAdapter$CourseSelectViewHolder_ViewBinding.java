/*
 * Finds the five child views of a course row inside a source view and assigns them to the matching
 * fields of the course view holder. unbind nulls those fields again. The stored target marks
 * whether bindings are live, so the constructor must run first and unbind may run only once.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.RatingBarVectorFix;

public class CourseSelectAdapter$CourseSelectViewHolder_ViewBinding implements Unbinder {
    private CourseSelectAdapter.CourseSelectViewHolder target;

    @UiThread
    public CourseSelectAdapter$CourseSelectViewHolder_ViewBinding(CourseSelectAdapter.CourseSelectViewHolder target,
            View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from the source view or the
        // view found is not of the given type, so a layout lacking any of these ids cannot be
        // bound.
        target.groupPic = Utils.findRequiredViewAsType(source, R.id.idGroupPic, "field 'groupPic'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.idTitle, "field 'title'", TextView.class);
        target.rating = Utils.findRequiredViewAsType(source, R.id.idRating, "field 'rating'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.idRatingBar, "field 'ratingBar'", RatingBarVectorFix.class);
        target.submitBtn = Utils.findRequiredViewAsType(source, R.id.idSubmitBtn, "field 'submitBtn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CourseSelectAdapter.CourseSelectViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields means a second unbind call fails on the check
        // above rather than repeating silently.
        this.target = null;

        target.groupPic = null;
        target.title = null;
        target.rating = null;
        target.ratingBar = null;
        target.submitBtn = null;
    }
}
