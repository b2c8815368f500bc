package com.belravan.unnayan.activity.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class DeepJoinGroupActivity_ViewBinding implements Unbinder {
  private DeepJoinGroupActivity target;

  private View viewJoinGroupButton;

  @UiThread
  public DeepJoinGroupActivity_ViewBinding(DeepJoinGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeepJoinGroupActivity_ViewBinding(final DeepJoinGroupActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.joinGroupButton, "field 'joinGroup' and method 'onJoinGroupButtonClick'");
    target.joinGroup = Utils.castView(view, R.id.joinGroupButton, "field 'joinGroup'", Button.class);
    viewJoinGroupButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJoinGroupButtonClick();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.joinGroupToolbar, "field 'mToolbar'", Toolbar.class);
    target.mGroupCodeTextView = Utils.findRequiredViewAsType(source, R.id.textiew_join_group_code, "field 'mGroupCodeTextView'", TextView.class);
    target.mGroupDescTextView = Utils.findRequiredViewAsType(source, R.id.textView_join_description, "field 'mGroupDescTextView'", TextView.class);
    target.mGroupNameTextView = Utils.findRequiredViewAsType(source, R.id.textView_join_group_name, "field 'mGroupNameTextView'", TextView.class);
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'baseLayout'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeepJoinGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.joinGroup = null;
    target.mToolbar = null;
    target.mGroupCodeTextView = null;
    target.mGroupDescTextView = null;
    target.mGroupNameTextView = null;
    target.baseLayout = null;

    viewJoinGroupButton.setOnClickListener(null);
    viewJoinGroupButton = null;
  }
}
