/*
 * Connects the group chat fragment's layout to its fields: it looks up the message list, loading
 * view, recording controls, text box, buttons and alert views, and wires four of them to the
 * fragment's click handlers. The caller passes the fragment's root view as source; unlike the
 * activity bindings, there is no constructor that picks a root itself. unbind() nulls every field,
 * detaches the four click listeners and may run only once.
 */
package com.belravan.unnayan.activity.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.RecordCircleBeatsView;

public class GroupChatNewFragment_ViewBinding implements Unbinder {
  private GroupChatNewFragment target;

  /**
   * Views that got click listeners are kept here so unbind() can remove the listeners; otherwise
   * each view would keep a listener that references the fragment.
   */
  private View mRecordVoiceView;
  private View mStopRecordingView;
  private View mDontSendView;
  private View mSendChatView;

  @UiThread
  public GroupChatNewFragment_ViewBinding(final GroupChatNewFragment target, View source) {
    this.target = target;

    target.mGroupChatRecyclerView = Utils.findRequiredViewAsType(source, R.id.groupChatRecyclerView, "field 'mGroupChatRecyclerView'", RecyclerView.class);
    target.mMessageLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mMessageLoadingView'", LinearLayout.class);
    target.mRecordingTimerTextView = Utils.findRequiredViewAsType(source, R.id.recordingTimer, "field 'mRecordingTimerTextView'", TextView.class);
    target.mRecordingDisplayTextView = Utils.findRequiredViewAsType(source, R.id.recordingDisplay, "field 'mRecordingDisplayTextView'", TextView.class);
    View view;
    // For clickable views the raw view is found first and then cast into the field, so the same
    // view object both fills the field and carries the listener.
    view = Utils.findRequiredView(source, R.id.record_voice, "field 'mRecordVoiceImageButton' and method 'onRecordVoiceClick'");
    target.mRecordVoiceImageButton = Utils.castView(view, R.id.record_voice, "field 'mRecordVoiceImageButton'", ImageButton.class);
    mRecordVoiceView = view;
    // The debouncing listener ignores a click that arrives before the main thread re-enables
    // clicks after the previous one, so a quick double tap reaches onRecordVoiceClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only this handler receives the clicked view; the stop, discard and send handlers take no
        // arguments.
        target.onRecordVoiceClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopRecording, "field 'mStopSendRecordingButton' and method 'stopRecordingClick'");
    target.mStopSendRecordingButton = Utils.castView(view, R.id.stopRecording, "field 'mStopSendRecordingButton'", ImageView.class);
    mStopRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopRecordingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dontsend, "field 'mDontSendAudioButton' and method 'dontSendRecordingClick'");
    target.mDontSendAudioButton = Utils.castView(view, R.id.dontsend, "field 'mDontSendAudioButton'", ImageView.class);
    mDontSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dontSendRecordingClick();
      }
    });
    // The text box and attach button are only stored; no click listener is set on them here.
    target.mChatMessageEditText = Utils.findRequiredViewAsType(source, R.id.chat_editText, "field 'mChatMessageEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_chat, "field 'mSendChatButton' and method 'onSendButtonClick'");
    target.mSendChatButton = Utils.castView(view, R.id.send_chat, "field 'mSendChatButton'", ImageButton.class);
    mSendChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClick();
      }
    });
    target.mAttachButton = Utils.findRequiredViewAsType(source, R.id.attach_button, "field 'mAttachButton'", ImageButton.class);
    target.mChatBoxLayout = Utils.findRequiredViewAsType(source, R.id.activity_group_chat_box, "field 'mChatBoxLayout'", LinearLayout.class);
    target.mRecordCircleBeats = Utils.findRequiredViewAsType(source, R.id.record_circle_beats, "field 'mRecordCircleBeats'", RecordCircleBeatsView.class);
    target.newMessageAlert = Utils.findRequiredViewAsType(source, R.id.newMessageAlert, "field 'newMessageAlert'", AppCompatTextView.class);
    target.alertTextView = Utils.findRequiredViewAsType(source, R.id.chat_error_text, "field 'alertTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Setting target to null marks the binding as spent, so a second unbind() throws instead of
    // clearing twice.
    GroupChatNewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupChatRecyclerView = null;
    target.mMessageLoadingView = null;
    target.mRecordingTimerTextView = null;
    target.mRecordingDisplayTextView = null;
    target.mRecordVoiceImageButton = null;
    target.mStopSendRecordingButton = null;
    target.mDontSendAudioButton = null;
    target.mChatMessageEditText = null;
    target.mSendChatButton = null;
    target.mAttachButton = null;
    target.mChatBoxLayout = null;
    target.mRecordCircleBeats = null;
    target.newMessageAlert = null;
    target.alertTextView = null;

    // Listeners are removed after the fields are nulled, using the views saved in this binding
    // rather than the fragment's now-null fields.
    mRecordVoiceView.setOnClickListener(null);
    mRecordVoiceView = null;
    mStopRecordingView.setOnClickListener(null);
    mStopRecordingView = null;
    mDontSendView.setOnClickListener(null);
    mDontSendView = null;
    mSendChatView.setOnClickListener(null);
    mSendChatView = null;
  }
}
