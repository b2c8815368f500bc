/*
 * Feeds a RecyclerView with course cards and turns taps on them into listener callbacks.
 * onCreateViewHolder picks a landscape or portrait card layout from the current orientation. The
 * holder constructor sizes the card, binds its views and installs click handlers. onBindViewHolder
 * then fills in the title, button label, rating, enrollment count and image for the course at that
 * position. The adapter and its holders share the context, the course list and the listener.
 * swapAdapter replaces the list and redraws every row.
 */
package com.belravan.unnayan.adapter.course;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.transformers.RoundedCornersTransformation;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AllCourseAdapter extends RecyclerView.Adapter<AllCourseAdapter.CourseCardViewHolder> {

    /**
     * Used for resources and Glide, and cast to Activity in the holder constructor whenever more
     * than one course is shown, so it must be an Activity in that case.
     */
    private Context context;
    private List<Course> courses;
    /**
     * Only its keys, which are course ids, are read; the Boolean values are never consulted.
     */
    private HashMap<String, Boolean> coursesStatus;
    private AllCourseClickListener clickListener;

    public AllCourseAdapter(Context context, List<Course> courses, HashMap<String, Boolean> coursesStatus, AllCourseClickListener clickListener) {
        this.context = context;
        this.courses = courses;
        this.coursesStatus = coursesStatus;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CourseCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;

        // Orientation is read when a holder is created, so a holder keeps the layout it was
        // inflated with for as long as it is reused.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout = R.layout.course_card_big_land;
        } else {
            layout = R.layout.course_card_big;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CourseCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseCardViewHolder holder, int position) {
        this.bindCourseHolder(holder, courses.get(position));
    }

    private void bindCourseHolder(CourseCardViewHolder holder, Course course) {
        holder.title.setText(course.getName());
        // The map is queried only for paid courses because of the short-circuit. For example, a
        // paid course whose id is absent from the map shows "view course", while a paid course
        // whose id is present, or any unpaid course, shows "start course".
        if (course.isiPaid() && !coursesStatus.containsKey(course.getId())) {
            holder.button.setText(R.string.view_course);
        } else {
            holder.button.setText(R.string.start_course);
        }
        holder.educators.setText(course.getInstructors());
        holder.ratingText.setText(course.getRatings());
        // Ratings arrive as text, so a null or non-numeric value throws here; it is logged and the
        // bar is cleared to an empty rating.
        try {
            // For example, a rating of "4.5" fills four and a half stars.
            holder.ratingBar.setRating(Float.parseFloat(course.getRatings()));
        } catch (Exception e) {
            holder.ratingBar.setRating(0f);
            Log.d("devlog", "bindCourseHolder: " + e.getMessage());
        }
        // The %d format requires an integral count, and the default locale decides the digits; a
        // count of 120 gives "120 Students".
        holder.noOfStudentsText.setText(String.format(Locale.getDefault(), "%d Students", course.getNoOfEnrollements()));

        String img = course.getCourseImage();
        // Loads the course image into the logo with a centre crop and rounds only the top corners,
        // using a radius of keyline_4x. The same colour serves as the placeholder while loading
        // and as the fallback on error.
        GlideApp.with(context).load(img).centerCrop().transform(new RoundedCornersTransformation(
                context.getResources().getDimensionPixelSize(R.dimen.keyline_4x), 0,
                RoundedCornersTransformation.CornerType.TOP)).placeholder(R.color.feedBlue)
                .error(R.color.feedBlue).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return courses == null ? 0 : courses.size();
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy. Every row is rebound because
     * no finer change is reported.
     */
    public void swapAdapter(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * The holder is an inner, non-static class so that it can read the adapter's context, courses
     * and clickListener.
     */
    class CourseCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.course_card_title)
        TextView title;
        @BindView(R.id.textView_course_educator)
        TextView educators;
        @BindView(R.id.textView_course_rating)
        TextView ratingText;
        @BindView(R.id.textView_course_no_of_students)
        TextView noOfStudentsText;
        @BindView(R.id.course_card_logo)
        ImageView logo;
        @BindView(R.id.course_card_button)
        Button button;
        @BindView(R.id.ratebar_course)
        RatingBar ratingBar;
        @BindView(R.id.course_card_cardview)
        CardView cardView;

        public CourseCardViewHolder(View itemView) {
            super(itemView);
            // With more than one course, each card takes 90% of the screen width
            if (getItemCount() > 1) {
                // The size comes from the display of the window that hosts the activity.
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                // Inflating with the parent supplies these layout params, so they exist before the
                // width is overwritten.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // For example, on a display 1080 px wide each card becomes 972 px wide. With one
                // course or none, the inflated width is left unchanged.
                params.width = (int) ((double) width * 0.9);
                itemView.setLayoutParams(params);
            }

            // The view fields are null until this call, so every use of them must come after it.
            ButterKnife.bind(this, itemView);
            // Clearing the transformation shows the button text exactly as set, without the
            // default all-caps styling.
            button.setTransformationMethod(null);
            // Indicator mode makes the bar display-only, so touches cannot change the bound
            // rating.
            ratingBar.setIsIndicator(true);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int adapterPosition = getAdapterPosition();
                        // The position is NO_POSITION when the holder has been removed or the data
                        // has changed before layout, so the click is dropped instead of indexing
                        // the list.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Passes the logo and title views along with the course so that the
                        // receiver can use the card's on-screen views.
                        clickListener.onCourseChapterClick(adapterPosition, logo, title, courses.get(adapterPosition));
                    }

                }
            });

            // A tap anywhere on the card produces the same callback as the button.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        clickListener.onCourseChapterClick(adapterPosition, logo, title, courses.get(adapterPosition));
                    }

                }
            });

        }
    }

    /**
     * Receives the list position, the card's image and title views, and the course that was
     * tapped.
     */
    public interface AllCourseClickListener {
        void onCourseChapterClick(int position, View imageView, View title, Course course);
    }
}
