/*
 * Connects GraduationNpsFragment's bound fields to the views of its inflated layout and routes
 * Next button clicks to onFeedbackSubmitClick; unbind undoes both. Each lookup throws if its id is
 * missing from the layout or the view has the wrong type, and the quoted field description goes
 * into the message. A layout change that drops a view therefore fails at bind time.
 */
package com.belravan.unnayan.fragments.courses;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravan.unnayan.R;
import com.belravan.unnayan.views.NumberStripHandleView;

public class GraduationNpsFragment_ViewBinding implements Unbinder {
    private GraduationNpsFragment target;

    /**
     * Keeps the Next button so unbind can detach its click listener.
     */
    private View view7f0a0090;

    @UiThread
    public GraduationNpsFragment_ViewBinding(final GraduationNpsFragment target, View source) {
        this.target = target;

        View view;
        // The inner assignment keeps the untyped view for the click listener, while the field gets
        // the cast Button.
        target.mNextButton = Utils.castView(view = Utils.findRequiredView(source, R.id.button_graduation_nps, "field 'mNextButton' and method 'onFeedbackSubmitClick'"), R.id.button_graduation_nps, "field 'mNextButton'", Button.class);
        view7f0a0090 = view;
        // ButterKnife's debouncing listener ignores a click that follows too quickly on the first,
        // so a fast double tap calls onFeedbackSubmitClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFeedbackSubmitClick();
            }
        });
        // Fails with a descriptive exception if the view found under this id is not a CardView.
        target.mCardView = Utils.findRequiredViewAsType(source, R.id.nps_card_view, "field 'mCardView'", CardView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'label'", TextView.class);
        target.numberStripHandleView = Utils.findRequiredViewAsType(source, R.id.number_handler_nps_graduation, "field 'numberStripHandleView'", NumberStripHandleView.class);
        target.ratedTextView = Utils.findRequiredViewAsType(source, R.id.text_graduation_nps_rated, "field 'ratedTextView'", TextView.class);
        target.faceImage = Utils.findRequiredViewAsType(source, R.id.image_graduation_nps_face, "field 'faceImage'", ImageView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.graduation_nps_content_layout, "field 'contentLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GraduationNpsFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNextButton = null;
        target.mCardView = null;
        target.label = null;
        target.numberStripHandleView = null;
        target.ratedTextView = null;
        target.faceImage = null;
        target.contentLayout = null;

        // Removing the listener drops the anonymous class's reference to the fragment.
        view7f0a0090.setOnClickListener(null);
        view7f0a0090 = null;
    }
}
