/*
 * Binds seven MemberListActivity views with ButterKnife: the header image, the toolbar with its
 * app bar and collapsing layouts, the member RecyclerView, and the bottom and center progress
 * frames. No listeners are attached, so unbind only clears the activity's fields and the stored
 * target.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MemberListActivity_ViewBinding implements Unbinder {
    private MemberListActivity target;

    /**
     * Binds against the window's decor view, so the activity must have set its content view first.
     */
    @UiThread
    public MemberListActivity_ViewBinding(MemberListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MemberListActivity_ViewBinding(MemberListActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type throws with the field
        // name in its message, and binding stops at that view.
        target.mToolbarImage = Utils.findRequiredViewAsType(source, R.id.bgheader, "field 'mToolbarImage'", ImageView.class);
        target.mMemberListToolbar = Utils.findRequiredViewAsType(source, R.id.memberListToolbar, "field 'mMemberListToolbar'", Toolbar.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.contactRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.bottomProgressFrameLayout = Utils.findRequiredViewAsType(source, R.id.progress, "field 'bottomProgressFrameLayout'", FrameLayout.class);
        target.middleProgressFrameLayout = Utils.findRequiredViewAsType(source, R.id.centerProgress, "field 'middleProgressFrameLayout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberListActivity target = this.target;
        // Calling unbind twice throws rather than passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the activity's references to these views.
        target.mToolbarImage = null;
        target.mMemberListToolbar = null;
        target.mAppBarLayout = null;
        target.mCollapsingToolbarLayout = null;
        target.mRecyclerView = null;
        target.bottomProgressFrameLayout = null;
        target.middleProgressFrameLayout = null;
    }
}
