/*
 * Shows courses as rows with a thumbnail, name, rating and an action button, and reports button
 * taps to a listener as an action code plus a course id. Callers fill it through addData, which
 * swaps in the course list, a map keyed by course id and the user's course response, then redraws
 * every row. Binding reads the resume course from that response, so a response must be supplied by
 * the same addData call that supplies a non-empty list. The empty list set in the constructor
 * keeps the count at zero until then.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.mycourses.MyCourseResponse;
import com.belravan.unnayan.model.mycourses.ResumeCourse;
import com.belravan.unnayan.views.RatingBarVectorFix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    CourseSelectListener listener;
    Typeface fontBold;
    private Context context;
    private List<Course> list;
    /**
     * Only key presence is checked when binding; the Boolean values are not read in this adapter.
     */
    HashMap<String, Boolean> coursesStatus;
    private MyCourseResponse myCourseResponse;

    public CourseSelectAdapter(Context context, CourseSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.list = new ArrayList<>();
        this.coursesStatus = new HashMap<>();
        // The font is loaded from app assets once per adapter and shared by every row.
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Course course = list.get(position);
        // This reads through myCourseResponse on every bind, so it relies on addData having stored
        // a response.
        final ResumeCourse resumeCourse = myCourseResponse.getData().getResumeCourse();
        if (course != null) {
            final CourseSelectViewHolder courseHolder = (CourseSelectViewHolder) holder;
            GlideApp.with(context).load(course.getCourseImage())
                    .placeholder(R.drawable.ic_empty_thumbnail).into(courseHolder.groupPic);
            courseHolder.title.setTypeface(fontBold);
            courseHolder.title.setText(course.getName());
            courseHolder.rating.setText(course.getRatings());
            // The ratings value goes through String.valueOf before parsing, so a null becomes
            // "null". Any text that is not a number then falls back to zero stars, while the label
            // above still shows the raw text.
            try {
                courseHolder.ratingBar.setRating(Float.parseFloat(String.valueOf(course.getRatings())));
            } catch (NumberFormatException e) {
                courseHolder.ratingBar.setRating(0F);
            }
            courseHolder.submitBtn.setTypeface(fontBold);
            final int type;
            // Branch order decides the action. A course matching the resume course gets 101 even
            // if it is paid and absent from the map. A paid course whose id is not a key in
            // coursesStatus gets 103. Every other course, free or already in the map, gets 102.
            if (resumeCourse != null && resumeCourse.getCid().equals(course.getId())) {
                courseHolder.submitBtn.setText("Resume Course");
                courseHolder.submitBtn.setBackgroundColor(context.getResources().getColor(R.color.faded_green));
                type = 101;
            } else if (course.isiPaid() && !coursesStatus.containsKey(course.getId())) {
                courseHolder.submitBtn.setText("Subscribe");
                courseHolder.submitBtn.setBackgroundColor(context.getResources().getColor(R.color.ivqTextColorCA));
                type = 103;
            } else {
                courseHolder.submitBtn.setText("Start Course");
                courseHolder.submitBtn.setBackgroundColor(context.getResources().getColor(R.color.seafoam_blue));
                type = 102;
            }
            // A new listener is set on each bind so that a recycled row reports the type and id
            // captured for its current course, not a previous one.
            courseHolder.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCourseSelected(type, course.getId());
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.course_select_bs_item, parent, false);
        return new CourseSelectViewHolder(itemView);
    }

    /**
     * The passed list and map are kept by reference, not copied, so later changes to them appear
     * on the next bind. notifyDataSetChanged then rebinds all rows.
     */
    public void addData(List<Course> list, HashMap<String, Boolean> coursesStatus, MyCourseResponse myCourseResponse) {
        this.list = list;
        this.coursesStatus = coursesStatus;
        this.myCourseResponse = myCourseResponse;
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills the annotated fields from the item view when the holder is created.
     */
    public class CourseSelectViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.idGroupPic)
        public ImageView groupPic;
        @BindView(R.id.idTitle)
        public TextView title;
        @BindView(R.id.idRating)
        public TextView rating;
        @BindView(R.id.idRatingBar)
        public RatingBarVectorFix ratingBar;
        @BindView(R.id.idSubmitBtn)
        public TextView submitBtn;

        public CourseSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * type is 101 for resume, 102 for start and 103 for subscribe, as chosen in onBindViewHolder.
     */
    public interface CourseSelectListener {
        void onCourseSelected(int type, String cid);
    }
}
