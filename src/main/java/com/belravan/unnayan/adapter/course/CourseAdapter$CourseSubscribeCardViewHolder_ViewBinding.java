/*
 * Fills the subscribe card holder's five public view fields from the subscribe row and nulls them
 * again on unbind. No click handler is wired here; the adapter sets the button's listener each
 * time it binds the card.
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

public class CourseAdapter$CourseSubscribeCardViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseSubscribeCardViewHolder target;

  @UiThread
  public CourseAdapter$CourseSubscribeCardViewHolder_ViewBinding(
      CourseAdapter.CourseSubscribeCardViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or the view has another type, so all five ids must
    // exist in the row.
    target.groupPic = Utils.findRequiredViewAsType(source, R.id.idGroupPic, "field 'groupPic'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.idTitle, "field 'title'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.idRating, "field 'rating'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.idRatingBar, "field 'ratingBar'", RatingBarVectorFix.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.idSubmitBtn, "field 'submitBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseSubscribeCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    this.target = null;

    target.groupPic = null;
    target.title = null;
    target.rating = null;
    target.ratingBar = null;
    target.submitBtn = null;
  }
}
