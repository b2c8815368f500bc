/*
 * Callbacks through which each step fragment of a course graduation flow hands its input to a
 * host. The inputs are an NPS rating, what-went-wrong reasons, email, postal address, feedback,
 * name, identity document and photo, plus actions from the final screen. Each submit method passes
 * the calling fragment along with the value, so the host knows which step finished. Identity and
 * photo each have a click method that hands over chosen file paths as an array, and separate
 * methods that report an uploaded link or path or ask for a download by URL.
 */
package com.belravan.unnayan.interfaces;

import com.belravan.unnayan.fragments.courses.GraduationAddressFragment;
import com.belravan.unnayan.fragments.courses.GraduationEmailFragment;
import com.belravan.unnayan.fragments.courses.GraduationFeedbackFragment;
import com.belravan.unnayan.fragments.courses.GraduationFinalFragment;
import com.belravan.unnayan.fragments.courses.GraduationIdentityFragment;
import com.belravan.unnayan.fragments.courses.GraduationNameFragment;
import com.belravan.unnayan.fragments.courses.GraduationNpsFragment;
import com.belravan.unnayan.fragments.courses.GraduationPhotoFragment;
import com.belravan.unnayan.fragments.courses.GraduationWrongedFragment;
import com.belravan.unnayan.model.course.CourseGraduationStatus;

import java.util.List;

public interface GraduationInterface {
    void onRatingSubmitted(GraduationNpsFragment fragment, String rating);

    void onWhatsWrongSubmitted(GraduationWrongedFragment fragment, List<String> wrongReason);

    void onEmailSubmitted(GraduationEmailFragment fragment, String email);

    void onContactSubmitted(GraduationAddressFragment fragment, CourseGraduationStatus.CourseGraduationDataEntity.Address address);

    void onFeedbackSubmitted(GraduationFeedbackFragment fragment, String feedback);

    void onIdentityUploaded(GraduationIdentityFragment fragment, String link);

    /**
     * Unlike the other identity methods it takes no fragment, so the host must track which upload
     * to stop itself.
     */
    void onIdentityUploadStopClick();

    void onIdentityUploadClick(GraduationIdentityFragment fragment, String[] path);

    void onIdentityDownload(GraduationIdentityFragment fragment, String url);

    void onGraduateClick(GraduationFinalFragment fragment);

    void onLinkedInAddClick(GraduationFinalFragment fragment);

    void onEditDetailsClick(GraduationFinalFragment fragment);

    void onNameSubmitted(GraduationNameFragment fragment, String name);

    void onPhotoUploadClick(GraduationPhotoFragment fragment, String[] paths);

    void onPhotoUploaded(GraduationPhotoFragment fragment, String filePath);

    void onPhotoDownload(GraduationPhotoFragment fragment, String url);
}
