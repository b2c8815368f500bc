/*
 * Tests the assignment screen reached through the first chapter of a free course. One test
 * downloads the material, then submits text with a file picked in FilePickerDialog and uploaded by
 * CourseUploadService. It checks the last-submission card and the server's state 4 for as1, then
 * submits text alone and checks that the server kept no file. The other test checks that blank
 * text with no file is refused. assignment builds the screen for both tests, and openForm opens
 * the upload form each time it is needed.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.course.CourseAssignmentActivity;
import com.belravan.unnayan.service.CourseUploadService;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** An assignment (CourseAssignmentActivity) opened from the course home: material, text plus an uploaded file, last submission. */
public class AssignmentTest extends CourseTest {

    @Test
    public void theMaterialDownloadsAndTextWithAnUploadedFileIsSubmittedAndShownAsTheLastSubmission() throws Exception {
        Activity page = assignment();
        // Both storage permissions are granted before the first download and the file pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.tap(page.findViewById(R.id.course_ass_download_material));
        // downloaded runs the DownloadService the tap started and returns the saved file, which
        // must start like a PDF.
        assertTrue(Files.readString(downloaded(page).toPath()).startsWith("%PDF"));

        openForm(page);
        ((EditText) page.findViewById(R.id.course_upload_form_text)).setText("v = d / t");
        File answer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "answer.txt");
        Files.writeString(answer.toPath(), "Speeds: 2, 4 and 6 m/s");
        AppRunner.tap(page.findViewById(R.id.course_upload_form_attach));
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // markFiles selects the answer by its path, and the select button then confirms the
        // choice.
        picker.markFiles(List.of(answer.getPath()));
        AppRunner.tap(picker.findViewById(com.github.angads25.filepicker.R.id.select));
        // The picked file is handed to CourseUploadService as a started service, so the test runs
        // that service itself with the intent it was given.
        Intent upload = shadowOf(page).getNextStartedService();
        assertEquals(CourseUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(CourseUploadService.class, upload).create().startCommand(0, 1);
        View submit = page.findViewById(R.id.course_upload_form_submit);
        // waitFor returns without failing after 200 rounds of 25 ms sleep plus 25 ms of looper
        // time, about ten seconds, so the assertions after it report a timeout.
        waitFor(submit::isEnabled); // once uploaded
        AppRunner.tap(submit);

        TextView submission = page.findViewById(R.id.course_submission_text);
        // The card shows the text only after the submission's round-trip, and contentEquals
        // compares the CharSequence directly.
        waitFor(() -> "v = d / t".contentEquals(submission.getText()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.assignment_last_card).getVisibility());
        assertEquals("v = d / t", submission.getText().toString());
        // stateOf reads the server's status for as1, where 4 means done.
        assertEquals(4, stateOf("as1"));
        // Tapping the submitted file's name downloads the uploaded answer, whose content must
        // equal what was written.
        AppRunner.tap(page.findViewById(R.id.course_submission_file_name));
        assertEquals("Speeds: 2, 4 and 6 m/s", Files.readString(downloaded(page).toPath()));

        openForm(page); // a second answer, text only: the first one's file is not attached again
        ((EditText) page.findViewById(R.id.course_upload_form_text)).setText("a = v / t");
        AppRunner.tap(submit);
        waitFor(() -> "a = v / t".contentEquals(submission.getText()));
        // The detail response nests data three levels deep, and the innermost object is the last
        // submission.
        JSONObject stored = courseCall(R.string.COURSE_GET_ASSIGNMENT_DETAIL_URL, ",\"ag_id\":\"as1\"")
                .getJSONObject("data").getJSONObject("data").getJSONObject("data"); // the last submission
        assertEquals("a = v / t", stored.getString("text"));
        // isNull holds for a missing key and for a JSON null alike, and the submission is printed
        // if the check fails.
        assertTrue(stored.toString(), stored.isNull("file"));
        assertFalse(page.findViewById(R.id.course_submission_file_name).isShown());
    }

    @Test
    public void blankTextWithNoFileIsNotSubmitted() throws Exception {
        Activity page = assignment();
        openForm(page);
        EditText text = page.findViewById(R.id.course_upload_form_text);
        // Text made only of spaces counts as blank, and no file is attached.
        text.setText("   ");
        AppRunner.tap(page.findViewById(R.id.course_upload_form_submit));

        // getError may be null, and String.valueOf turns it into a string for the comparison.
        assertEquals(page.getString(R.string.course_upload_error), String.valueOf(text.getError()));
        // The button still reads submit, so no submission started.
        assertEquals(page.getString(R.string.submit), ((TextView) page.findViewById(R.id.course_upload_form_submit)).getText().toString());
    }

    /** Taps "Upload Assignment" and lets the form's opening animation end. */
    private static void openForm(Activity page) {
        AppRunner.tap(page.findViewById(R.id.container_course_upload_assignment));
        // One second of main-looper time lets the form's opening animation end before its fields
        // are used.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Opens "Problem set 1" from the first chapter of a new free course. */
    private Activity assignment() throws Exception {
        // false makes the course free, so no subscribe step stands between the home and its
        // chapters.
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Problem set 1");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseAssignmentActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = AppRunner.start(intent);
        // The hidden last-submission card shows the screen has loaded with no earlier submission.
        waitFor(() -> page.findViewById(R.id.assignment_last_card).getVisibility() == View.GONE); // no submission yet
        return page;
    }
}
