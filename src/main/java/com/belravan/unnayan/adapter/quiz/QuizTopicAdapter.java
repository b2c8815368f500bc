/*
 * Shows quiz categories as rows of name and test count, reading them from a QuizTopic's quiz into
 * a private list that the constructor and swapData fill and deleteAllData empties. Each row's view
 * holder reports taps and long presses to the listener with the row's adapter position and its
 * category, looked up in that same list at the moment of the tap.
 */
package com.belravan.unnayan.adapter.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The learner's list of quiz topics (categories), each with its number of tests. The list is
 * replaced wholesale by swapData from the cached topics.
 */
public class QuizTopicAdapter extends RecyclerView.Adapter<QuizTopicAdapter.QuizTopicViewHolder> {

    private final Context context;
    /**
     * Owned row list: setCategories copies the entries into it, so the adapter's rows change only
     * through swapData or deleteAllData, not when the QuizTopic's own list changes.
     */
    private final List<QuizCategoryEntity> categories = new ArrayList<>();
    private final QuizTopicClickListener listener;

    public QuizTopicAdapter(Context context, @Nullable QuizTopic quizTopic, QuizTopicClickListener listener) {
        this.context = context;
        this.listener = listener;
        setCategories(quizTopic);
    }

    private void setCategories(@Nullable QuizTopic quizTopic) {
        categories.clear();
        // A null anywhere in the chain of topic, quiz and category list leaves the list empty
        // instead of throwing.
        if (quizTopic != null && quizTopic.getQuiz() != null && quizTopic.getQuiz().getCategories() != null) {
            categories.addAll(quizTopic.getQuiz().getCategories());
        }
    }

    /**
     * A null topic empties the list.
     */
    public void swapData(@Nullable QuizTopic quizTopic) {
        setCategories(quizTopic);
        // No item-level diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void deleteAllData() {
        categories.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QuizTopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are resolved against it.
        return new QuizTopicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_quiz_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuizTopicViewHolder holder, int position) {
        QuizCategoryEntity category = categories.get(position);
        holder.name.setText(category.getName());
        // The count is used twice: once to pick the plural form for the current locale and once to
        // fill the number placeholder. Under English rules, 1 selects the one form and 5 selects
        // the other form.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.quiz_topic_tests,
                category.getTotalNumTests(), category.getTotalNumTests()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface QuizTopicClickListener {
        void onQuizTopicClick(int position, View clickedView, QuizCategoryEntity category);

        void onQuizTopicLongClick(int position, View clickedView, QuizCategoryEntity category);
    }

    class QuizTopicViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        QuizTopicViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView_quiz_topic_name);
            count = itemView.findViewById(R.id.textView_quiz_topic_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // right after a full data reset, so the tap is dropped rather than reading
                    // categories at -1. A null listener also makes taps do nothing.
                    if (position == RecyclerView.NO_POSITION || listener == null) return;
                    listener.onQuizTopicClick(position, v, categories.get(position));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || listener == null) return false;
                    listener.onQuizTopicLongClick(position, v, categories.get(position));
                    // Returning true marks the long press as handled so no click follows it; the
                    // early false above leaves the press unhandled.
                    return true;
                }
            });
        }
    }
}
