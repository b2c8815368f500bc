/*
 * Feeds a RecyclerView of the user's courses from one mixed list of model objects, plus one
 * trailing footer row for joining a course. getItemViewType maps each object's class to a row
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * that holder from the object at the same position. The list reference is handed to every content
 * holder and replaced as a whole through addData. Taps go to the MyCoursesListener given at
 * construction; the bold font is loaded once there and reused by every row.
 */
package com.belravan.unnayan.adapter.mycourse;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.helper.glide.GlideRequest;
import com.belravan.unnayan.holders.mycourses.MyCoursesComboHolder;
import com.belravan.unnayan.holders.mycourses.MyCoursesIndividualHolder;
import com.belravan.unnayan.holders.mycourses.MyCoursesResumeHolder;
import com.belravan.unnayan.holders.mycourses.MyCoursesSectionHolder;
import com.belravan.unnayan.model.explore.ExploreSectionsItem;
import com.belravan.unnayan.model.mycourses.ComboCourse;
import com.belravan.unnayan.model.mycourses.Course;
import com.belravan.unnayan.model.mycourses.Course_;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds Course_, ExploreSectionsItem, ComboCourse and Course objects in display order; the
     * footer is not stored here but added by getItemCount.
     */
    private List<Object> list = new ArrayList<>();
    private Context context;
    private Typeface fontBold;
    private MyCoursesListener listener;
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each id
     * must stay distinct.
     */
    private final int TYPE_RESUME_COURSE = 0,
            TYPE_SECTION_HEADER = 1,
            TYPE_COMBO_COURSE = 2,
            TYPE_INDIVIDUAL_COURSE = 3,
            TYPE_FOOTER=4;

    public MyCourseAdapter(Context contex, @NonNull MyCoursesListener listener) {
        this.context = contex;
        this.listener = listener;
        // The typeface is created from assets once per adapter rather than once per bind, because
        // every row type sets it on several text views.
        this.fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Each content holder receives the shared list and listener, while the footer holder needs
        // only its view because the adapter wires its click in onBindViewHolder.
        switch (viewType) {
            case TYPE_RESUME_COURSE:
                view = LayoutInflater.from(context).inflate(R.layout.resume_course_item, parent, false);
                return new MyCoursesResumeHolder(view, list, listener);
            case TYPE_SECTION_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.row_explore_section_header, parent, false);
                return new MyCoursesSectionHolder(view, list, listener);
            case TYPE_COMBO_COURSE:
                view = LayoutInflater.from(context).inflate(R.layout.combo_course_item, parent, false);
                return new MyCoursesComboHolder(view, list, listener);
            case TYPE_INDIVIDUAL_COURSE:
                view = LayoutInflater.from(context).inflate(R.layout.individual_course_item, parent, false);
                return new MyCoursesIndividualHolder(view, list, listener);
            case TYPE_FOOTER:
                view = LayoutInflater.from(context).inflate(R.layout.my_course_join_item, parent, false);
                return new MyCoursesJoinHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index list.size(), one past the data: with 3 items getItemCount is 4
        // and position 3 is the footer. With an empty list the count is 1 and position 0 is the
        // footer.
        if (position==list.size() || list.size()==0) {
            return TYPE_FOOTER;
        }
        // The checks run in this order and the first matching class decides the row type.
        Object object = list.get(position);
        if (object instanceof Course_) {
            return TYPE_RESUME_COURSE;
        } else if (object instanceof ExploreSectionsItem) {
            return TYPE_SECTION_HEADER;
        } else if (object instanceof ComboCourse) {
            return TYPE_COMBO_COURSE;
        } else if (object instanceof Course) {
            return TYPE_INDIVIDUAL_COURSE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MyCoursesResumeHolder) {
            // This guard and the instanceof check below leave the holder untouched when the
            // position or the object does not fit the holder's type.
            if (position==RecyclerView.NO_POSITION){
                return;
            }
            final Course_ course = list.get(position) instanceof Course_ ? (Course_) list.get(position) : null;
            if(course==null ){
                return;
            }

            MyCoursesResumeHolder myHolder = (MyCoursesResumeHolder) holder;

            myHolder.coursePercentage.setTypeface(fontBold);
            // Completion is shown as text and on a bar with a 0 to 100 range, so a completion of
            // 75 gives "75%".
            myHolder.coursePercentage.setText(course.getCourseCompletion()+"%");
            myHolder.coursePercentageBar.setValues(course.getCourseCompletion(),0,100);

            myHolder.courseName.setTypeface(fontBold);
            myHolder.courseName.setText(course.getName());

            myHolder.prtv.setTypeface(fontBold);

            myHolder.courseDesc.setText("You are on " + course.getName());

            myHolder.resumeCourseCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A gid is passed on only when the list exists, is non-empty and its first
                    // entry is non-null; otherwise the listener gets all nulls.
                    if (course.getGids() != null && course.getGids().size() > 0 && course.getGids().get(0) != null) {
                        listener.onResumeCardClick(course.getGids().get(0), course.getName(), course.getNenl(),course.getCrsThumbUrl());
                    } else {
                        listener.onResumeCardClick(null, null, null,null);
                    }
                }
            });

        } else if (holder instanceof MyCoursesSectionHolder) {
            if (position==RecyclerView.NO_POSITION){
                return;
            }
            ExploreSectionsItem section = list.get(position) instanceof ExploreSectionsItem ? (ExploreSectionsItem) list.get(position) : null;

            if(section==null ){
                return;
            }
            MyCoursesSectionHolder sectionHolder = (MyCoursesSectionHolder) holder;
            // Section headers in this list never show the more button.
            sectionHolder.more_button.setVisibility(View.GONE);
            sectionHolder.title.setTypeface(fontBold);
            sectionHolder.title.setText(section.getName());
        } else if (holder instanceof MyCoursesComboHolder) {
            if (position==RecyclerView.NO_POSITION){
                return;
            }

            ComboCourse combo = list.get(position) instanceof ComboCourse ? (ComboCourse) list.get(position) : null;

            if(combo==null ){
                return;
            }

            // Glide shows the empty-thumbnail placeholder until the image at the thumbnail URL
            // loads.
            GlideApp.with(context).load(combo.getCrsThumbUrl()).placeholder(R.drawable.ic_empty_thumbnail).into(((MyCoursesComboHolder) holder).comboCourseImage);
            ((MyCoursesComboHolder) holder).courseName.setTypeface(fontBold);
            ((MyCoursesComboHolder) holder).courseName.setText(combo.getName());
            ((MyCoursesComboHolder) holder).comboCourseDuration.setText(combo.getDuration());

            ((MyCoursesComboHolder) holder).comboCourseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position captured at bind time is what the listener receives for
                    // a combo tap.
                    listener.onComboCardClick(position);
                }
            });

            ((MyCoursesComboHolder)holder).comboCourseItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the resizing below
                    // runs only once per registration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((MyCoursesComboHolder)holder).comboCourseItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The measured height is known only after layout, which is why this code waits
                    // for a global layout pass.
                    int height = (((MyCoursesComboHolder)holder)).comboCourseItem.getMeasuredHeight();

                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) (((MyCoursesComboHolder)holder)).comboCourseItemBack1.getLayoutParams();
                    // Both back layers are sized from the card's height, 20 and 40 pixels taller:
                    // a 300 px card gives layers of 320 and 340 px.
                    params1.height = height + 20;
                    ((MyCoursesComboHolder)holder).comboCourseItemBack1.setLayoutParams(params1);

                     FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)  ((MyCoursesComboHolder)holder).comboCourseItemBack2.getLayoutParams();
                    params2.height = height + 40;
                    ((MyCoursesComboHolder)holder).comboCourseItemBack2.setLayoutParams(params2);
                }
            });
        } else if (holder instanceof MyCoursesIndividualHolder) {

            if (position==RecyclerView.NO_POSITION){
                return;
            }
            final Course course = list.get(position) instanceof Course ? (Course) list.get(position) : null;

            if(course==null ){
                return;
            }
            // Individual rows load the thumbnail the same way as combo rows, with the same
            // placeholder.
            GlideApp.with(context).load(course.getCrsThumbUrl()).placeholder(R.drawable.ic_empty_thumbnail).into(((MyCoursesIndividualHolder) holder).imageView);

            ((MyCoursesIndividualHolder) holder).prtv.setTypeface(fontBold);

            ((MyCoursesIndividualHolder) holder).courseName.setTypeface(fontBold);
            ((MyCoursesIndividualHolder) holder).courseName.setText(course.getName());

            ((MyCoursesIndividualHolder) holder).duration.setText(course.getDuration());

            ((MyCoursesIndividualHolder) holder).coursePercentageText.setTypeface(fontBold);
            ((MyCoursesIndividualHolder) holder).coursePercentageText.setText(course.getCourseCompletion()+"%");
            ((MyCoursesIndividualHolder) holder).coursePercentage.setValues(course.getCourseCompletion(),0,100);

            ((MyCoursesIndividualHolder) holder).individualCourceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the resume row, this check does not test whether the first gid is
                    // null, so a null first entry is passed on as is.
                    if (course.getGids() != null && course.getGids().size() > 0) {
                        listener.onIndividualCardClick(course.getGids().get(0), course.getName(), course.getNenl(),course.getCrsThumbUrl());
                    } else {
                        listener.onIndividualCardClick(null, null, null,null);
                    }
                }
            });
        }
        else if (holder instanceof MyCoursesJoinHolder) {
            ((MyCoursesJoinHolder) holder).join_course.setTypeface(fontBold);
            ((MyCoursesJoinHolder) holder).join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onJoinCourse();
                }
            });
        }
    }

    /**
     * The extra 1 is the footer row, which getItemViewType places at index list.size().
     */
    @Override
    public int getItemCount() {
        return (list.size() + 1);
    }

    /**
     * The new list replaces the old reference outright, and notifyDataSetChanged makes every
     * visible row rebind.
     */
    public void addData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for taps on each row type. Resume and individual rows pass the first gid, name,
     * nenl value and thumbnail URL, or all nulls when no gid list is available.
     */
    public interface MyCoursesListener {
        void onResumeCardClick(String gid, String courseName, Integer nenl, String url);

        void onComboCardClick(int position);

        void onIndividualCardClick(String gid, String courseName, Integer nenl, String url);

        void onJoinCourse();
    }

    /**
     * Inner, non-static holder for the footer row; its two fields are filled by the ButterKnife
     * binding for this class.
     */
    public class MyCoursesJoinHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.idJoinCourseCardView)
        LinearLayout join;
        @BindView(R.id.join_course)
        TextView join_course;

        public MyCoursesJoinHolder(@NonNull View itemView) {
            super(itemView);
            // ButterKnife.bind looks up and assigns join and join_course from itemView, so both
            // fields are non-null once the constructor returns.
            ButterKnife.bind(this, itemView);
        }
    }
}
