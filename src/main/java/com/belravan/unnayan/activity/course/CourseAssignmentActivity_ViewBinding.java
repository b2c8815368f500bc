/*
 * Looks up the course assignment screen's views, from the description and upload card through the
 * upload form, submission card and status icon to the video and web view containers, and stores
 * them in the activity's fields. Only the upload container gets a click listener, which calls
 * onUploadButtonClick(); all other views are stored without handlers. The one-argument constructor
 * searches the activity's whole window, the two-argument one a given root. unbind() clears all the
 * fields and the listener and throws if run a second time.
 */
package com.belravan.unnayan.activity.course;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;
import com.belravan.unnayan.views.ProgressStateView;

public class CourseAssignmentActivity_ViewBinding implements Unbinder {
  private CourseAssignmentActivity target;

  /**
   * The upload container is kept so unbind() can remove its click listener after the activity's
   * own field has been nulled.
   */
  private View mUploadAssignmentView;

  @UiThread
  public CourseAssignmentActivity_ViewBinding(CourseAssignmentActivity target) {
    // Delegates with the decor view as root, so the activity's content view must already be set,
    // or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseAssignmentActivity_ViewBinding(final CourseAssignmentActivity target, View source) {
    // Storing target first lets unbind() reach the activity later; if any lookup below throws, the
    // fields assigned before it stay filled.
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.course_project_description, "field 'description'", TextView.class);
    target.baseContainer = Utils.findRequiredViewAsType(source, R.id.container_assignment_base, "field 'baseContainer'", NestedScrollView.class);
    target.cardUploadAssignment = Utils.findRequiredViewAsType(source, R.id.upload_assignment_card, "field 'cardUploadAssignment'", CardView.class);
    target.cardDescription = Utils.findRequiredViewAsType(source, R.id.assignment_description_card, "field 'cardDescription'", CardView.class);
    View view;
    // The upload button is typed as a LinearLayout, so the container view itself, not a Button
    // inside it, receives the click.
    view = Utils.findRequiredView(source, R.id.container_course_upload_assignment, "field 'uploadAssignmentButton' and method 'onUploadButtonClick'");
    target.uploadAssignmentButton = Utils.castView(view, R.id.container_course_upload_assignment, "field 'uploadAssignmentButton'", LinearLayout.class);
    mUploadAssignmentView = view;
    // Debouncing ignores a click that arrives before the main thread re-enables clicks after the
    // previous one, so a quick double tap calls onUploadButtonClick() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadButtonClick();
      }
    });
    target.uploadAssignmentText = Utils.findRequiredViewAsType(source, R.id.text_course_upload_assignment, "field 'uploadAssignmentText'", TextView.class);
    target.uploadAssignmentFormContainer = Utils.findRequiredViewAsType(source, R.id.container_course_upload_form, "field 'uploadAssignmentFormContainer'", RelativeLayout.class);
    target.formEditText = Utils.findRequiredViewAsType(source, R.id.course_upload_form_text, "field 'formEditText'", EditText.class);
    target.formAttach = Utils.findRequiredViewAsType(source, R.id.course_upload_form_attach, "field 'formAttach'", TextView.class);
    target.formSubmit = Utils.findRequiredViewAsType(source, R.id.course_upload_form_submit, "field 'formSubmit'", Button.class);
    target.fileNameText = Utils.findRequiredViewAsType(source, R.id.course_upload_form_text_file_name, "field 'fileNameText'", TextView.class);
    target.submissionText = Utils.findRequiredViewAsType(source, R.id.course_submission_text, "field 'submissionText'", TextView.class);
    // The field submissionDownloadButton is bound to the id course_submission_file_name as a
    // Button; the id and field name differ, so match by id when changing the layout.
    target.submissionDownloadButton = Utils.findRequiredViewAsType(source, R.id.course_submission_file_name, "field 'submissionDownloadButton'", Button.class);
    target.submissionCard = Utils.findRequiredViewAsType(source, R.id.assignment_last_card, "field 'submissionCard'", CardView.class);
    target.uploadProgressView = Utils.findRequiredViewAsType(source, R.id.progress_bar_course_upload_form, "field 'uploadProgressView'", ProgressStateView.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.assignment_file_status, "field 'statusIcon'", ImageView.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.course_ass_download_material, "field 'downloadButton'", ImageButton.class);
    target.webLinkButton = Utils.findRequiredViewAsType(source, R.id.course_ass_open_web_link, "field 'webLinkButton'", ImageButton.class);
    // These ids end in Ass or _ass and differ from the ids the course detail binding uses for its
    // fields of the same names: backupVideoWebView, videoAllContainerBase,
    // videoOthersContainerBase and youtubeFragmentContainer.
    target.backupVideoWebView = Utils.findRequiredViewAsType(source, R.id.videoView_webview_backupAss, "field 'backupVideoWebView'", VideoEnabledWebView.class);
    target.videoAllContainerBase = Utils.findRequiredViewAsType(source, R.id.videoLayoutForFullScreenAss, "field 'videoAllContainerBase'", LinearLayout.class);
    target.videoOthersContainerBase = Utils.findRequiredViewAsType(source, R.id.video_container_base_otherAss, "field 'videoOthersContainerBase'", RelativeLayout.class);
    target.container_assignment_video = Utils.findRequiredViewAsType(source, R.id.container_assignment_video, "field 'container_assignment_video'", RelativeLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.progressBar_cyclic_ass, "field 'loader'", ProgressBar.class);
    target.youtubeFragmentContainer = Utils.findRequiredViewAsType(source, R.id.youtube_fragment_containerAss, "field 'youtubeFragmentContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAssignmentActivity target = this.target;
    // A null target means unbind() already ran; throwing here stops a second pass over nulled
    // fields and a null upload view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.baseContainer = null;
    target.cardUploadAssignment = null;
    target.cardDescription = null;
    target.uploadAssignmentButton = null;
    target.uploadAssignmentText = null;
    target.uploadAssignmentFormContainer = null;
    target.formEditText = null;
    target.formAttach = null;
    target.formSubmit = null;
    target.fileNameText = null;
    target.submissionText = null;
    target.submissionDownloadButton = null;
    target.submissionCard = null;
    target.uploadProgressView = null;
    target.statusIcon = null;
    target.downloadButton = null;
    target.webLinkButton = null;
    target.backupVideoWebView = null;
    target.videoAllContainerBase = null;
    target.videoOthersContainerBase = null;
    target.container_assignment_video = null;
    target.loader = null;
    target.youtubeFragmentContainer = null;

    // The listener is removed through the stored view because the activity's
    // uploadAssignmentButton field was just set to null.
    mUploadAssignmentView.setOnClickListener(null);
    mUploadAssignmentView = null;
  }
}
