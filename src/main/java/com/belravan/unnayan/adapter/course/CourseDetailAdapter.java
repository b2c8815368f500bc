/*
 * Shows a course's contents as a RecyclerView list of mixed rows: chapters, video lectures,
 * quizzes and assignments, all taken from one untyped items list. getItemViewType picks a row type
 * from each item's class and, for CourseChapterLecture, from whether a url is set.
 * onCreateViewHolder builds the matching holder, and the bind methods fill its views. Selection
 * colour and the completion icon come from the item's selected flag and the shared status map
 * keyed by item id; a Boolean or String change payload refreshes these without a full rebind. Row
 * clicks go to the CourseDetailClickListener given at construction.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseChapterStatus;
import com.belravan.unnayan.model.course.CourseQuiz;

import java.util.HashMap;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type ids returned by getItemViewType: 1 chapter, 2 video, 3 quiz, 4 assignment. Any other id
     * gets an invalid holder.
     */
    private static final int TYPE_INVALID = -1;
    private static final int TYPE_CHAPTER = 1;
    private static final int TYPE_VIDEO = TYPE_CHAPTER + 1;
    private static final int TYPE_QUIZ = TYPE_VIDEO + 1;
    private static final int TYPE_ASSIGNMENT = TYPE_QUIZ + 1;


    /**
     * Resolved once in the constructor from the context. Blue marks a selected row and grey every
     * other row.
     */
    private int blueColor, greyColor;
    /**
     * Updated by the partial bind methods whenever a selected row is bound.
     */
    private int currentSelectedPosition;
    private Context context;
    /**
     * Progress per item id, looked up by getId() during binding. It may be null until getStatus is
     * called.
     */
    private HashMap<String, CourseChapterStatus> status;
    private CourseDetailClickListener clickListener;
    /**
     * Mixed models indexed by adapter position. It stays null until swapAdapter is called, and
     * getItemCount reports a null list as zero rows.
     */
    private List<Object> items;


    /**
     * status and clickListener are stored as given. A null map is allowed, and a null listener
     * only surfaces when a row is clicked.
     */
    public CourseDetailAdapter(Context context, HashMap<String, CourseChapterStatus> status, CourseDetailClickListener clickListener) {
        this.context = context;
        this.status = status;
        this.clickListener = clickListener;
        blueColor = ContextCompat.getColor(context, R.color.feedBlue);
        greyColor = ContextCompat.getColor(context, R.color.warm_grey);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type except chapters uses this item_course_detail view. For a chapter it is
        // discarded and a chapter layout is inflated instead. Passing false for attach lets
        // RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail, parent, false);
        if (viewType == TYPE_CHAPTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_chapter_detail_item, parent, false);
            return new CourseChapterViewHolder(view);
        }
        if (viewType == TYPE_VIDEO) {
            return new CourseLectureViewHolder(view);
        } else if (viewType == TYPE_QUIZ) {
            return new CourseQuizViewHolder(view);
        } else if (viewType == TYPE_ASSIGNMENT) {
            return new CourseAssignmentViewHolder(view);
        } else {
            // TYPE_INVALID and any other unknown id end here, still using the course row layout.
            return new CourseInvalidViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is inspected. A null or empty list, or a payload of another type,
        // falls through to super, which performs the full two-argument bind.
        if (payloads != null && !payloads.isEmpty()) {
            if (payloads.get(0) instanceof Boolean) {
                // A Boolean payload is the new selection state. It is written into the model
                // first, because the partial bind reads isSelected to colour the row. For example,
                // notifyItemChanged(3, true) on a quiz at position 3 marks that quiz selected and
                // turns its texts and icon blue without reloading its title or icon.
                boolean isSelected = ((boolean) payloads.get(0));
                if (holder instanceof CourseChapterViewHolder) {
                    CourseChapterLecture chapterLecture = ((CourseChapterLecture) items.get(position));
                    // Chapters have no selection state, so the payload's value is unused here and
                    // only the chapter title is set again.
                    bindChaptersHolder(((CourseChapterViewHolder) holder), chapterLecture, position);
                }
                if (holder instanceof CourseLectureViewHolder) {
                    CourseChapterLecture lecture = ((CourseChapterLecture) items.get(position));
                    lecture.setSelected(isSelected);
                    bindPartialLectureHolder(((CourseLectureViewHolder) holder), lecture, position);
                }
                if (holder instanceof CourseQuizViewHolder) {
                    CourseQuiz quiz = ((CourseQuiz) items.get(position));
                    quiz.setSelected(isSelected);
                    bindPartialQuizHolder(((CourseQuizViewHolder) holder), quiz, position);
                }
                if (holder instanceof CourseAssignmentViewHolder) {
                    CourseAssignmentPdfLinkProject assignment = ((CourseAssignmentPdfLinkProject) items.get(position));
                    assignment.setSelected(isSelected);
                    bindPartialAssignmentHolder(((CourseAssignmentViewHolder) holder), assignment, position);
                }
            } else if (payloads.get(0) instanceof String) {
                // A String payload replaces only the title text of lecture, quiz and assignment
                // rows; chapter and invalid rows ignore it.
                String data = String.valueOf(payloads.get(0));
                if (holder instanceof CourseLectureViewHolder) {
                    ((CourseLectureViewHolder) holder).title.setText(data);
                }
                if (holder instanceof CourseQuizViewHolder) {
                    ((CourseQuizViewHolder) holder).title.setText(data);
                }
                if (holder instanceof CourseAssignmentViewHolder) {
                    ((CourseAssignmentViewHolder) holder).title.setText(data);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, fixed by getItemViewType when the holder was created, decides how
        // items.get(position) is cast. The checks are separate ifs, but at most one matches.
        // CourseInvalidViewHolder matches none and is left untouched.
        if (holder instanceof CourseChapterViewHolder) {
            CourseChapterLecture chapterLecture = ((CourseChapterLecture) items.get(position));
            bindChaptersHolder(((CourseChapterViewHolder) holder), chapterLecture, position);
        }
        if (holder instanceof CourseLectureViewHolder) {
            CourseChapterLecture lecture = ((CourseChapterLecture) items.get(position));
            bindLectureHolder(((CourseLectureViewHolder) holder), lecture, position);
        }
        if (holder instanceof CourseQuizViewHolder) {
            CourseQuiz quiz = ((CourseQuiz) items.get(position));
            bindQuizHolder(((CourseQuizViewHolder) holder), quiz, position);
        }
        if (holder instanceof CourseAssignmentViewHolder) {
            CourseAssignmentPdfLinkProject assignment = ((CourseAssignmentPdfLinkProject) items.get(position));
            bindAssignmentHolder(((CourseAssignmentViewHolder) holder), assignment, position);
        }
    }

    /**
     * Second step of lecture binding, shared with payload refreshes: colours title, time and logo
     * by model.isSelected(), then picks the tick icon. The tick is filled only when status holds
     * this id with a status value of 4. A null map, a missing id or any other value shows the
     * empty circle.
     */
    private void bindPartialLectureHolder(CourseLectureViewHolder holder, CourseChapterLecture model, int pos) {
        if (model.isSelected()) {
            currentSelectedPosition = pos;
            holder.title.setTextColor(blueColor);
            holder.time.setTextColor(blueColor);
            holder.logo.setColorFilter(blueColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.title.setTextColor(greyColor);
            holder.time.setTextColor(greyColor);
            holder.logo.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
        }
        if (status != null && status.containsKey(model.getId()) && status.get(model.getId()).getStatus() == 4) {
            holder.completeTick.setImageResource(R.drawable.ic_done_tick_filled);
        } else {
            holder.completeTick.setImageResource(R.drawable.circle_without_selected_state);
        }
    }

    /**
     * Applies the same colouring and tick rules as the lecture version to a quiz row.
     */
    private void bindPartialQuizHolder(CourseQuizViewHolder holder, CourseQuiz model, int pos) {
        if (model.isSelected()) {
            currentSelectedPosition = pos;
            holder.title.setTextColor(blueColor);
            holder.time.setTextColor(blueColor);
            holder.logo.setColorFilter(blueColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.title.setTextColor(greyColor);
            holder.time.setTextColor(greyColor);
            holder.logo.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
        }
        if (status != null && status.containsKey(model.getId()) && status.get(model.getId()).getStatus() == 4) {
            holder.completeTick.setImageResource(R.drawable.ic_done_tick_filled);
        } else {
            holder.completeTick.setImageResource(R.drawable.circle_without_selected_state);
        }
    }

    /**
     * Works like the lecture version, but the tick has three outcomes. Status 4 gives the filled
     * tick, status 3 the waiting icon, and anything else or no entry the empty circle. For
     * example, an id mapped to status 3 shows ic_waiting_submitted.
     */
    private void bindPartialAssignmentHolder(CourseAssignmentViewHolder holder, CourseAssignmentPdfLinkProject model, int pos) {
        if (model.isSelected()) {
            currentSelectedPosition = pos;
            holder.title.setTextColor(blueColor);
            holder.time.setTextColor(blueColor);
            holder.logo.setColorFilter(blueColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.title.setTextColor(greyColor);
            holder.time.setTextColor(greyColor);
            holder.logo.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
        }
        if (status != null && status.containsKey(model.getId()) && status.get(model.getId()).getStatus() == 4) {
            holder.completeTick.setImageResource(R.drawable.ic_done_tick_filled);
        } else if (status != null && status.containsKey(model.getId()) && status.get(model.getId()).getStatus() == 3) {
            holder.completeTick.setImageResource(R.drawable.ic_waiting_submitted);
        } else {
            holder.completeTick.setImageResource(R.drawable.circle_without_selected_state);
        }
    }

    /**
     * Full bind for an assignment row: sets the name and assignment icon, hides the time view,
     * then hands colour and tick to the partial method.
     */
    private void bindAssignmentHolder(CourseAssignmentViewHolder holder, CourseAssignmentPdfLinkProject model, int pos) {
        if (model == null) {
            return;
        }
        holder.title.setText(model.getNm());
        holder.time.setVisibility(View.GONE);
        holder.logo.setImageResource(R.drawable.ic_assignment);
        bindPartialAssignmentHolder(holder, model, pos);
    }

    /**
     * Quiz rows show the name and quiz icon with the time view hidden; the partial method then
     * applies selection colour and tick.
     */
    private void bindQuizHolder(CourseQuizViewHolder holder, CourseQuiz model, int pos) {
        if (model == null) {
            return;
        }
        holder.title.setText(model.getNm());
        holder.time.setVisibility(View.GONE);
        holder.logo.setImageResource(R.drawable.ic_quiz);
        bindPartialQuizHolder(holder, model, pos);
    }


    /**
     * Lecture rows are the only ones that make the time view visible. It shows the video length,
     * or an empty string when that is null, before selection colour and tick are applied.
     */
    private void bindLectureHolder(CourseLectureViewHolder holder, CourseChapterLecture model, int pos) {
        if (model == null) {
            return;
        }
        holder.title.setText(model.getNm());
        holder.time.setVisibility(View.VISIBLE);
        holder.logo.setImageResource(R.drawable.ic_play_button);
        holder.time.setText(model.getVideoLength() == null ? "" : model.getVideoLength());
        bindPartialLectureHolder(holder, model, pos);
    }

    /**
     * Chapter rows show only the name. A null model returns early and leaves the recycled view's
     * old text in place.
     */
    private void bindChaptersHolder(CourseChapterViewHolder holder, CourseChapterLecture model, int adapterPosition) {
        if (model == null) {
            return;
        }
        holder.textChapter.setText(model.getNm());
    }

    @Override
    public int getItemCount() {
        // Treating a null list as empty also keeps RecyclerView from calling getItemViewType and
        // onBindViewHolder against it.
        return (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The url test must come before the plain CourseChapterLecture test, because lectures and
        // chapters share that class. Only a non-null url makes an item TYPE_VIDEO; a
        // CourseChapterLecture with a null url becomes TYPE_CHAPTER.
        if (item instanceof CourseChapterLecture && ((CourseChapterLecture) item).getUrl() != null) {
            return TYPE_VIDEO;
        } else if (item instanceof CourseChapterLecture) {
            return TYPE_CHAPTER;
        } else if (item instanceof CourseQuiz) {
            return TYPE_QUIZ;
        } else if (item instanceof CourseAssignmentPdfLinkProject) {
            return TYPE_ASSIGNMENT;
        } else {
            // This branch also catches null items, since instanceof is false for null.
            return TYPE_INVALID;
        }
    }


    @NonNull
    public HashMap<String, CourseChapterStatus> getStatus() {
        // Creates the map lazily and keeps it, so callers get the same instance the bind methods
        // read. Entries they add appear on the next bind or payload refresh.
        if (status == null) {
            status = new HashMap<>();
        }
        return status;
    }

    /**
     * Stores the list reference without copying it and redraws every row. Passing null empties the
     * list.
     */
    public void swapAdapter(@Nullable List<Object> itemList) {
        this.items = itemList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it appear only after a matching notify call.
     */
    public List<Object> getItems() {
        return items;
    }

    class CourseChapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.course_chapter_detail_title)
        TextView textChapter;

        public CourseChapterViewHolder(View chapter) {
            super(chapter);
            ButterKnife.bind(this, chapter);
        }

        @OnClick(R.id.chapter_detail_view_course_base)
        void onMainCardClick(View view) {
            // NO_POSITION means the row is being removed or is waiting for a new layout, so there
            // is no valid item to report.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // A missing listener is raised as an exception that is caught and logged below. The
            // same happens to a ClassCastException if the item at this position is not a
            // CourseChapterLecture, so neither escapes the click handler.
            try {
                CourseChapterLecture chapterLecture = (CourseChapterLecture) items.get(getAdapterPosition());
                if (clickListener != null) {
                    clickListener.onCourseChapterClick(getAdapterPosition(), view, chapterLecture);
                } else {
                    throw new IllegalStateException("Click LinkedInBottomListener not Initialized");
                }
            } catch (Exception ex) {
                Log.d("CourseAdapter", "onMainCardClick: " + ex.getMessage());
            }
        }
    }


    /**
     * Lecture row holder. ButterKnife binds its four views, and a click reports the lecture at the
     * holder's current adapter position.
     */
    class CourseLectureViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.expanded_view_course_icon)
        ImageView logo;
        @BindView(R.id.expanded_view_course_complete_tick)
        ImageView completeTick;
        @BindView(R.id.expanded_view_course_text)
        TextView title;
        @BindView(R.id.expanded_view_course_time)
        TextView time;

        public CourseLectureViewHolder(View lecture) {
            super(lecture);
            ButterKnife.bind(this, lecture);
        }


        @OnClick(R.id.expanded_view_course_base)
        void onMainCardClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            try {
                // getAdapterPosition is read again here instead of being cached, so the item and
                // position passed on match the current data even after earlier inserts or
                // removals.
                CourseChapterLecture lecture = (CourseChapterLecture) items.get(getAdapterPosition());
                if (clickListener != null) {
                    clickListener.onCourseLectureClick(getAdapterPosition(), view, lecture);
                } else {
                    throw new IllegalStateException("Click LinkedInBottomListener not Initialized");
                }
            } catch (Exception ex) {
                Log.d("CourseAdapter", "onMainCardClick: " + ex.getMessage());
            }
        }
    }


    /**
     * Quiz row holder on the shared course layout; clicks are reported through onCourseQuizClick.
     */
    class CourseQuizViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.expanded_view_course_icon)
        ImageView logo;
        @BindView(R.id.expanded_view_course_complete_tick)
        ImageView completeTick;
        @BindView(R.id.expanded_view_course_text)
        TextView title;
        @BindView(R.id.expanded_view_course_time)
        TextView time;

        public CourseQuizViewHolder(View lecture) {
            super(lecture);
            ButterKnife.bind(this, lecture);
        }


        @OnClick(R.id.expanded_view_course_base)
        void onMainCardClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            try {
                CourseQuiz quiz = (CourseQuiz) items.get(getAdapterPosition());
                if (clickListener != null) {
                    clickListener.onCourseQuizClick(getAdapterPosition(), view, quiz);
                } else {
                    throw new IllegalStateException("Click LinkedInBottomListener not Initialized");
                }
            } catch (Exception ex) {
                Log.d("CourseAdapter", "onMainCardClick: " + ex.getMessage());
            }
        }
    }

    /**
     * Assignment row holder with the same views as the lecture and quiz holders; clicks are
     * reported through onCourseAssignmentClick.
     */
    class CourseAssignmentViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.expanded_view_course_icon)
        ImageView logo;
        @BindView(R.id.expanded_view_course_complete_tick)
        ImageView completeTick;
        @BindView(R.id.expanded_view_course_text)
        TextView title;
        @BindView(R.id.expanded_view_course_time)
        TextView time;

        public CourseAssignmentViewHolder(View asmt) {
            super(asmt);
            ButterKnife.bind(this, asmt);
        }


        @OnClick(R.id.expanded_view_course_base)
        void onMainCardClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            try {
                // A non-assignment item at this position throws ClassCastException, which the
                // catch below logs instead of crashing.
                CourseAssignmentPdfLinkProject assignment = (CourseAssignmentPdfLinkProject) items.get(getAdapterPosition());
                if (clickListener != null) {
                    clickListener.onCourseAssignmentClick(getAdapterPosition(), view, assignment);
                } else {
                    throw new IllegalStateException("Click LinkedInBottomListener not Initialized");
                }
            } catch (Exception ex) {
                Log.d("CourseAdapter", "onMainCardClick: " + ex.getMessage());
            }
        }
    }

    /**
     * Holder for unrecognised items. It binds icon, title and time but has no tick field and no
     * click handler.
     */
    class CourseInvalidViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.expanded_view_course_icon)
        ImageView logo;
        @BindView(R.id.expanded_view_course_text)
        TextView title;
        @BindView(R.id.expanded_view_course_time)
        TextView time;

        public CourseInvalidViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives row clicks. Each method gets the adapter position, the clicked card view and the
     * model at that position, already cast to its row type.
     */
    public interface CourseDetailClickListener {

        void onCourseChapterClick(int position, View view, CourseChapterLecture model);

        void onCourseLectureClick(int position, View view, CourseChapterLecture model);

        void onCourseQuizClick(int position, View view, CourseQuiz model);

        void onCourseAssignmentClick(int position, View view, CourseAssignmentPdfLinkProject model);
    }
}
