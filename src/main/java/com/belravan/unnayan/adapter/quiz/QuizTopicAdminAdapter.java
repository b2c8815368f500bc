/*
 * Shows the admin's quiz categories under a fixed first row used to create a new one, so adapter
 * positions are shifted by one against the categories list. Position p shows categories.get(p -
 * 1), and the item count is the list size plus one. The add row's look depends only on
 * addingState, which the caller moves with toggleAddingState as the add flow goes from button to
 * form to posting. Submitting hands the trimmed title to the listener, and the caller can then
 * insert the new topic with addCategory. Taps on topic rows go to the listener with their adapter
 * position.
 */
package com.belravan.unnayan.adapter.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.R;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin's list of quiz topics. Row 0 adds a topic and has three states: 100 shows the add
 * button, 102 the title form, and 101 a spinner while the new topic is posted.
 */
public class QuizTopicAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for addingState. Callers pass them in through toggleAddingState, and onBindViewHolder
     * compares against all three.
     */
    public static final int STATE_IDLE = 100;
    public static final int STATE_ADDING = 101;
    public static final int STATE_FORM = 102;

    /**
     * View types returned by getItemViewType; only position 0 is TYPE_ADD.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_TOPIC = 1;

    private final Context context;
    private final List<QuizCategoryEntity> categories = new ArrayList<>();
    private final QuizTopicClickListener listener;
    /**
     * Starts idle, so the first bind shows the add button and hides the form.
     */
    private int addingState = STATE_IDLE;

    public QuizTopicAdminAdapter(Context context, @Nullable QuizTopic.QuizEntity quizEntity, QuizTopicClickListener listener) {
        this.context = context;
        this.listener = listener;
        setCategories(quizEntity);
    }

    /**
     * A null entity or a null category list leaves only the add row.
     */
    private void setCategories(@Nullable QuizTopic.QuizEntity quizEntity) {
        categories.clear();
        if (quizEntity != null && quizEntity.getCategories() != null) {
            categories.addAll(quizEntity.getCategories());
        }
    }

    public void setQuizEntity(@Nullable QuizTopic.QuizEntity quizEntity) {
        setCategories(quizEntity);
        notifyDataSetChanged();
    }

    /**
     * A new topic goes to the top of the list, just under the add row.
     */
    public void addCategory(QuizCategoryEntity category) {
        // Index 0 of categories is adapter position 1 because of the add row, which is why
        // position 1 is the one announced. With two topics, the new one becomes position 1 and the
        // old ones move to 2 and 3.
        categories.add(0, category);
        notifyItemInserted(1);
    }

    public void toggleAddingState(int state) {
        addingState = state;
        // Only the add row is rebound, so topic rows are untouched while the form opens or the
        // spinner shows.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ADD : TYPE_TOPIC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(inflater.inflate(R.layout.item_quiz_topic_admin_add, parent, false));
        }
        return new TopicViewHolder(inflater.inflate(R.layout.item_quiz_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddViewHolder) {
            AddViewHolder v = (AddViewHolder) holder;
            // Idle shows only the button. Form shows the form with title and submit enabled and no
            // spinner. Adding keeps the form visible but disables title and submit and shows the
            // spinner, so submit cannot be tapped again while posting.
            v.addButton.setVisibility(addingState == STATE_IDLE ? View.VISIBLE : View.GONE);
            v.form.setVisibility(addingState == STATE_IDLE ? View.GONE : View.VISIBLE);
            v.submitButton.setEnabled(addingState == STATE_FORM);
            v.titleEdit.setEnabled(addingState == STATE_FORM);
            v.progress.setVisibility(addingState == STATE_ADDING ? View.VISIBLE : View.GONE);
            // The typed title is cleared only when returning to idle, so it survives the adding
            // state and is still there if the caller goes back to the form.
            if (addingState == STATE_IDLE) v.titleEdit.setText("");
            return;
        }
        TopicViewHolder v = (TopicViewHolder) holder;
        // Subtract one for the add row at position 0.
        QuizCategoryEntity category = categories.get(position - 1);
        v.name.setText(category.getName());
        v.count.setText(context.getResources().getQuantityString(R.plurals.quiz_topic_tests,
                category.getTotalNumTests(), category.getTotalNumTests()));
    }

    @Override
    public int getItemCount() {
        // Plus one for the add row, so an empty list still shows it.
        return categories.size() + 1;
    }

    public interface QuizTopicClickListener {
        void onQuizTopicClick(int position, View view, QuizCategoryEntity topic);

        void onQuizTopicLongClick(int position, View view, QuizCategoryEntity topic);

        void onQuizTopicAddClick(View view);

        /**
         * The EditText is passed along so the listener can act on the field itself as well as on
         * the title.
         */
        void onQuizTopicAddSubmitClick(View view, EditText editText, String title);
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        final TextView addButton;
        final View form;
        final EditText titleEdit;
        final Button submitButton;
        final ProgressBar progress;

        AddViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.textView_quiz_topic_add);
            form = itemView.findViewById(R.id.layout_quiz_topic_add_form);
            titleEdit = itemView.findViewById(R.id.editText_quiz_topic_title);
            submitButton = itemView.findViewById(R.id.button_quiz_topic_add_submit);
            progress = itemView.findViewById(R.id.progressBar_quiz_topic_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onQuizTopicAddClick(v);
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace is trimmed first, so a title of only spaces counts as empty and
                    // gets the required-title error without reaching the listener.
                    String title = titleEdit.getText().toString().trim();
                    if (title.isEmpty()) {
                        titleEdit.setError(context.getString(R.string.quiz_topic_title_required));
                        return;
                    }
                    if (listener != null) listener.onQuizTopicAddSubmitClick(v, titleEdit, title);
                }
            });
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        TopicViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView_quiz_topic_name);
            count = itemView.findViewById(R.id.textView_quiz_topic_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // position < 1 covers both NO_POSITION (-1) and the add row at 0. The position
                    // given to the listener is the adapter position, one more than the category's
                    // index in the list.
                    if (position < 1 || listener == null) return;
                    listener.onQuizTopicClick(position, v, categories.get(position - 1));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 1 || listener == null) return false;
                    listener.onQuizTopicLongClick(position, v, categories.get(position - 1));
                    // True consumes the long press so no click follows it.
                    return true;
                }
            });
        }
    }
}
