/*
 * Binds ChatDocsViewHolder's annotated fields to views inside the row layout, wires their clicks
 * to the holder's handler methods, and undoes all of it in unbind. The constructor calls the base
 * binding first. It then looks up each view by id and casts it to the field's type. Where a
 * handler exists, it keeps the view in a private field so unbind can detach its listener later.
 * unbind can succeed once per binding: it nulls the holder's fields and listeners before calling
 * the base unbind.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatDocsViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
  /**
   * Holder being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private ChatDocsViewHolder target;

  private View view2131361971;

  private View view2131362109;

  private View view2131362118;

  private View view2131362110;

  private View view2131362103;

  @UiThread
  public ChatDocsViewHolder_ViewBinding(final ChatDocsViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.docIcon = Utils.findRequiredViewAsType(source, R.id.chat_doc_icon, "field 'docIcon'", ImageView.class);
    // The string names the field and the method, so a missing or wrongly typed view fails with a
    // message pointing at them.
    view = Utils.findRequiredView(source, R.id.cancel_download, "field 'chatCancelImageButton' and method 'onAudioCancelClick'");
    target.chatCancelImageButton = Utils.castView(view, R.id.cancel_download, "field 'chatCancelImageButton'", ImageButton.class);
    view2131361971 = view;
    // Clicks go through ButterKnife's DebouncingOnClickListener, which ignores clicks arriving in
    // quick succession, so a fast double tap triggers one cancel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.donutProgressWithPercentage, "field 'chatProgressPercentageDonut' and method 'onAudioDonutCancelClick'");
    target.chatProgressPercentageDonut = Utils.castView(view, R.id.donutProgressWithPercentage, "field 'chatProgressPercentageDonut'", DonutProgress.class);
    view2131362109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioDonutCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dummyProgressBar, "field 'chatProgressBar' and method 'onAudioDummyCancelClick'");
    target.chatProgressBar = Utils.castView(view, R.id.dummyProgressBar, "field 'chatProgressBar'", ProgressBar.class);
    view2131362118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioDummyCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadButton, "field 'buttonDownloadImage' and method 'onAudioDownloadUploadClick'");
    target.buttonDownloadImage = Utils.castView(view, R.id.downloadButton, "field 'buttonDownloadImage'", ImageButton.class);
    view2131362110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioDownloadUploadClick(p0);
      }
    });
    // The file name view has no handler, so only the field is set and no view reference is kept
    // for unbind.
    target.fileName = Utils.findRequiredViewAsType(source, R.id.chat_docs_file_name, "field 'fileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.doc_image_icon_container, "field 'docContainer', method 'onDocsClick', and method 'onDocsLongClick'");
    target.docContainer = Utils.castView(view, R.id.doc_image_icon_container, "field 'docContainer'", LinearLayout.class);
    view2131362103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDocsClick(p0);
      }
    });
    // The container's long press uses a plain listener, not a debounced one. The boolean from
    // onDocsLongClick decides whether the event is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onDocsLongClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatDocsViewHolder target = this.target;
    // A second call fails fast instead of touching fields and listeners that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.docIcon = null;
    target.chatCancelImageButton = null;
    target.chatProgressPercentageDonut = null;
    target.chatProgressBar = null;
    target.buttonDownloadImage = null;
    target.fileName = null;
    target.docContainer = null;

    view2131361971.setOnClickListener(null);
    view2131361971 = null;
    view2131362109.setOnClickListener(null);
    view2131362109 = null;
    view2131362118.setOnClickListener(null);
    view2131362118 = null;
    view2131362110.setOnClickListener(null);
    view2131362110 = null;
    view2131362103.setOnClickListener(null);
    view2131362103.setOnLongClickListener(null);
    view2131362103 = null;

    super.unbind();
  }
}
