/*
 * Plays the first chapter's video lecture in a CourseDetailActivity built by an ActivityController
 * so that it can be recreated. The test waits for the in-video question dialog tagged IVQ, answers
 * it, and then checks the verdict dialog tagged IVQResponse. After each recreate, the fragment
 * manager and both dialogs are looked up again, because recreation replaces the activity and its
 * fragment instances.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CourseDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** At a cue time of a playing lecture an in-video question (IVQDialog) asks; the server's verdict follows. */
public class InVideoQuestionTest extends CourseTest {

    @Test
    public void aQuestionAtItsCueTimeIsAnsweredAndTheVerdictShown() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Speed and velocity");
        ActivityController<CourseDetailActivity> lecture = Robolectric.buildActivity(CourseDetailActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup();

        // Advances the simulated main-looper clock one second at a time, for up to 40 seconds,
        // until the lecture reaches the question's cue time and the IVQ fragment appears.
        for (int s = 0; s < 40 && lecture.get().getSupportFragmentManager().findFragmentByTag("IVQ") == null; s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lecture.recreate(); // rotated while the question asks
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = lecture.get().getSupportFragmentManager();
        AlertDialog question = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("IVQ")).getDialog();
        View questionView = question.getWindow().getDecorView();
        assertNotNull(findText(questionView, "Which quantity has a direction?"));
        Button submit = question.getButton(AlertDialog.BUTTON_POSITIVE);
        // Submit stays disabled until an option is chosen, which the next tap does.
        assertFalse(submit.isEnabled());

        AppRunner.tap(findText(questionView, "Velocity"));
        assertTrue(submit.isEnabled());
        AppRunner.tap(submit);
        // The verdict depends on the server's answer, so its fragment is awaited before the second
        // recreate.
        waitFor(() -> fragments.findFragmentByTag("IVQResponse") != null);
        lecture.recreate(); // and while the verdict shows
        ShadowLooper.idleMainLooper();
        DialogFragment response = (DialogFragment) lecture.get().getSupportFragmentManager().findFragmentByTag("IVQResponse");
        View verdict = response.getDialog().getWindow().getDecorView();
        assertNotNull(findText(verdict, "Well Done"));
        assertNotNull(findText(verdict, "Velocity is speed with a direction."));
        AppRunner.tap(verdict.findViewById(R.id.idContinue)); // back to the lecture
        // This passes whether the dialog was released or only hidden after Continue.
        assertFalse(response.getDialog() != null && response.getDialog().isShowing());
    }
}
