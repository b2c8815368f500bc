/*
 * Drives a RecyclerView that shows one course. Position 0 is a course card, followed by one row
 * per chapter, one row per project and a graduate button last; while no content is loaded, only
 * the course card and possibly a subscribe card appear. getItemCount and getItemViewType share
 * that position layout, and the bind methods reverse it to index into the chapter and project
 * lists of the CourseContent given through swapAdapter or setCourseContent. Chapter rows expand in
 * place: a card click toggles the model's expanded flag, runs an animation and asks for a rebind
 * with a Boolean payload, which only flips the visibility of the expanded section. Row clicks
 * reach the host only through CourseClickListener.
 */
package com.belravan.unnayan.adapter.course;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseChapterStatus;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.course.CourseQuiz;
import com.belravan.unnayan.views.CircleProgressStateView;
import com.belravan.unnayan.views.ProgressStateView;
import com.belravan.unnayan.views.RatingBarVectorFix;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CourseAdapter.class.getCanonicalName();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than 1, 2, 4 or 5 falls through to the graduate layout.
     */
    private static final int TYPE_CHAPTER = 1;
    private static final int TYPE_PROJECT = 2;
    private static final int TYPE_GRADUATE = 3;
    private static final int TYPE_COURSE = 4;
    private static final int TYPE_SUBSCRIBE = 5;
    private Context context;
    /**
     * Null until swapAdapter or setCourseContent runs; while it is null, getItemCount reports only
     * the course card and possibly the subscribe card.
     */
    private CourseContent courseContent;
    private Course course;
    private CourseClickListener clickListener;
    /**
     * When this is one or fewer, bindCourseHolder removes the compound drawables around the course
     * name.
     */
    private int noOfCourses;
    /**
     * Together with the course's paid and adaptive flags, this decides whether the subscribe card
     * appears while the content is empty.
     */
    boolean isSubscribed;

    public CourseAdapter(Context context, Course course, CourseClickListener courseClickListener, int noOfCourses, boolean isSubscribed) {
        this.context = context;
        this.course = course;
        this.clickListener = courseClickListener;
        this.noOfCourses = noOfCourses;
        this.isSubscribed = isSubscribed;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type maps to its own row and holder, and getItemViewType decides the type from the
        // position alone.
        if (viewType == TYPE_CHAPTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
            return new CourseChapterViewHolder(view);
        } else if (viewType == TYPE_PROJECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item_project, parent, false);
            return new CourseProjectViewHolder(view);
        } else if (viewType == TYPE_COURSE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_card_small, parent, false);
            return new CourseCardViewHolder(view);
        } else if (viewType == TYPE_SUBSCRIBE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_subscribe_layout, parent, false);
            return new CourseSubscribeCardViewHolder(view);
        }
        // Graduate is the fallback, so both TYPE_GRADUATE and any unknown code get the graduate
        // button.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_graduate_button, parent, false);
        return new CourseGraduationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A Boolean payload only toggles the expanded section of a chapter
        if (!payloads.isEmpty() && payloads.get(0) instanceof Boolean &&
                holder instanceof CourseChapterViewHolder) {
            CourseChapterViewHolder v = (CourseChapterViewHolder) holder;
            // Only the first payload is checked, and its Boolean value is never read. The model's
            // expanded flag decides visibility, so the flag must already be toggled when
            // notifyItemChanged is called. Position 1 maps to chapter index 0 because position 0
            // is the course card.
            CourseChapterLecture lecture = courseContent.getData().getChapters().get(position - 1);
            if (!lecture.isExpanded()) {
                v.expandedCardView.setVisibility(View.GONE);
            } else {
                v.expandedCardView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other payload, or no payload, falls back to a full bind.
            onBindViewHolder(holder, position);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding is caught here: it is logged, the host is told through
        // onAdapterCrash, and the row is left as far as binding got.
        try {
            if (holder instanceof CourseCardViewHolder) {
                bindCourseHolder((CourseCardViewHolder) holder, course);
            } else if (holder instanceof CourseChapterViewHolder) {
                CourseChapterLecture lecture = courseContent.getData().getChapters().get(position - 1);
                CourseChapterViewHolder v = (CourseChapterViewHolder) holder;
                bindChaptersHolder(v, lecture, position);
            } else if (holder instanceof CourseProjectViewHolder) {
                int chapters = courseContent.getData().getChapters() == null ? 0 : courseContent.getData().getChapters().size();
                // Projects follow the chapters, so with 3 chapters, position 4 maps to project
                // index 4 - 3 - 1 = 0.
                CourseAssignmentPdfLinkProject project = courseContent.getData().getProjects().get(position - chapters - 1);
                CourseProjectViewHolder v = (CourseProjectViewHolder) holder;
                bindProjectsHolder(v, project, position);
            } else if (holder instanceof CourseGraduationViewHolder) {
                bindGraduateHolder((CourseGraduationViewHolder) holder, position);
            } else if (holder instanceof CourseSubscribeCardViewHolder){
                bindCourseSubscribeHolder((CourseSubscribeCardViewHolder) holder, course);
            }
        } catch (Exception e) {
            Log.d(TAG, "onBindViewHolder: " + e.getMessage());
            if (clickListener != null) {
                clickListener.onAdapterCrash();
            }
        }
    }

    /**
     * Fills the subscribe card from the course. The button label changes only for adaptive
     * courses, and a click calls onAdaptiveCourseStart or onCourseSubscribeClick depending on the
     * same flag, read again at click time.
     */
    private void bindCourseSubscribeHolder(CourseSubscribeCardViewHolder v, Course course) {
        GlideApp
                .with(context)
                .load(course.getCourseImage())
                .placeholder(R.drawable.ic_empty_thumbnail)
                .into(v.groupPic);
        v.title.setText(course.getName());
        v.rating.setText(course.getRatings());
        try {
            // The rating is parsed from its string form. Text that is not a float, such as an
            // empty value, shows zero stars, while the rating text above is still set as given.
            v.ratingBar.setRating(Float.parseFloat(String.valueOf(course.getRatings())));
        } catch (NumberFormatException e) {
            v.ratingBar.setRating(0F);
        }

        if(course.isAdaptive_course()){
            v.submitBtn.setText("Start Course");
        }
        v.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(course.isAdaptive_course()){
                    clickListener.onAdaptiveCourseStart();
                }else {
                    clickListener.onCourseSubscribeClick();
                }
            }
        });
    }

    /**
     * Shows overall progress when content is loaded; otherwise it hides the three progress views
     * and resets the name's layout params to wrap content with zero margins. Any exception, for
     * example a percentage that is not an integer, is logged and the rest of the method is
     * skipped, so the name may stay unset.
     */
    private void bindCourseHolder(CourseCardViewHolder v, Course course) {
        try {
            if (courseContent != null) {
                // A null percentage counts as 0. For "45", the text reads 45% and the bar gets 45
                // within the range 0 to 100.
                int percentage = Integer.valueOf(courseContent.getData().getPercentage() == null ? "0" : courseContent.getData().getPercentage());
                v.progressText.setText(percentage + "%");
                v.progressStateView.setValues(percentage, 0, 100);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                v.courseName.setLayoutParams(params);
                v.progressText.setVisibility(View.GONE);
                v.progressStateView.setVisibility(View.GONE);
                v.progressTitle.setVisibility(View.GONE);
            }

            if (noOfCourses <= 1) {
                v.courseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            v.courseName.setText(course.getName());
            // A tap on the name is reported to the host through onCourseDropDownClick.
            v.courseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onCourseDropDownClick();
                }
            });
        } catch (Exception e) {
            Log.d("CourseAdapter", e.getMessage());
        }
    }

    /**
     * Every bind starts from a disabled, grey button with its label hidden. The button is enabled
     * only when tracking data is present and the course data marks the certificate as eligible.
     * While getEnableTracking() is null, the label stays hidden, this bind does not change the
     * loader's visibility, and no click listener is set.
     */
    private void bindGraduateHolder(CourseGraduationViewHolder holder, int pos) {
        // Tints the spinner's indeterminate drawable white with SRC_IN, replacing the drawable's
        // own colors.
        holder.loader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        holder.textView.setVisibility(View.GONE);
        holder.itemView.setEnabled(false);
        if (holder.itemView instanceof CardView) {
            ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.warm_grey));
        }

        if (this.courseContent.getData().getEnableTracking() != null ) {
            holder.loader.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            if (holder.itemView instanceof CardView) {
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.ivqTextColorCA));
            }

            if (this.courseContent.getData().isCertificateEligible() ) {
                if (holder.itemView instanceof CardView) {
                    ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.ivqTextColorCA));
                }

                // Label choice: tracking on and certificate-only gives view_certificate, tracking
                // on otherwise gives track_certificate, and tracking off gives get_certificate.
                if((this.courseContent != null)
                        && (this.courseContent.getData() != null)
                        && (this.courseContent.getData().getEnableTracking() != null)
                        && this.courseContent.getData().getEnableTracking()
                        && this.courseContent.getData().getCertiOnly()
                ) {
                    holder.textView.setText(this.context.getString(R.string.view_certificate));
                } else  if(this.courseContent.getData().getEnableTracking()){
                    holder.textView.setText(this.context.getString(R.string.track_certificate));
                }else {
                    holder.textView.setText(this.context.getString(R.string.get_certificate));
                }

                holder.itemView.setEnabled(true);
                holder.itemView.setClickable(true);

            } else {
                holder.itemView.setEnabled(false);
                holder.itemView.setClickable(false);
                if (holder.itemView instanceof CardView) {
                    ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.warm_grey));
                }
            }

            // The listener is attached whenever tracking data exists, even when the card was just
            // disabled. setOnClickListener makes the view clickable again, so in that case only
            // the disabled state keeps clicks from reaching it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // pos is the position captured at bind time; it is not read again when the
                    // click happens.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Without a listener, the button is shown as a disabled label and the click
                    // goes no further.
                    if (clickListener == null) {
                        Log.d("CourseAdapter", "Click LinkedInBottomListener not Initialized");
                        holder.loader.setVisibility(View.GONE);
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.itemView.setEnabled(false);
                        holder.itemView.setClickable(false);
                        return;
                    }

                    if((courseContent != null)
                            && (courseContent.getData() != null)
                            && (courseContent.getData().getEnableTracking() != null)
                    ) {
                        // Tracking on and not certificate-only routes to onTrackClick; tracking
                        // off, or certificate-only, routes to onGraduateClick, matching the label
                        // chosen during binding.
                        if(courseContent.getData().getEnableTracking() && !courseContent.getData().getCertiOnly()){
                            clickListener.onTrackClick(pos, v);
                        }else {
                            clickListener.onGraduateClick(pos, v);
                        }
                    }else {
                        holder.loader.setVisibility(View.GONE);
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.itemView.setEnabled(false);
                        holder.itemView.setClickable(false);
                    }


                }
            });

        }
    }

    /**
     * Sets the project name and maps its status code from the content's status map onto the
     * circle: 4 gives 100 of 100, 3 gives 75, 2 gives 50, and an absent id or any other code gives
     * 0 of 0. The expanded card is hidden on every bind, and no sub-rows are added for projects.
     */
    private void bindProjectsHolder(CourseProjectViewHolder v, CourseAssignmentPdfLinkProject project, int position) {
        if (project == null) {
            return;
        }

        v.textChapter.setText(project.getNm());

        HashMap<String, CourseChapterStatus> courseChapterStatuses = this.courseContent.getData().getStatus();

        if (courseChapterStatuses.containsKey(project.getId()) && courseChapterStatuses.get(project.getId()).getStatus() == 4) {
            v.progressStateView.setValues(100, 100);
        } else if (courseChapterStatuses.containsKey(project.getId()) && courseChapterStatuses.get(project.getId()).getStatus() == 3) {
            v.progressStateView.setValues(75, 100);
        } else if (courseChapterStatuses.containsKey(project.getId()) && courseChapterStatuses.get(project.getId()).getStatus() == 2) {
            v.progressStateView.setValues(50, 100);
        } else {
            v.progressStateView.setValues(0, 0);
        }

        v.expandedCardView.setVisibility(View.GONE);
    }

    /**
     * Builds the whole chapter row: the title, a summary of content counts, the expanded state,
     * the progress and the sub-rows of the expanded section. Every id in the chapter's lecture,
     * assignment and quiz lists must resolve in the content's lookup maps, because the loops call
     * methods on whatever they get back.
     */
    private void bindChaptersHolder(CourseChapterViewHolder v, CourseChapterLecture chapter, int position) {


        if (chapter == null) {
            return;
        }

        v.textChapter.setText(chapter.getNm());
        // The video count is the number of chapter lectures. Quizzes and assignments count the
        // chapter's own items plus those attached to each lecture; for example, 2 lectures with
        // one quiz each plus one chapter quiz gives noOfQuiz = 3.
        int noOfVideos = chapter.getLec().size();
        int noOfQuiz = chapter.getQuiz().size();
        int noOfAssignment = chapter.getAsgn().size();

        for (String lectureId : chapter.getLec()) {
            CourseChapterLecture chapterLecture = courseContent.getData().getLectures().get(lectureId);
            noOfQuiz += chapterLecture.getQuiz().size();
            noOfAssignment += chapterLecture.getAsgn().size();
        }

        String sum = MessageFormat.format(context.getString(R.string.course_chapter_summary), noOfVideos, noOfQuiz, noOfAssignment);
        // The formatted text must not be empty, since charAt(0) is read; a leading comma is
        // dropped.
        if (sum.charAt(0) == ',') {
            sum = sum.substring(1);
        }
        v.textChapterSummary.setText(sum);

        if (!chapter.isExpanded()) {
            v.expandedCardView.setVisibility(View.GONE);
        } else {
            v.expandedCardView.setVisibility(View.VISIBLE);
        }

        HashMap<String, CourseChapterStatus> mapChapterStatus = this.courseContent.getData().getStatus();
        HashMap<String, String> mapChapterPercentage = this.courseContent.getData().getChapterPercentages();
        // Chapter percentages are stored as strings: "60" sets 60 of 100, and a chapter with no
        // entry gets 0 of 0. A value that is not an integer throws out to onBindViewHolder's
        // catch.
        if (mapChapterPercentage != null && mapChapterPercentage.containsKey(chapter.getId())) {
            v.progressStateView.setValues(Integer.valueOf(mapChapterPercentage.get(chapter.getId())), 100);
        } else {
            v.progressStateView.setValues(0, 0);
        }

        // Holders are recycled, so sub-rows left from an earlier chapter must be removed before
        // this chapter's rows are added.
        v.expandedLinearLayout.removeAllViews();
        // Sub-rows come in this order: each lecture followed by its assignments and quizzes, then
        // the chapter's own assignments, then its own quizzes.
        for (String lectureId : chapter.getLec()) {
            CourseChapterLecture chapterLecture = courseContent.getData().getLectures().get(lectureId);
            // Writes the map key into the model object, because the row builder reads getId() for
            // the status lookup and passes this object to the click callback.
            chapterLecture.setId(lectureId);
            addLectureViews(v, chapterLecture, chapter, position, mapChapterStatus);
        }

        for (String assignmentid : chapter.getAsgn()) {
            CourseAssignmentPdfLinkProject project = courseContent.getData().getAssignments().get(assignmentid);
            project.setId(assignmentid);
            // A null parent and false mark these as chapter-level items, not lecture-level ones,
            // in the click callback.
            addAssignmentViews(v, project, chapter, position, null, false, mapChapterStatus);
        }

        for (String quizId : chapter.getQuiz()) {
            CourseQuiz quiz = courseContent.getData().getQuizzes().get(quizId);
            quiz.setId(quizId);
            addQuizViews(v, quiz, position, chapter, quizId, null, false, mapChapterStatus);
        }

    }

    /**
     * Returns the adapter's own reference, so changes the caller makes to it affect what later
     * binds show.
     */
    public CourseContent getCourseContent() {
        return courseContent;
    }

    @Override
    public int getItemCount() {
        // Counts 1 course card, plus the chapters, plus the projects, plus 1 graduate button; for
        // 3 chapters and 2 projects that is 7. Content counts as empty when it is missing, its
        // data is missing, or both lists are null; a non-null empty list still counts as content.
        CourseContent.CourseData data = (this.courseContent == null) ? null : this.courseContent.getData();
        boolean empty = true;
        if (this.courseContent != null && data != null) {
            empty = false;
            if (data.getChapters() == null && data.getProjects() == null) {
                empty = true;
            }
        }

        if (empty) {
            // && binds tighter than ||, so an adaptive course always gets the subscribe card while
            // content is empty, subscribed or not.
            if(!isSubscribed && course.isiPaid() || course.isAdaptive_course())
                return 2;
            else
                return 1;
        }

        // Course card first, graduate button last
        int count = 1;

        if (data.getChapters() != null) {
            count += data.getChapters().size();
        }

        if (data.getProjects() != null) {
            count += data.getProjects().size();
        }
        count++;

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 chapters and 2 projects, position 0 is the course card, positions 1 to 3 are
        // chapters, 4 and 5 are projects, and 6 is the graduate button.
        if (position == 0)
            return TYPE_COURSE;
        // Matches getItemCount: only without loaded content, position 1 is the subscribe card for
        // unsubscribed paid courses or adaptive courses.
        if (position == 1 && isContentEmpty() && (!isSubscribed && course.isiPaid() || course.isAdaptive_course())){
            return TYPE_SUBSCRIBE;
        }
        // This needs loaded content. A null chapter list counts as no chapters.
        if (position - 1 < (this.courseContent.getData().getChapters() == null ? 0 : this.courseContent.getData().getChapters().size())) {
            return TYPE_CHAPTER;
        } else if (position == getItemCount() - 1) {
            return TYPE_GRADUATE;
        }
        return TYPE_PROJECT;
    }


    /**
     * Applies the same emptiness rule as getItemCount, so the subscribe position here agrees with
     * the count there.
     */
    private boolean isContentEmpty() {
        CourseContent.CourseData data = (this.courseContent == null) ? null : this.courseContent.getData();
        return data == null || (data.getChapters() == null && data.getProjects() == null);
    }

    /**
     * Appends one lecture row to the chapter's expanded list, preceded by a divider unless the
     * list is still empty, then adds the lecture's own assignments and quizzes as further rows. A
     * status of 4 for the lecture id shows the filled tick; any other status shows the empty
     * circle.
     */
    private void addLectureViews(CourseChapterViewHolder v, CourseChapterLecture chapterLecture, CourseChapterLecture chapter, int position, HashMap<String, CourseChapterStatus> mapCourseChapterData) {
        View expandedView = LayoutInflater.from(this.context).inflate(R.layout.item_course_expanded, v.expandedLinearLayout, false);
        View dividerView = LayoutInflater.from(this.context).inflate(R.layout.item_divider_course, v.expandedLinearLayout, false);

        if (chapterLecture == null) {
            return;
        }

        ImageView imageViewIcon = expandedView.findViewById(R.id.expanded_view_course_icon);
        ImageView imageViewComplete = expandedView.findViewById(R.id.expanded_view_course_complete_tick);
        TextView textViewExpanded = expandedView.findViewById(R.id.expanded_view_course_text);
        LinearLayout linearLayoutExpanded = expandedView.findViewById(R.id.expanded_view_course_base);
        TextView textViewExpandedTime = expandedView.findViewById(R.id.expanded_view_course_time);

        textViewExpanded.setText(chapterLecture.getNm());
        textViewExpandedTime.setText(chapterLecture.getVideoLength() == null ? "" : chapterLecture.getVideoLength());

        imageViewIcon.setImageResource(R.drawable.ic_play_button);
        imageViewIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.warm_grey), PorterDuff.Mode.MULTIPLY);

        if (mapCourseChapterData != null && mapCourseChapterData.containsKey(chapterLecture.getId()) && mapCourseChapterData.get(chapterLecture.getId()).getStatus() == 4) {
            imageViewComplete.setImageResource(R.drawable.ic_done_tick_filled);
        } else {
            imageViewComplete.setImageResource(R.drawable.circle_without_selected_state);
        }

        linearLayoutExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // position, lecture and chapter are captured at bind time and passed unchanged
                    // to the callback.
                    clickListener.onCourseLectureClick(position, view, chapterLecture, chapter);
                }
            }
        });

        if (v.expandedLinearLayout.getChildCount() != 0)
            v.expandedLinearLayout.addView(dividerView);
        v.expandedLinearLayout.addView(expandedView);


        for (String assignmentId : chapterLecture.getAsgn()) {
            CourseAssignmentPdfLinkProject project = courseContent.getData().getAssignments().get(assignmentId);
            // Passes the lecture as the parent with fromLecture set to true, which distinguishes
            // these rows from chapter-level assignments in the callback.
            project.setId(assignmentId);
            addAssignmentViews(v, project, chapter, position, chapterLecture, true, mapCourseChapterData);
        }

        for (String quizId : chapterLecture.getQuiz()) {
            CourseQuiz quiz = courseContent.getData().getQuizzes().get(quizId);
            quiz.setId(quizId);
            addQuizViews(v, quiz, position, chapter, quizId, chapterLecture, true, mapCourseChapterData);
        }
    }

    /**
     * Appends a divider and one assignment row. Unlike lecture rows, the divider is always added,
     * so a chapter with no lectures starts its list with a divider. Status 4 shows the filled
     * tick, 3 shows the waiting icon, and any other status or a null map shows the empty circle.
     */
    private void addAssignmentViews(CourseChapterViewHolder v, CourseAssignmentPdfLinkProject project, CourseChapterLecture chapter, int position, CourseChapterLecture parentLecture, boolean fromLecture, HashMap<String, CourseChapterStatus> courseChapterStatuses) {
        View assignmentView = LayoutInflater.from(this.context).inflate(R.layout.item_course_expanded, v.expandedLinearLayout, false);
        View dividerView = LayoutInflater.from(this.context).inflate(R.layout.item_divider_course, v.expandedLinearLayout, false);

        if (project == null) {
            return;
        }

        TextView textViewExpanded = assignmentView.findViewById(R.id.expanded_view_course_text);
        ImageView imageViewTick = assignmentView.findViewById(R.id.expanded_view_course_complete_tick);
        LinearLayout linearLayoutAssignmentAdd = assignmentView.findViewById(R.id.expanded_view_course_base);
        ImageView imageViewAssignment = assignmentView.findViewById(R.id.expanded_view_course_icon);

        if (courseChapterStatuses != null && courseChapterStatuses.containsKey(project.getId()) && courseChapterStatuses.get(project.getId()).getStatus() == 4) {
            imageViewTick.setImageResource(R.drawable.ic_done_tick_filled);
        } else if (courseChapterStatuses != null && courseChapterStatuses.containsKey(project.getId()) && courseChapterStatuses.get(project.getId()).getStatus() == 3) {
            imageViewTick.setImageResource(R.drawable.ic_waiting_submitted);
        } else {
            imageViewTick.setImageResource(R.drawable.circle_without_selected_state);
        }


        imageViewAssignment.setImageResource(R.drawable.ic_assignment);
        imageViewAssignment.setColorFilter(ContextCompat.getColor(this.context, R.color.warm_grey), PorterDuff.Mode.MULTIPLY);
        textViewExpanded.setText(project.getNm());

        v.expandedLinearLayout.addView(dividerView);
        v.expandedLinearLayout.addView(assignmentView);

        linearLayoutAssignmentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCourseAssignmentClick(position, view, project, chapter, parentLecture, fromLecture);
                }
            }
        });
    }

    /**
     * Appends a divider and one quiz row with the quiz icon; only status 4 changes the tick, to
     * the filled one. The quiz id reaches onCourseQuizClick both inside the quiz object and as a
     * separate argument.
     */
    private void addQuizViews(CourseChapterViewHolder v, CourseQuiz quiz, int position, CourseChapterLecture chapter, String quizId, CourseChapterLecture parentLecture, boolean fromLecture, HashMap<String, CourseChapterStatus> courseChapterStatuses) {
        View addQuizView = LayoutInflater.from(this.context).inflate(R.layout.item_course_expanded, v.expandedLinearLayout, false);
        View dividerView = LayoutInflater.from(this.context).inflate(R.layout.item_divider_course, v.expandedLinearLayout, false);

        if (quiz == null) {
            return;
        }

        TextView textViewExpanded = addQuizView.findViewById(R.id.expanded_view_course_text);
        ImageView imageViewTick = addQuizView.findViewById(R.id.expanded_view_course_complete_tick);
        LinearLayout linearLayoutQuizAdd = addQuizView.findViewById(R.id.expanded_view_course_base);
        ImageView imageViewQuiz = addQuizView.findViewById(R.id.expanded_view_course_icon);

        if (courseChapterStatuses != null && courseChapterStatuses.containsKey(quiz.getId()) && courseChapterStatuses.get(quiz.getId()).getStatus() == 4) {
            imageViewTick.setImageResource(R.drawable.ic_done_tick_filled);
        } else {
            imageViewTick.setImageResource(R.drawable.circle_without_selected_state);
        }

        imageViewQuiz.setImageResource(R.drawable.ic_quiz);
        imageViewQuiz.setColorFilter(ContextCompat.getColor(this.context, R.color.warm_grey), PorterDuff.Mode.MULTIPLY);
        textViewExpanded.setText(quiz.getNm());


        v.expandedLinearLayout.addView(dividerView);
        v.expandedLinearLayout.addView(addQuizView);

        linearLayoutQuizAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCourseQuizClick(position, view, quiz, chapter, quizId, parentLecture, fromLecture);
                }
            }
        });
    }

    /**
     * Replaces the content and redraws every row, since the item count and view types depend on
     * it.
     */
    public void swapAdapter(CourseContent courseContent) {
        this.courseContent = courseContent;
        notifyDataSetChanged();
    }

    /**
     * Replaces the content without notifying, so the caller must notify the adapter for the change
     * to appear.
     */
    public void setCourseContent(CourseContent courseContent) {
        this.courseContent = courseContent;
    }

    /**
     * Over 300 ms, shrinks the card's top and bottom padding to a quarter (40 becomes 10) and
     * grows the expanded section's vertical scale from 0 to 1, pivoting at its top edge.
     */
    private void expandView(View v, View expandedView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getPaddingTop(), v.getPaddingTop() / 4);
        valueAnimator.setDuration(300);
        expandedView.setPivotY(0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int val = (int) animator.getAnimatedValue();
                v.setPadding(v.getPaddingLeft(), val, v.getPaddingRight(), val);
                expandedView.setScaleY(animator.getAnimatedFraction());
            }
        });
        valueAnimator.start();

    }

    private void shrinkView(View v, View expandedView, int position) {
        // Reverses expandView: the padding grows fourfold, so 10 returns to 40, while the section
        // scales down to 0. When the animation ends, it requests a rebind with a Boolean payload,
        // which hides the section because the chapter's flag was already toggled.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getPaddingTop(), v.getPaddingTop() * 4);
        valueAnimator.setDuration(300);
        expandedView.setPivotY(0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int val = (int) animator.getAnimatedValue();
                expandedView.setScaleY(1 - animator.getAnimatedFraction());
                v.setPadding(v.getPaddingLeft(), val, v.getPaddingRight(), val);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notifyItemChanged(position, false);
            }
        });
        valueAnimator.start();

    }

    /**
     * Callbacks through which the adapter hands row clicks and bind failures to its host; the
     * positions passed are adapter positions, where 0 is the course card.
     */
    public interface CourseClickListener {
        void onCourseChapterClick(int position, View view, CourseChapterLecture lecture);

        void onCourseLectureClick(int position, View view, CourseChapterLecture lecture, CourseChapterLecture chapter);

        void onCourseAssignmentClick(int position, View view, CourseAssignmentPdfLinkProject project, CourseChapterLecture chapter, CourseChapterLecture parentLecture, boolean fromLecture);

        void onCourseLinkClick(int position, View view, CourseAssignmentPdfLinkProject assignment, CourseChapterLecture chapter);

        void onCoursePdfClick(int position, View view, CourseAssignmentPdfLinkProject assignment, CourseChapterLecture chapter);

        void onCourseQuizClick(int position, View view, CourseQuiz quiz, CourseChapterLecture chapter, String quizId, CourseChapterLecture parentLecture, boolean fromLecture);

        void onProjectClick(int position, View view, CourseAssignmentPdfLinkProject project);

        void onGraduateClick(int position, View view);

        void onTrackClick(int position, View view);

        void onCourseDropDownClick();

        void onAdapterCrash();

        void onCourseSubscribeClick();

        void onAdaptiveCourseStart();
    }

    /**
     * Holder for a chapter row; the constructor hides the project star and empties the expanded
     * list, which bindChaptersHolder fills again on every full bind.
     */
    class CourseChapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card_view_course_chapter)
        CardView mainCardView;
        @BindView(R.id.textView_course_chapter)
        TextView textChapter;
        @BindView(R.id.textView_course_chapter_summary)
        TextView textChapterSummary;
        @BindView(R.id.imageView_project_star)
        ImageView projectIcon;
        @BindView(R.id.expanded_view_course)
        CardView expandedCardView;
        @BindView(R.id.linear_layout_expanded_course)
        LinearLayout expandedLinearLayout;
        @BindView(R.id.progress_course_chapter_summary)
        CircleProgressStateView progressStateView;


        public CourseChapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            projectIcon.setVisibility(View.GONE);
            expandedLinearLayout.removeAllViews();
        }

        /**
         * Toggles the chapter at this position. Expanding starts the animation and at once rebinds
         * with a true payload to show the section; collapsing toggles first and lets shrinkView
         * rebind after the animation, so the section stays visible while it scales down. The
         * chapter is then reported to the listener; any failure, including a missing listener, is
         * only logged.
         */
        @OnClick(R.id.card_view_course_chapter)
        void onMainCardClick(View v) {

            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            try {
                // The chapter index is the adapter position minus 1 for the course card.
                CourseChapterLecture courseChapterLecture = courseContent.getData().getChapters().get(getAdapterPosition() - 1);
                if (courseChapterLecture.isExpanded()) {
                    courseChapterLecture.toggleExpanded();
                    shrinkView(mainCardView, expandedCardView, getAdapterPosition());
                } else {
                    expandView(mainCardView, expandedCardView);
                    courseChapterLecture.toggleExpanded();
                    notifyItemChanged(getAdapterPosition(), true);
                }

                if (clickListener != null) {
                    clickListener.onCourseChapterClick(getAdapterPosition(), v, courseChapterLecture);
                } else {
                    throw new IllegalStateException("Click LinkedInBottomListener not Initialized");
                }
            } catch (Exception e) {
                Log.d("CourseAdapter", "onMainCardClick: " + e.getMessage());
            }

        }
    }

    class CourseProjectViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card_view_course_chapter)
        CardView mainCardView;
        @BindView(R.id.textView_course_chapter)
        TextView textChapter;
        @BindView(R.id.imageView_project_star)
        ImageView projectIcon;
        @BindView(R.id.expanded_view_course)
        CardView expandedCardView;
        @BindView(R.id.linear_layout_expanded_course)
        LinearLayout expandedLinearLayout;
        @BindView(R.id.progress_course_chapter_summary)
        CircleProgressStateView progressStateView;

        public CourseProjectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @OnClick(R.id.card_view_course_chapter)
        void onMainCardClick(View v) {

            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            int chapters = courseContent.getData().getChapters() == null ? 0 : courseContent.getData().getChapters().size();
            // The project index subtracts the course card and the chapters; with 2 chapters,
            // position 5 is project index 2.
            CourseAssignmentPdfLinkProject project = courseContent.getData().getProjects().get((getAdapterPosition() - 1) - chapters);

            if (clickListener != null) {
                clickListener.onProjectClick(getAdapterPosition(), v, project);
            } else {
                throw new ExceptionInInitializerError("Click LinkedInBottomListener not Initialized");
            }

        }
    }

    class CourseGraduationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textView_button_graduate)
        TextView textView;
        @BindView(R.id.idLoader)
        ProgressBar loader;

        public CourseGraduationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class CourseCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.course_card_completion_percentage)
        TextView progressText;
        @BindView(R.id.idCourseName)
        TextView courseName;
        @BindView(R.id.idProgressText)
        TextView progressTitle;
        @BindView(R.id.course_card_completion_bar)
        ProgressStateView progressStateView;

        public CourseCardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The fields are public and are filled by ButterKnife.bind; the adapter sets the submit
     * button's click listener on every bind.
     */
    class CourseSubscribeCardViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.idGroupPic)
        public ImageView groupPic;
        @BindView(R.id.idTitle)
        public TextView title;
        @BindView(R.id.idRating)
        public TextView rating;
        @BindView(R.id.idRatingBar)
        public RatingBarVectorFix ratingBar;
        @BindView(R.id.idSubmitBtn)
        public TextView  submitBtn;

        public CourseSubscribeCardViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
