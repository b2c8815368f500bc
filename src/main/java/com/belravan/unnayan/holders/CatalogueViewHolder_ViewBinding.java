/*
 * Fills and clears the view fields of a CatalogueViewHolder. The constructor finds each view by ID
 * in the item view and stores it on the holder. unbind sets those fields back to null and may run
 * only once per binding.
 */
package com.belravan.unnayan.holders;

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
import com.belravan.unnayan.views.RatingBarVectorFix;

public class CatalogueViewHolder_ViewBinding implements Unbinder {
  private CatalogueViewHolder target;

  @UiThread
  public CatalogueViewHolder_ViewBinding(CatalogueViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing ID or a view of the wrong type throws an exception whose
    // message uses the quoted field description, so a broken layout shows up when the holder is
    // created.
    target.groupPic = Utils.findRequiredViewAsType(source, R.id.idGroupPic, "field 'groupPic'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.idTitle, "field 'title'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.idRating, "field 'rating'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.idRatingBar, "field 'ratingBar'", RatingBarVectorFix.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.idDuration, "field 'duration'", AppCompatTextView.class);
    target.enrollments = Utils.findRequiredViewAsType(source, R.id.idEnrollments, "field 'enrollments'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.idCatalogueContainer, "field 'container'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogueViewHolder target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupPic = null;
    target.title = null;
    target.rating = null;
    target.ratingBar = null;
    target.duration = null;
    target.enrollments = null;
    target.container = null;
  }
}
