/*
 * Holds the header row of a section in the My Courses list, with a title and a more_button text
 * view that ButterKnife binds in the constructor.
 */
package com.belravan.unnayan.holders.mycourses;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.mycourse.MyCourseAdapter;

import java.util.List;

public class MyCoursesSectionHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.titleTag)
    public TextView title;

    /**
     * Declared public before the annotation; the placement does not change how the field binds.
     */
    public @BindView(R.id.more_button)
    TextView more_button;

    public MyCoursesSectionHolder(View itemView, List<Object> items, MyCourseAdapter.MyCoursesListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);

    }
}
