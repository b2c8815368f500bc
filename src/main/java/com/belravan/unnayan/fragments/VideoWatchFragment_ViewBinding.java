/*
 * Connects the views of VideoWatchFragment to its fields by id and wires the next and previous
 * buttons to nextVideoClick and previousVideoClick. Each lookup goes through ButterKnife's Utils,
 * which throws an error naming the field, and for buttons also the method, when a view is missing
 * or has another type. The clicks go through DebouncingOnClickListener, which ignores a click that
 * arrives while an earlier one is still pending. unbind sets every field back to null and removes
 * both click listeners, and it can run only once.
 */
package com.belravan.unnayan.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;

public class VideoWatchFragment_ViewBinding implements Unbinder {
  private VideoWatchFragment target;

  /**
   * Kept as a plain View so unbind can remove the click listener without depending on the
   * fragment's field, which is set to null there.
   */
  private View nextButtonView;

  private View previousButtonView;

  @UiThread
  public VideoWatchFragment_ViewBinding(final VideoWatchFragment target, View source) {
    this.target = target;

    View view;
    target.vidstaPlayerContainer = Utils.findRequiredViewAsType(source, R.id.videoView_network_container, "field 'vidstaPlayerContainer'", RelativeLayout.class);
    target.youtubeFragmentContainer = Utils.findRequiredViewAsType(source, R.id.youtube_fragment_container, "field 'youtubeFragmentContainer'", LinearLayout.class);
    target.layoutVideoButtons = Utils.findRequiredViewAsType(source, R.id.layout_video_title_buttons, "field 'layoutVideoButtons'", LinearLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.textView_video_title, "field 'titleTextView'", TextView.class);
    target.webViewDescription = Utils.findRequiredViewAsType(source, R.id.webview_description_video, "field 'webViewDescription'", WebView.class);
    target.downloadPdfButton = Utils.findRequiredViewAsType(source, R.id.button_pdf_download, "field 'downloadPdfButton'", Button.class);
    // The view is found once and then used both for the typed field and for the listener. The
    // description names both, so a lookup failure reports the field and the method that depend on
    // this id.
    view = Utils.findRequiredView(source, R.id.button_next_video, "field 'nextButton' and method 'nextVideoClick'");
    target.nextButton = Utils.castView(view, R.id.button_next_video, "field 'nextButton'", ImageButton.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_previous_video, "field 'previousButton' and method 'previousVideoClick'");
    target.previousButton = Utils.castView(view, R.id.button_previous_video, "field 'previousButton'", ImageButton.class);
    previousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousVideoClick();
      }
    });
    target.videoNotReadyContainer = Utils.findRequiredViewAsType(source, R.id.video_not_ready_container, "field 'videoNotReadyContainer'", FrameLayout.class);
    target.videoAllContainerBase = Utils.findRequiredViewAsType(source, R.id.video_container_base, "field 'videoAllContainerBase'", RelativeLayout.class);
    target.videoOthersContainerBase = Utils.findRequiredViewAsType(source, R.id.video_container_base_other, "field 'videoOthersContainerBase'", RelativeLayout.class);
    target.videoNotReadyRetry = Utils.findRequiredViewAsType(source, R.id.video_not_ready_retry, "field 'videoNotReadyRetry'", TextView.class);
    target.videoNotReadyloader = Utils.findRequiredViewAsType(source, R.id.video_not_ready_loader, "field 'videoNotReadyloader'", ProgressBar.class);
    // Typed as VideoEnabledWebView rather than the WebView used for the description view, so the
    // fragment gets that class's own API.
    target.backupVideoWebView = Utils.findRequiredViewAsType(source, R.id.videoView_webview_backup, "field 'backupVideoWebView'", VideoEnabledWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoWatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before clearing the fields makes a repeated unbind fail at the check
    // above.
    this.target = null;

    target.vidstaPlayerContainer = null;
    target.youtubeFragmentContainer = null;
    target.layoutVideoButtons = null;
    target.titleTextView = null;
    target.webViewDescription = null;
    target.downloadPdfButton = null;
    target.nextButton = null;
    target.previousButton = null;
    target.videoNotReadyContainer = null;
    target.videoAllContainerBase = null;
    target.videoOthersContainerBase = null;
    target.videoNotReadyRetry = null;
    target.videoNotReadyloader = null;
    target.backupVideoWebView = null;

    // Removing the listeners stops taps from reaching the fragment's click methods once the
    // binding is released.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
  }
}
