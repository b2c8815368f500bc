/*
 * Tests the chapter quiz. Its row on the course home opens CourseDetailActivity, and that screen's
 * start button launches QuizWebViewActivity with the test in a "quiz-bundle" extra. The test then
 * hands the detail screen a RESULT_OK result carrying that test's course quiz. The server's state
 * for qz1 must then become 4, done.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CourseDetailActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;
import com.belravan.unnayan.model.quiz.QuizTest;

import org.junit.Test;

/** A chapter's quiz opens the test screen; on return from a submitted test its status is posted. */
public class CourseQuizTest extends CourseTest {

    @Test
    public void aSubmittedCourseQuizIsMarkedDone() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Motion quiz");
        // clickText taps the quiz row's clickable ancestor, and the next started activity must be
        // the detail screen.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity quizPage = AppRunner.start(detail);
        AppRunner.tap(quizPage.findViewById(R.id.button_start_content_course));
        Intent quiz = shadowOf(quizPage).getNextStartedActivity();
        assertEquals(QuizWebViewActivity.class.getName(), quiz.getComponent().getClassName());

        // The test screen answers as its back press does once the test was submitted.
        QuizTest.TestDataEntity.TestsEntity test = quiz.getBundleExtra("quiz-bundle").getParcelable(QuizWebViewActivity.KEY_TEST);
        // receiveResult delivers the result to the detail screen as the answer to the quiz intent,
        // and the screen then posts the quiz status.
        shadowOf(quizPage).receiveResult(quiz, Activity.RESULT_OK, new Intent().putExtra("quiz", test.getCourseQuiz()));
        // The status is posted over real HTTP, so stateOf is polled until it reads 4.
        waitFor(() -> stateOf("qz1") == 4);
        assertEquals(4, stateOf("qz1"));
    }
}
