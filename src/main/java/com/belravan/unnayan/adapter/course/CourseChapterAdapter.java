/*
 * Lists the chapter names of a single CourseContent as rows inflated from quiz_topic_item. The
 * content starts as null, so the list is empty until swapAdapter supplies content and redraws.
 * Binding sets only the topic text; the test and attempt count views are bound but never written
 * here. Tapping a row sends its position, the row view and the chapter at that position to the
 * listener.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseContent;

public class CourseChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Content stays null until swapAdapter is called; getItemCount guards against this, but
     * onClick reads the content directly.
     */
    private CourseContent courseContent;
    private CourseChapterContentClickListener clickListener;

    public CourseChapterAdapter(Context context, CourseChapterContentClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_topic_item, parent, false);
        return new CourseChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // This read is safe only because getItemCount returns 0 unless the chapter list is
        // non-null.
        CourseChapterLecture chapter = courseContent.getData().getChapters().get(position);
        bindChaptersHolder((CourseChapterViewHolder) holder, chapter);
    }

    private void bindChaptersHolder(CourseChapterViewHolder holder, CourseChapterLecture chapter) {
        holder.topic.setText(chapter.getNm());
    }

    public void swapAdapter(CourseContent courses) {
        this.courseContent = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        CourseContent.CourseData data = courseContent == null ? null : courseContent.getData();
        // Data that holds only projects passes this check but still yields 0 below. For example, 5
        // chapters and 3 projects give 5 rows, and null chapters with 3 projects give 0 rows.
        boolean isItem = courseContent != null && data != null && (data.getChapters() != null || data.getProjects() != null);

        if (!isItem)
            return 0;
        // Only chapters become rows; projects are never counted.
        if (data.getChapters() != null)
            return data.getChapters().size();

        return 0;
    }

    class CourseChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.text_quiz_topic_name)
        TextView topic;
        @BindView(R.id.text_quiz_topic_tests)
        TextView testCount;
        @BindView(R.id.text_quiz_topic_attempts)
        TextView attemptCount;

        public CourseChapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, a click throws ExceptionInInitializerError instead of being
            // ignored.
            if (clickListener == null) throw new ExceptionInInitializerError("Click LinkedInBottomListener not Initialized");
            // A click during removal reports NO_POSITION and is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The position indexes the chapter list directly, so rows and chapters correspond one
            // to one.
            clickListener.onLectureClick(position, v, courseContent.getData().getChapters().get(position));
        }
    }

    public interface CourseChapterContentClickListener {
        void onLectureClick(int position, View view, CourseChapterLecture lecture);
    }
}
