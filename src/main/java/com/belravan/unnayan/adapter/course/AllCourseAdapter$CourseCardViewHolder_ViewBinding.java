/*
 * Binds the eight views of a course card holder. The constructor looks up each view by id in the
 * source view and writes it, cast to its expected type, into the matching holder field, and unbind
 * later nulls those fields. Utils.findRequiredViewAsType throws, naming the field, if an id is
 * absent from the inflated layout, so every card layout used must contain all eight ids.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class AllCourseAdapter$CourseCardViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; it is set to null on unbind and serves as the marker that
   * bindings are still live.
   */
  private AllCourseAdapter.CourseCardViewHolder target;

  @UiThread
  public AllCourseAdapter$CourseCardViewHolder_ViewBinding(AllCourseAdapter.CourseCardViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.course_card_title, "field 'title'", TextView.class);
    target.educators = Utils.findRequiredViewAsType(source, R.id.textView_course_educator, "field 'educators'", TextView.class);
    target.ratingText = Utils.findRequiredViewAsType(source, R.id.textView_course_rating, "field 'ratingText'", TextView.class);
    target.noOfStudentsText = Utils.findRequiredViewAsType(source, R.id.textView_course_no_of_students, "field 'noOfStudentsText'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.course_card_logo, "field 'logo'", ImageView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.course_card_button, "field 'button'", Button.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratebar_course, "field 'ratingBar'", RatingBar.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.course_card_cardview, "field 'cardView'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllCourseAdapter.CourseCardViewHolder target = this.target;
    // A second unbind finds the target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer reaches the
    // holder even after the fields are nulled.
    this.target = null;

    target.title = null;
    target.educators = null;
    target.ratingText = null;
    target.noOfStudentsText = null;
    target.logo = null;
    target.button = null;
    target.ratingBar = null;
    target.cardView = null;
  }
}
