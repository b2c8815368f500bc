/*
 * Binds views from a PluginEditActivity layout into the activity's fields and sends clicks on six
 * of those views to the activity's handler methods. The constructor looks up each view by id under
 * a source view, casts it to the field's type, and keeps its own reference to every clickable
 * view. unbind later clears the target's fields and removes those click listeners. Construction
 * must happen after the layout is in place. unbind can run only once, because it nulls target and
 * throws on a second call.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PluginEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
   */
  private PluginEditActivity target;

  /**
   * The clickable views are held here apart from the target's fields, so unbind can still detach
   * their listeners after those fields are nulled.
   */
  private View staticEditView;

  private View bigImageView;

  private View thumbImageView;

  private View deleteButtonView;

  private View activateDeactivateView;

  private View packagesEditView;

  @UiThread
  public PluginEditActivity_ViewBinding(PluginEditActivity target) {
    // Uses the window's decor view as the root for every lookup, so every id below must already be
    // in the activity's content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PluginEditActivity_ViewBinding(final PluginEditActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: find it, cast it into the target field, store it in the
    // matching private field, then attach a listener.
    View view;
    // findRequiredViewAsType throws, naming the field from the description string, when the id is
    // absent or the view has another type, so a layout change that drops or retypes one of these
    // views fails here at bind time.
    target.mMemberListToolbar = Utils.findRequiredViewAsType(source, R.id.pluginSettingToolbar, "field 'mMemberListToolbar'", Toolbar.class);
    target.mPluginTitleEditText = Utils.findRequiredViewAsType(source, R.id.pluginName_edittext, "field 'mPluginTitleEditText'", EditText.class);
    target.mPluginTitleTextInput = Utils.findRequiredViewAsType(source, R.id.text_input_layout_plugin_name, "field 'mPluginTitleTextInput'", TextInputLayout.class);
    target.mPluginDescriptionTextInput = Utils.findRequiredViewAsType(source, R.id.text_input_layout_plugin_desc, "field 'mPluginDescriptionTextInput'", TextInputLayout.class);
    target.mPluginDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.pluginDescription_edittext, "field 'mPluginDescriptionEditText'", EditText.class);
    target.switchStatus = Utils.findRequiredViewAsType(source, R.id.plugin_status_txtview, "field 'switchStatus'", TextView.class);
    target.mToggleSwitch = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'mToggleSwitch'", ToggleButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mButtonAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'mButtonAdd'", Button.class);
    // The description names both the field and the handler, so a missing-id error points at both.
    view = Utils.findRequiredView(source, R.id.imageButton_plugin_static_edit, "field 'staticEditButton' and method 'editStaticClick'");
    target.staticEditButton = Utils.castView(view, R.id.imageButton_plugin_static_edit, "field 'staticEditButton'", ImageButton.class);
    staticEditView = view;
    // A DebouncingOnClickListener drops further clicks until the current one has been handed off,
    // so a quick double tap reaches editStaticClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editStaticClick(p0);
      }
    });
    target.editStaticProgress = Utils.findRequiredViewAsType(source, R.id.progress_plugin_static_edit, "field 'editStaticProgress'", MaterialProgressBar.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.activity_plugin_edit, "field 'constraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.imageView_plugin_big, "field 'bigImage' and method 'bigImageClick'");
    target.bigImage = Utils.castView(view, R.id.imageView_plugin_big, "field 'bigImage'", ImageView.class);
    bigImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bigImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_plugin_thumb, "field 'thumbImage' and method 'thumbImageClick'");
    // The view at this id must be a CircleImageView, not a plain ImageView, or the cast fails at
    // bind time.
    target.thumbImage = Utils.castView(view, R.id.imageView_plugin_thumb, "field 'thumbImage'", CircleImageView.class);
    thumbImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thumbImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_delete_plugin, "field 'mButtonDelete' and method 'deleteButtonClick'");
    target.mButtonDelete = Utils.castView(view, R.id.button_delete_plugin, "field 'mButtonDelete'", Button.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteButtonClick(p0);
      }
    });
    // The button is stored in mActivateDeactivate, but clicks go to deactivateActivateClick; the
    // field name and the method name differ in word order.
    view = Utils.findRequiredView(source, R.id.button_activate_deactivate, "field 'mActivateDeactivate' and method 'deactivateActivateClick'");
    target.mActivateDeactivate = Utils.castView(view, R.id.button_activate_deactivate, "field 'mActivateDeactivate'", Button.class);
    activateDeactivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deactivateActivateClick(p0);
      }
    });
    target.cardEditStatic = Utils.findRequiredViewAsType(source, R.id.cardView_plugin_static_edit, "field 'cardEditStatic'", CardView.class);
    view = Utils.findRequiredView(source, R.id.imageButton_plugin_packages_edit, "field 'mPackagesEditButton' and method 'editPackagesClick'");
    target.mPackagesEditButton = Utils.castView(view, R.id.imageButton_plugin_packages_edit, "field 'mPackagesEditButton'", ImageButton.class);
    packagesEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPackagesClick(p0);
      }
    });
    target.mEditPackagesProgress = Utils.findRequiredViewAsType(source, R.id.progress_plugin_packages_edit, "field 'mEditPackagesProgress'", MaterialProgressBar.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView_Edit_Plugin, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local and the field is nulled first, so a second call hits the null
    // check, while the local is still used to clear the activity's fields.
    PluginEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMemberListToolbar = null;
    target.mPluginTitleEditText = null;
    target.mPluginTitleTextInput = null;
    target.mPluginDescriptionTextInput = null;
    target.mPluginDescriptionEditText = null;
    target.switchStatus = null;
    target.mToggleSwitch = null;
    target.mRecyclerView = null;
    target.mButtonAdd = null;
    target.staticEditButton = null;
    target.editStaticProgress = null;
    target.constraintLayout = null;
    target.bigImage = null;
    target.thumbImage = null;
    target.mButtonDelete = null;
    target.mActivateDeactivate = null;
    target.cardEditStatic = null;
    target.mPackagesEditButton = null;
    target.mEditPackagesProgress = null;
    target.nestedScrollView = null;

    // Each listener refers to target, so removing them lets the views drop that reference; these
    // views are never null here because the constructor requires every one of them.
    staticEditView.setOnClickListener(null);
    staticEditView = null;
    bigImageView.setOnClickListener(null);
    bigImageView = null;
    thumbImageView.setOnClickListener(null);
    thumbImageView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    activateDeactivateView.setOnClickListener(null);
    activateDeactivateView = null;
    packagesEditView.setOnClickListener(null);
    packagesEditView = null;
  }
}
