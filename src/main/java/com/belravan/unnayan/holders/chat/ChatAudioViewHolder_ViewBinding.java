/*
 * Binds the audio chat row. The base binding fills the shared fields first; then this class finds
 * the audio controls, stores them on the ChatAudioViewHolder and routes clicks on six of them to
 * the holder's package-private handlers. unbind works in the opposite order: it clears the audio
 * fields, detaches the six click listeners, then lets the base binding clear the rest.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatAudioViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
  /**
   * The base binding's target field is private, so this level keeps its own reference, which also
   * detects a repeated unbind.
   */
  private ChatAudioViewHolder target;

  /**
   * Each clickable view is kept here only so unbind can remove its listener, because the holder
   * fields are set to null before that step.
   */
  private View playClickView;
  private View pauseClickView;
  private View cancelDownloadClickView;
  private View donutProgressClickView;
  private View progressBarClickView;
  private View downloadButtonClickView;

  @UiThread
  public ChatAudioViewHolder_ViewBinding(final ChatAudioViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView and castView are separate calls so the untyped view can get the click
    // listener. The description names both the field and the method, so a missing ID points to
    // both.
    view = Utils.findRequiredView(source, R.id.play, "field 'playButton' and method 'onAudioPlayClick'");
    target.playButton = Utils.castView(view, R.id.play, "field 'playButton'", ImageButton.class);
    playClickView = view;

    // ButterKnife's debouncing listener drops a click that arrives before the main thread has run
    // the re-enable step posted by the previous click. This holds across all such listeners, so a
    // fast double tap fires play only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioPlayClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pause, "field 'pauseButton' and method 'onAudioPauseClick'");
    target.pauseButton = Utils.castView(view, R.id.pause, "field 'pauseButton'", ImageButton.class);
    pauseClickView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioPauseClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_download, "field 'chatCancelImageButton' and method 'onAudioCancelClick'");
    target.chatCancelImageButton = Utils.castView(view, R.id.cancel_download, "field 'chatCancelImageButton'", ImageButton.class);
    cancelDownloadClickView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioCancelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.donutProgressWithPercentage, "field 'chatProgressPercentageDonut' and method 'onAudioDonutCancelClick'");
    target.chatProgressPercentageDonut = Utils.castView(view, R.id.donutProgressWithPercentage, "field 'chatProgressPercentageDonut'", DonutProgress.class);
    donutProgressClickView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioDonutCancelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dummyProgressBar, "field 'chatProgressBar' and method 'onAudioProgressCancelClick'");
    target.chatProgressBar = Utils.castView(view, R.id.dummyProgressBar, "field 'chatProgressBar'", ProgressBar.class);
    progressBarClickView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioProgressCancelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadButton, "field 'buttonDownloadImage' and method 'onAudioDownloadUploadClick'");
    target.buttonDownloadImage = Utils.castView(view, R.id.downloadButton, "field 'buttonDownloadImage'", ImageButton.class);
    downloadButtonClickView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAudioDownloadUploadClick(v);
      }
    });
    // The seek bar and time label get no click listener here; the holder's constructor sets the
    // seek bar's change listener.
    target.seekBarAudio = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'seekBarAudio'", SeekBar.class);
    target.playTimeTextView = Utils.findRequiredViewAsType(source, R.id.played_time, "field 'playTimeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatAudioViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playButton = null;
    target.pauseButton = null;
    target.chatCancelImageButton = null;
    target.chatProgressPercentageDonut = null;
    target.chatProgressBar = null;
    target.buttonDownloadImage = null;
    target.seekBarAudio = null;
    target.playTimeTextView = null;

    // Listeners are removed through the saved views because the holder fields were set to null
    // above.
    playClickView.setOnClickListener(null);
    playClickView = null;
    pauseClickView.setOnClickListener(null);
    pauseClickView = null;
    cancelDownloadClickView.setOnClickListener(null);
    cancelDownloadClickView = null;
    donutProgressClickView.setOnClickListener(null);
    donutProgressClickView = null;
    progressBarClickView.setOnClickListener(null);
    progressBarClickView = null;
    downloadButtonClickView.setOnClickListener(null);
    downloadButtonClickView = null;

    // super.unbind runs last, so the base fields are cleared only after this level finishes; on a
    // repeated call the throw above stops before this line.
    super.unbind();
  }
}
