/*
 * Holds the views of one individual-course row in the My Courses list: name, image, duration,
 * access text, a prtv text view, a card, and a completion bar with its percentage text. An adapter
 * reads these public fields to show data; all of them are assigned by ButterKnife inside the
 * constructor, which needs a row view containing every listed id.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.mycourse.MyCourseAdapter;
import com.belravan.unnayan.views.ProgressStateView;

import java.util.List;

public class MyCoursesIndividualHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.idIndividualCourceName)
    public TextView courseName;

    /**
     * Bound as ProgressStateView, so the layout must declare that class at this id or binding
     * fails.
     */
    @BindView(R.id.indi_course_card_completion_bar)
    public ProgressStateView coursePercentage;

    @BindView(R.id.indi_course_percentage)
    public TextView coursePercentageText;

    @BindView(R.id.idAccessText)
    public TextView accessText;

    @BindView(R.id.idDuration)
    public AppCompatTextView duration;

    @BindView(R.id.prtv)
    public TextView prtv;

    @BindView(R.id.idCrsImgIndividual)
    public ImageView imageView;

    @BindView(R.id.idIndividualCourceItem)
    public CardView individualCourceItem;


    public MyCoursesIndividualHolder(View itemView, List<Object> items, MyCourseAdapter.MyCoursesListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
