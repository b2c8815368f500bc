/*
 * Connects the chapter holder's seven view fields to the chapter row and routes clicks on the main
 * card to the holder's onMainCardClick, then undoes both on unbind. The constructor does every
 * lookup at once, so a missing or wrongly typed view fails while the holder is being created.
 * Unbind may run once; a second call throws.
 */
package com.belravan.unnayan.adapter.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.CircleProgressStateView;

public class CourseAdapter$CourseChapterViewHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseChapterViewHolder target;

  /**
   * Holds the card that received the click listener, so unbind can detach it after the holder's
   * fields are cleared.
   */
  private View view7f0a00b6;

  @UiThread
  public CourseAdapter$CourseChapterViewHolder_ViewBinding(
      final CourseAdapter.CourseChapterViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener, which is why the description names
    // both for the error thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.card_view_course_chapter, "field 'mainCardView' and method 'onMainCardClick'");
    target.mainCardView = Utils.castView(view, R.id.card_view_course_chapter, "field 'mainCardView'", CardView.class);
    view7f0a00b6 = view;
    // The debouncing listener collapses rapid repeat clicks, so a quick double tap triggers a
    // single expand or collapse of the chapter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainCardClick(p0);
      }
    });
    target.textChapter = Utils.findRequiredViewAsType(source, R.id.textView_course_chapter, "field 'textChapter'", TextView.class);
    target.textChapterSummary = Utils.findRequiredViewAsType(source, R.id.textView_course_chapter_summary, "field 'textChapterSummary'", TextView.class);
    target.expandedCardView = Utils.findRequiredViewAsType(source, R.id.expanded_view_course, "field 'expandedCardView'", CardView.class);
    target.expandedLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_layout_expanded_course, "field 'expandedLinearLayout'", LinearLayout.class);
    target.progressStateView = Utils.findRequiredViewAsType(source, R.id.progress_course_chapter_summary, "field 'progressStateView'", CircleProgressStateView.class);
    target.projectIcon = Utils.findRequiredViewAsType(source, R.id.imageView_project_star, "field 'projectIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseChapterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainCardView = null;
    target.textChapter = null;
    target.textChapterSummary = null;
    target.expandedCardView = null;
    target.expandedLinearLayout = null;
    target.progressStateView = null;
    target.projectIcon = null;

    // Detaching the listener drops the reference to the holder that the card view held through the
    // anonymous listener.
    view7f0a00b6.setOnClickListener(null);
    view7f0a00b6 = null;
  }
}
