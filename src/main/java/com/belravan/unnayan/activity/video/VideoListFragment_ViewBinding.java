/*
 * Finds the fragment's views inside a given root view, stores each one in a field of the fragment,
 * and clears those fields again on unbind. The constructor must run on the UI thread after the
 * fragment's layout is inflated. Every lookup is required, so a missing id or a view of the wrong
 * class fails at bind time instead of later. A binding can be unbound only once.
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

public class VideoListFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and the first unbind. A null value marks the binding as spent.
   */
  private VideoListFragment target;

  @UiThread
  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_video_tuts, "field 'recyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_quiz_topic, "field 'loader'", ProgressBar.class);
    target.imageNoContent = Utils.findRequiredViewAsType(source, R.id.imageView_no_content, "field 'imageNoContent'", ImageView.class);
    target.textNoContent = Utils.findRequiredViewAsType(source, R.id.textView_no_content, "field 'textNoContent'", TextView.class);
    // The subscription button is bound only for the fragment. VideoTopicListActivity's binding has
    // no such field.
    target.buttonSubscribe = Utils.findRequiredViewAsType(source, R.id.button_subscription_ended, "field 'buttonSubscribe'", Button.class);
    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_refresh_content, "field 'buttonRefresh'", Button.class);
    target.addNewTutorialButton = Utils.findRequiredViewAsType(source, R.id.add_new_tutorial, "field 'addNewTutorialButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoListFragment target = this.target;
    // A second unbind call lands here and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the view fields, which is what arms the check above for any
    // later call.
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loader = null;
    target.imageNoContent = null;
    target.textNoContent = null;
    target.buttonSubscribe = null;
    target.buttonRefresh = null;
    target.addNewTutorialButton = null;
  }
}
