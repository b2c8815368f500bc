/*
 * Attaches ChatImageViewHolder's fields and click handlers to views in the row layout, and
 * detaches them in unbind. The constructor runs the base binding first. For each view it then
 * finds it by id, casts it to the declared type, stores it in a private field and installs a
 * listener that calls back into the holder. unbind clears the holder's fields, removes every
 * listener it installed and only then delegates to the base unbind. It can succeed once per
 * binding.
 */
package com.belravan.unnayan.holders.chat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class ChatImageViewHolder_ViewBinding extends ChatBaseViewHolder_ViewBinding {
  /**
   * Non-null between construction and unbind; unbind's null check relies on this.
   */
  private ChatImageViewHolder target;

  private View view2131362479;

  private View view2131361971;

  private View view2131362109;

  private View view2131362118;

  private View view2131362110;

  @UiThread
  public ChatImageViewHolder_ViewBinding(final ChatImageViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The image view is the only view here with both click and long-click listeners, so unbind
    // must clear both on it.
    view = Utils.findRequiredView(source, R.id.imageChatImageView, "field 'chatImageView', method 'onImageClick', and method 'onImageLongClick'");
    target.chatImageView = Utils.castView(view, R.id.imageChatImageView, "field 'chatImageView'", ImageView.class);
    view2131362479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    // Long clicks are not debounced, and the holder's return value decides whether the press is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onImageLongClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_download, "field 'chatCancelImageButton' and method 'onImageCancelClick'");
    target.chatCancelImageButton = Utils.castView(view, R.id.cancel_download, "field 'chatCancelImageButton'", ImageButton.class);
    view2131361971 = view;
    // Every click listener is ButterKnife's debouncing one, so rapid repeat taps on a cancel or
    // download control are collapsed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.donutProgressWithPercentage, "field 'chatImageDonutProgress' and method 'onImageDonutCancelClick'");
    target.chatImageDonutProgress = Utils.castView(view, R.id.donutProgressWithPercentage, "field 'chatImageDonutProgress'", DonutProgress.class);
    view2131362109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageDonutCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dummyProgressBar, "field 'chatImageProgressDummy' and method 'onImageProgressCancelClick'");
    target.chatImageProgressDummy = Utils.castView(view, R.id.dummyProgressBar, "field 'chatImageProgressDummy'", ProgressBar.class);
    view2131362118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageProgressCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadButton, "field 'buttonDownloadImage' and method 'onImageDownloadUploadClick'");
    target.buttonDownloadImage = Utils.castView(view, R.id.downloadButton, "field 'buttonDownloadImage'", ImageButton.class);
    view2131362110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageDownloadUploadClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatImageViewHolder target = this.target;
    // Guards against a double unbind, which would otherwise call methods on view fields already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatImageView = null;
    target.chatCancelImageButton = null;
    target.chatImageDonutProgress = null;
    target.chatImageProgressDummy = null;
    target.buttonDownloadImage = null;

    // Listeners are removed from the stored views so they no longer reference the holder after
    // unbinding.
    view2131362479.setOnClickListener(null);
    view2131362479.setOnLongClickListener(null);
    view2131362479 = null;
    view2131361971.setOnClickListener(null);
    view2131361971 = null;
    view2131362109.setOnClickListener(null);
    view2131362109 = null;
    view2131362118.setOnClickListener(null);
    view2131362118 = null;
    view2131362110.setOnClickListener(null);
    view2131362110 = null;

    // The base binding is unbound last, after this class has cleared its own fields.
    super.unbind();
  }
}
