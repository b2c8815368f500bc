/*
 * Holds the views of one combo-course row in the My Courses list, exposing its name, image,
 * duration and three card views as public fields that an adapter fills with data. The constructor
 * wires every field through ButterKnife, so the fields can be used as soon as construction
 * returns.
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

import java.util.List;

public class MyCoursesComboHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.idComboCourseName)
    public TextView courseName;

    @BindView(R.id.idComboCourseImage)
    public ImageView comboCourseImage;

    @BindView(R.id.idComboCourseDuration)
    public AppCompatTextView comboCourseDuration;

    @BindView(R.id.idComboCourseItem)
    public CardView comboCourseItem;

    @BindView(R.id.idComboCourseItemBack1)
    public CardView comboCourseItemBack1;

    @BindView(R.id.idComboCourseItemBack2)
    public CardView comboCourseItemBack2;

    /**
     * Must receive the inflated row that holds every bound id; a missing id makes the bind call
     * throw.
     */
    public MyCoursesComboHolder(View itemView, List<Object> items, MyCourseAdapter.MyCoursesListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
