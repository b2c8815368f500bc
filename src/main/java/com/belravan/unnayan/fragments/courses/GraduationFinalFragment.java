/*
 * Shows the last graduation page, where each of three buttons hands its action to the host,
 * passing this fragment. The LinkedIn button calls onLinkedInAddClick, the edit button
 * onEditDetailsClick, and the graduate button onGraduateClick. The host is stored in onAttach only
 * when it implements GraduationInterface.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.GraduationInterface;

public class GraduationFinalFragment extends BaseFragment {
    @BindView(R.id.button_graduation_linkedin)
    AppCompatTextView mLinkedinButton;
    @BindView(R.id.button_graduation_edit)
    Button mEdit;
    @BindView(R.id.button_graduation_graduate)
    Button mDownloadCertificate;
    private GraduationInterface listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graduation_item_graduate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A null transformation method turns off any all-caps transformation the button style
        // applies, so each label shows as written in the resources.
        mDownloadCertificate.setTransformationMethod(null);
        mLinkedinButton.setTransformationMethod(null);
        mEdit.setTransformationMethod(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof GraduationInterface)
            listener = (GraduationInterface) context;
    }

    @OnClick(R.id.button_graduation_linkedin)
    void onLinkedinSubmitClick() {
        listener.onLinkedInAddClick(this);
    }

    @OnClick(R.id.button_graduation_edit)
    void onEditClick() {
        listener.onEditDetailsClick(this);
    }

    @OnClick(R.id.button_graduation_graduate)
    void onGraduateClick() {
        // When the host does not implement GraduationInterface, the listener is null and this tap
        // does nothing.
        if (listener != null) {
            listener.onGraduateClick(this);
        }
    }

}
