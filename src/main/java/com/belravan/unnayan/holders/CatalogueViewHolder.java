/*
 * Holds the views of one catalogue card in a RecyclerView list, so an adapter can fill them
 * without looking them up again. ButterKnife sets each public field from the view ID in its
 * annotation when the holder is built.
 */
package com.belravan.unnayan.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.RatingBarVectorFix;

public class CatalogueViewHolder extends RecyclerView.ViewHolder {


  @BindView(R.id.idGroupPic)
  public ImageView groupPic;
  @BindView(R.id.idTitle)
  public TextView title;
  @BindView(R.id.idRating)
  public TextView rating;
  @BindView(R.id.idRatingBar)
  public RatingBarVectorFix ratingBar;
  @BindView(R.id.idDuration)
  public AppCompatTextView duration;
  @BindView(R.id.idEnrollments)
  public TextView enrollments;

  @BindView(R.id.idCatalogueContainer)
  public CardView container;

  public CatalogueViewHolder(View itemView) {
    super(itemView);
    // Binding in the constructor means every field is set before the adapter first uses the
    // holder.
    ButterKnife.bind(this, itemView);
  }

}
