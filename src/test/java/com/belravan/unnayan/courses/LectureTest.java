/*
 * Opens lectures of the test course from its home and checks what CourseDetailActivity does with
 * them. It covers lecture progress, read through stateOf and awaited at state 4, and a
 * Resources-tab download run through DownloadService by hand. It also covers stepping through the
 * outline with the next and previous buttons, and a video whose stream address is fetched before
 * playback. Each test signs in through CourseTest and reaches the lecture from the course home.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ExoPlayerBaseActivity;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.course.CourseDetailActivity;
import com.belravan.unnayan.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** A lecture (CourseDetailActivity) opened from the course home. */
public class LectureTest extends CourseTest {

    @Test
    public void aVideoLectureIsMarkedDoneAndItsNotesDownloadFromTheResourcesTab() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Speed and velocity");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity lecture = AppRunner.start(detail);
        // The state update reaches the server asynchronously after the lecture opens.
        waitFor(() -> stateOf("lc1") == 4);
        assertEquals(4, stateOf("lc1"));

        View screen = lecture.getWindow().getDecorView();
        // The tab's label is a child of the tappable tab view, so the tap goes to its parent.
        AppRunner.tap((View) findText(screen, "Resources").getParent()); // its tab
        settle(lecture.findViewById(R.id.container));
        waitFor(() -> findText(screen, "Notes on speed") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickText(screen, "Notes on speed");
        Intent download = shadowOf(lecture).getNextStartedService(); // after the app's own services
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName()))
            download = shadowOf(lecture).getNextStartedService();
        File notes = new File(Belravan.getDocumentsStorageDirectory(), "Notes-on-speed.pdf");
        // Any file left by an earlier run is removed, so exists() below can only be true after
        // this download.
        notes.delete();
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        Thread.sleep(500); // the intent is handled; the download's answer waits for the main thread
        assertFalse(shadowOf(service).isStoppedBySelf()); // the service stays until the file is saved
        waitFor(notes::exists);
        assertTrue(notes.exists());
    }

    @Test
    public void theLecturesOutlineMovesToAWebLectureWhichOpensItsPageAndIsMarkedDone() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Speed and velocity");
        Activity lecture = AppRunner.start(shadowOf(home).getNextStartedActivity());
        View outline = lecture.findViewById(R.id.recycler_view_course_detail);
        // The outline is filled asynchronously, so the second lecture's row is awaited before it
        // is clicked.
        waitFor(() -> findText(outline, "Graphs of motion") != null);

        clickText(outline, "Graphs of motion");
        View about = lecture.findViewById(R.id.container);
        waitFor(() -> findText(about, "Reading distance-time graphs.") != null);
        assertNotNull(findText(about, "Reading distance-time graphs.")); // its own About, not the video lecture's before it
        AppRunner.tap(lecture.findViewById(R.id.button_start_content_course));

        // The web lecture's start button opens GeneralWebViewActivity; the state check that
        // follows shows that opening it also records progress.
        Intent page = shadowOf(lecture).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
        waitFor(() -> stateOf("lc2") == 4);
        assertEquals(4, stateOf("lc2"));
    }

    @Test
    public void nextAndPreviousStepThroughTheOutlinePastChapterRowsAndMarkVideoLecturesDone() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        openFirstChapter(home);
        clickText(home.getWindow().getDecorView(), "Speed and velocity");
        Activity lecture = AppRunner.start(shadowOf(home).getNextStartedActivity());
        View next = lecture.findViewById(R.id.button_next_video_base), previous = lecture.findViewById(R.id.button_previous_video_base);
        // Previous starts disabled because the opened lecture is the outline's first item.
        waitFor(() -> !previous.isEnabled()); // the first item of the outline
        assertFalse(previous.isEnabled());

        for (String title : new String[]{"Graphs of motion", "Problem set 1", "Motion quiz", "Newton's laws"}) { // "Forces" is a chapter row
            AppRunner.tap(next);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the buttons come back after a second
            // Four taps give four titles in order, so the chapter row between the last two is
            // passed over rather than shown.
            assertEquals(title, lecture.getTitle().toString());
        }
        View tabs = lecture.findViewById(R.id.container);
        waitFor(() -> findText(tabs, "Force and acceleration.") != null); // its own About, not the first lecture's
        assertNotNull(findText(tabs, "Force and acceleration."));
        assertEquals(0, ((RecyclerView) tabs.findViewById(R.id.generic_list)).getAdapter().getItemCount()); // nor the first lecture's resources ("Notes on speed")
        waitFor(() -> stateOf("lc3") == 4);
        assertEquals(4, stateOf("lc3"));
        // Going back from the chapter's first lecture lands on the previous lecture in one step,
        // because no chapter row sits between them.
        AppRunner.tap(previous);
        assertEquals("Motion quiz", lecture.getTitle().toString());
        waitFor(() -> findText(tabs, "Ten questions on motion.") != null);
        assertNotNull(findText(tabs, "Ten questions on motion."));
    }

    @Test
    public void aVimeoLecturePlaysTheHlsLinkTheVimeoApiGives() throws Exception {
        signedInWithCourse(false);
        Activity home = courseHome();
        View screen = home.getWindow().getDecorView();
        clickText(screen, "Forces");
        waitFor(() -> findText(screen, "Momentum") != null);
        clickText(screen, "Momentum");
        Activity lecture = AppRunner.start(shadowOf(home).getNextStartedActivity());
        // The stream address is a private field of the base player activity, so it is read by
        // reflection once it is set.
        Field uri = ExoPlayerBaseActivity.class.getDeclaredField("uri");
        uri.setAccessible(true);
        waitFor(() -> uri.get(lecture) != null);
        // The expected stream is an HLS playlist served by the local test server.
        assertEquals("http://127.0.0.1:18080/course/file/vimeo/76979871.m3u8", String.valueOf(uri.get(lecture)));
        View player = lecture.findViewById(R.id.video_view_exo);
        waitFor(() -> player.getVisibility() == View.VISIBLE); // loaded: the not-ready screen gives way
        assertEquals(View.VISIBLE, player.getVisibility());
    }
}
