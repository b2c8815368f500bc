/*
 * Finds the activity's list, loader, empty-state and action views inside a root view, stores them
 * in the activity's fields, and clears them again on unbind. The one-argument constructor searches
 * the activity's whole window. The two-argument one accepts any root. Both must run on the UI
 * thread once the layout is in place, because every lookup is required and fails at once on a
 * missing id or wrong view class. Like other unbinders, it allows exactly one unbind call.
 */
package com.belravan.unnayan.activity.video;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class VideoTopicListActivity_ViewBinding implements Unbinder {
  private VideoTopicListActivity target;

  @UiThread
  public VideoTopicListActivity_ViewBinding(VideoTopicListActivity target) {
    // Searches the entire window. The activity's content must already be attached, or each
    // required lookup below throws.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * All the work happens here, whichever constructor the caller used.
   */
  @UiThread
  public VideoTopicListActivity_ViewBinding(VideoTopicListActivity target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_video_tuts, "field 'recyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_quiz_topic, "field 'loader'", ProgressBar.class);
    target.imageNoContent = Utils.findRequiredViewAsType(source, R.id.imageView_no_content, "field 'imageNoContent'", ImageView.class);
    target.textNoContent = Utils.findRequiredViewAsType(source, R.id.textView_no_content, "field 'textNoContent'", TextView.class);
    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_refresh_content, "field 'buttonRefresh'", Button.class);
    target.addNewTutorialButton = Utils.findRequiredViewAsType(source, R.id.add_new_tutorial, "field 'addNewTutorialButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoTopicListActivity target = this.target;
    // A binding already unbound throws instead of nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first is what makes any later unbind hit the check above.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loader = null;
    target.imageNoContent = null;
    target.textNoContent = null;
    target.buttonRefresh = null;
    target.addNewTutorialButton = null;
  }
}
