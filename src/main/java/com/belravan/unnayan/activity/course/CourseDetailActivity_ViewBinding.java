/*
 * Binds the course detail screen's views into the activity's fields: previous and next controls,
 * app bar, the native, web view and YouTube player containers, the not-ready overlay with its
 * retry and loader, the other-content panel, and the resource pager with its tabs. It sets no
 * click listeners, so unbind() only has to null the fields. The constructor fills every field or
 * throws on the first absent or mistyped id; unbind() reverses this once and throws if called
 * again.
 */
package com.belravan.unnayan.activity.course;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class CourseDetailActivity_ViewBinding implements Unbinder {
  /**
   * Kept between construction and unbind(); nulled there so a repeat call is detected.
   */
  private CourseDetailActivity target;

  @UiThread
  public CourseDetailActivity_ViewBinding(CourseDetailActivity target) {
    // Passes the window's decor view as root, so lookups cover the whole window and succeed only
    // once the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseDetailActivity_ViewBinding(CourseDetailActivity target, View source) {
    // Each call below searches source for the id, casts the view to the given class and throws
    // IllegalStateException naming the quoted field if the view is absent or of another type.
    this.target = target;

    // Previous and next each bind three views: an image, a text label and a base layout.
    target.previousButtonImage = Utils.findRequiredViewAsType(source, R.id.button_previous_video, "field 'previousButtonImage'", ImageView.class);
    target.nextButtonImage = Utils.findRequiredViewAsType(source, R.id.button_next_video, "field 'nextButtonImage'", ImageView.class);
    target.previousButtonText = Utils.findRequiredViewAsType(source, R.id.button_previous_text, "field 'previousButtonText'", TextView.class);
    target.nextButtonText = Utils.findRequiredViewAsType(source, R.id.button_next_text, "field 'nextButtonText'", TextView.class);
    target.previousButtonBase = Utils.findRequiredViewAsType(source, R.id.button_previous_video_base, "field 'previousButtonBase'", LinearLayout.class);
    target.nextButtonBase = Utils.findRequiredViewAsType(source, R.id.button_next_video_base, "field 'nextButtonBase'", LinearLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    // Three player containers are bound: the native player here, the YouTube fragment container
    // next, and the backup web view further down.
    target.nativePlayerContainer = Utils.findRequiredViewAsType(source, R.id.videoView_network_container, "field 'nativePlayerContainer'", RelativeLayout.class);
    target.youtubeFragmentContainer = Utils.findRequiredViewAsType(source, R.id.youtube_fragment_container, "field 'youtubeFragmentContainer'", LinearLayout.class);
    target.layoutVideoButtons = Utils.findRequiredViewAsType(source, R.id.layout_video_title_buttons, "field 'layoutVideoButtons'", ConstraintLayout.class);
    target.videoNotReadyContainer = Utils.findRequiredViewAsType(source, R.id.video_not_ready_container, "field 'videoNotReadyContainer'", FrameLayout.class);
    target.videoAllContainerBase = Utils.findRequiredViewAsType(source, R.id.videoLayoutForFullScreen, "field 'videoAllContainerBase'", LinearLayout.class);
    target.videoOthersContainerBase = Utils.findRequiredViewAsType(source, R.id.video_container_base_other, "field 'videoOthersContainerBase'", RelativeLayout.class);
    target.othersTitleTextView = Utils.findRequiredViewAsType(source, R.id.textview_title_others, "field 'othersTitleTextView'", TextView.class);
    target.videoNotReadyRetry = Utils.findRequiredViewAsType(source, R.id.video_not_ready_retry, "field 'videoNotReadyRetry'", TextView.class);
    target.videoNotReadyloader = Utils.findRequiredViewAsType(source, R.id.video_not_ready_loader, "field 'videoNotReadyloader'", ProgressBar.class);
    target.backupVideoWebView = Utils.findRequiredViewAsType(source, R.id.videoView_webview_backup, "field 'backupVideoWebView'", VideoEnabledWebView.class);
    target.containerOtherModes = Utils.findRequiredViewAsType(source, R.id.container_course_others, "field 'containerOtherModes'", RelativeLayout.class);
    target.buttonOtherModesStart = Utils.findRequiredViewAsType(source, R.id.button_start_content_course, "field 'buttonOtherModesStart'", Button.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_course_resources, "field 'tabLayout'", TabLayout.class);
    // playNextWhenEnd is a Button with id idPlayNext; no listener is attached to it here.
    target.playNextWhenEnd = Utils.findRequiredViewAsType(source, R.id.idPlayNext, "field 'playNextWhenEnd'", Button.class);
    target.currentTopicTextView = Utils.findRequiredViewAsType(source, R.id.idCurrentTopic, "field 'currentTopicTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means the exception above fires on any second call.
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity holds no view references
    // after unbind(); a field bound above without a matching line here would stay set.
    target.previousButtonImage = null;
    target.nextButtonImage = null;
    target.previousButtonText = null;
    target.nextButtonText = null;
    target.previousButtonBase = null;
    target.nextButtonBase = null;
    target.appBarLayout = null;
    target.nativePlayerContainer = null;
    target.youtubeFragmentContainer = null;
    target.layoutVideoButtons = null;
    target.videoNotReadyContainer = null;
    target.videoAllContainerBase = null;
    target.videoOthersContainerBase = null;
    target.othersTitleTextView = null;
    target.videoNotReadyRetry = null;
    target.videoNotReadyloader = null;
    target.backupVideoWebView = null;
    target.containerOtherModes = null;
    target.buttonOtherModesStart = null;
    target.mViewPager = null;
    target.tabLayout = null;
    target.playNextWhenEnd = null;
    target.currentTopicTextView = null;
  }
}
