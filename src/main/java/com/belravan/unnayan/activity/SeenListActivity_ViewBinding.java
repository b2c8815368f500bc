/*
 * Finds the five views that SeenListActivity declares with @BindView and assigns them to its
 * fields. When no root view is given, it searches under the activity window's decor view. Each
 * lookup uses Utils.findRequiredViewAsType, which fails if the id is missing or the view is of
 * another type. unbind reverses this by clearing the fields.
 */
package com.belravan.unnayan.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class SeenListActivity_ViewBinding implements Unbinder {
    private SeenListActivity target;

    @UiThread
    public SeenListActivity_ViewBinding(SeenListActivity target) {
        // The views are searched under the window's decor view, so the activity's layout must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SeenListActivity_ViewBinding(SeenListActivity target, View source) {
        this.target = target;

        target.countText = Utils.findRequiredViewAsType(source, R.id.countText, "field 'countText'", TextView.class);
        target.mSeenListRecyclerView = Utils.findRequiredViewAsType(source, R.id.seenListRecyclerView, "field 'mSeenListRecyclerView'", RecyclerView.class);
        target.middleProgressFrameLayout = Utils.findRequiredViewAsType(source, R.id.centerProgress, "field 'middleProgressFrameLayout'", FrameLayout.class);
        target.bottomProgressFrameLayout = Utils.findRequiredViewAsType(source, R.id.progress, "field 'bottomProgressFrameLayout'", FrameLayout.class);
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SeenListActivity target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's view references, so any later use of them in the
        // activity will see null.
        target.countText = null;
        target.mSeenListRecyclerView = null;
        target.middleProgressFrameLayout = null;
        target.bottomProgressFrameLayout = null;
        target.emptyTextView = null;
    }
}
