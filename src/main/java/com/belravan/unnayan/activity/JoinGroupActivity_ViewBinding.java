/*
 * Binds the JoinGroupActivity views with ButterKnife: a code entry field, a label, a touchable
 * base layout and two buttons whose events are forwarded to activity methods. The constructor
 * looks up every view and wires the listeners. unbind reverses this once, clearing the activity's
 * fields and detaching the listeners held in the three private view fields declared at the end of
 * the class.
 */
package com.belravan.unnayan.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;

public class JoinGroupActivity_ViewBinding implements Unbinder {
    private JoinGroupActivity target;

    /**
     * Uses the window's decor view as the root, so every id is searched across the whole activity
     * layout, and the window must already have its content set.
     */
    @UiThread
    public JoinGroupActivity_ViewBinding(JoinGroupActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public JoinGroupActivity_ViewBinding(final JoinGroupActivity target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field if the id is missing or the
        // view has the wrong type, so a layout change shows up at bind time rather than later.
        target.mCodeEditTextView = Utils.findRequiredViewAsType(source, R.id.textiew_join_group_code, "field 'mCodeEditTextView'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.join_group, "field 'baseLayout' and method 'baseTouch'");
        target.baseLayout = Utils.castView(view, R.id.join_group, "field 'baseLayout'", LinearLayout.class);
        // Kept so unbind can detach the touch listener later.
        baseLayoutView = view;
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The value baseTouch returns decides whether the touch event counts as consumed.
                return target.baseTouch();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_search_in_join, "field 'searchButton' and method 'searchClick'");
        target.searchButton = Utils.castView(view, R.id.button_search_in_join, "field 'searchButton'", Button.class);
        searchButtonView = view;
        // The debouncing listener drops repeated clicks that land before the main thread has moved
        // on, so one double tap does not run searchClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.searchClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.joinGroupButton, "field 'joinGroup' and method 'onJoinGroupButtonClick'");
        target.joinGroup = Utils.castView(view, R.id.joinGroupButton, "field 'joinGroup'", Button.class);
        joinGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onJoinGroupButtonClick(p0);
            }
        });
        target.label = Utils.findRequiredViewAsType(source, R.id.textView16, "field 'label'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        JoinGroupActivity target = this.target;
        // A second unbind call throws instead of doing nothing, because target is set to null just
        // below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCodeEditTextView = null;
        target.baseLayout = null;
        target.searchButton = null;
        target.joinGroup = null;
        target.label = null;

        // The listeners are removed as well, so these views no longer keep the activity reachable
        // through the anonymous listener objects.
        baseLayoutView.setOnTouchListener(null);
        baseLayoutView = null;
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        joinGroupView.setOnClickListener(null);
        joinGroupView = null;
    }

    private View baseLayoutView;
    private View searchButtonView;
    private View joinGroupView;
}
