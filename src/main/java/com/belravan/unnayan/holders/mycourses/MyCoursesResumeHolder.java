/*
 * Holds the views of one resume-course card in the My Courses list: name, description, percentage
 * text, a completion bar, the card itself and a prtv text view. ButterKnife assigns each public
 * field in the constructor, after which an adapter can set text and progress on them directly.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.mycourse.MyCourseAdapter;
import com.belravan.unnayan.views.ProgressStateView;

import java.util.List;

public class MyCoursesResumeHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.idResumeCourseName)
    public TextView courseName;

    @BindView(R.id.idResumeCourseDesc)
    public TextView courseDesc;

    @BindView(R.id.resume_course_percentage)
    public TextView coursePercentage;

    @BindView(R.id.resume_course_card_completion_bar)
    public ProgressStateView coursePercentageBar;

    @BindView(R.id.idResumeCourseCard)
    public CardView resumeCourseCard;

    /**
     * Uses the same id as the individual holder's prtv field, so both row layouts declare it.
     */
    @BindView(R.id.prtv)
    public TextView prtv;

    public MyCoursesResumeHolder(View itemView, List<Object> items, MyCourseAdapter.MyCoursesListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
