/*
 * Walks GraduationActivity's ViewPager from the rating page through what went wrong, feedback,
 * name, email, the optional address page and the identity and photo uploads to the graduate step.
 * The tests check that a downloaded certificate begins with the PDF signature and that a
 * profile-add page is opened. graduation() prepares a finished course and opens the screen from
 * the course home. rate() drags the custom rating strip, and next() taps a page's button until the
 * pager reaches the expected index. picture() feeds picker and crop results back and runs
 * CourseUploadService by hand. An upload counts as finished once SharedPref holds a mask URL for
 * its type.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.service.CourseUploadService;
import com.belravan.unnayan.model.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Graduating from a completed course (GraduationActivity), from the course home's certificate button to the certificate. */
public class GraduationTest extends CourseTest {

    @Test
    public void aCompletedCourseGraduatesStepByStepAndDownloadsItsCertificate() throws Exception {
        Activity grad = graduation(false);
        ViewPager pager = grad.findViewById(R.id.viewpager_course_graduation);
        rate(grad, 8);
        // A rating of 8 is below 9, so the pager moves to page 1; the third test's rating of 10
        // goes straight to page 2.
        next(grad, R.id.button_graduation_nps, pager, 1); // below 9: what went wrong
        clickText(grad.getWindow().getDecorView(), "Too long");
        next(grad, R.id.button_graduation_wronged, pager, 2);
        ((EditText) grad.findViewById(R.id.textView_graduation_feedback)).setText("Clear lectures, more problems please");
        next(grad, R.id.button_graduation_feedback, pager, 3);
        ((EditText) grad.findViewById(R.id.textView_graduation_name)).setText("Asha Rao");
        next(grad, R.id.button_graduation_name, pager, 4);
        ((EditText) grad.findViewById(R.id.textView_graduation_email)).setText("asha@example.com");
        // Jumping from 4 to 6 skips the address page 5, which the paid course in the third test
        // stops on.
        next(grad, R.id.button_graduation_email, pager, 6); // a free course asks no address
        picture(grad, R.id.button_graduation_identity_upload, 1);
        next(grad, R.id.button_graduation_identity, pager, 7);
        picture(grad, R.id.button_graduation_photo_upload, 2);
        next(grad, R.id.button_graduation_photo, pager, 8);

        while (shadowOf(grad).getNextStartedService() != null) ; // the services started so far
        AppRunner.tap(grad.findViewById(R.id.button_graduation_graduate));
        // peekNextStartedService does not consume the intent; only its arrival is awaited.
        waitFor(() -> shadowOf(grad).peekNextStartedService() != null);
        assertTrue(Files.readString(downloaded(grad).toPath()).startsWith("%PDF"));
        AppRunner.tap(grad.findViewById(R.id.button_graduation_linkedin));
        // The button starts an activity for result, and its intent is started for real so the URL
        // its WebView loaded can be read.
        Activity linkedIn = AppRunner.start(shadowOf(grad).getNextStartedActivityForResult().intent);
        String url = shadowOf((WebView) linkedIn.findViewById(R.id.web_view_course)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch prints the URL that was actually
        // loaded.
        assertTrue(url, url.startsWith("https://www.linkedin.com/profile/add?startTask=CERTIFICATION_NAME&name=Course%20certificate&certId="));
    }

    @Test
    public void twoUploadsStartedInARowAreEachStoredAsTheirOwnKind() throws Exception {
        signedInWithCourse(false);
        Activity main = AppRunner.launch();
        File identity = new File(main.getCacheDir(), "identity.jpg"), photo = new File(main.getCacheDir(), "photo.jpg");
        jpeg(identity);
        jpeg(photo);
        while (shadowOf(main).getNextStartedService() != null) ; // the services started so far
        CourseUploadService.startUpload(main, profileId, groupId, identity.getPath(), 1);
        CourseUploadService.startUpload(main, profileId, groupId, photo.getPath(), 2);
        // Robolectric does not run started services itself, so one instance is created by hand and
        // both queued intents go to its onStartCommand with start ids 1 and 2.
        CourseUploadService service = Robolectric.buildService(CourseUploadService.class).create().get();
        service.onStartCommand(shadowOf(main).getNextStartedService(), 0, 1);
        service.onStartCommand(shadowOf(main).getNextStartedService(), 0, 2); // before the first one's answers came

        // Both answers arrive asynchronously; each stored URL must end with its own file name,
        // which shows that types 1 and 2 were not swapped or overwritten.
        waitFor(() -> SharedPref.getUploadMaskUrl(main, groupId, profileId, 1) != null && SharedPref.getUploadMaskUrl(main, groupId, profileId, 2) != null);
        assertTrue(SharedPref.getUploadMaskUrl(main, groupId, profileId, 1).endsWith("identity.jpg"));
        assertTrue(SharedPref.getUploadMaskUrl(main, groupId, profileId, 2).endsWith("photo.jpg"));
    }

    @Test
    public void aZeroRatingAShortFeedbackAndAShortPinCodeDoNotGoOnAndTheReopenedAddressPageAsksAgain() throws Exception {
        Activity grad = graduation(true);
        ViewPager pager = grad.findViewById(R.id.viewpager_course_graduation);
        View rated = grad.findViewById(R.id.button_graduation_nps);
        rate(grad, 8);
        assertTrue(rated.isEnabled());
        rate(grad, 0);
        // The button had been enabled at 8 and is disabled at 0, so it tracks the current rating
        // rather than latching once enabled.
        assertFalse(rated.isEnabled());
        rate(grad, 10);
        next(grad, R.id.button_graduation_nps, pager, 2); // 9 or more asks nothing about what went wrong

        EditText feedback = grad.findViewById(R.id.textView_graduation_feedback);
        // This padded short text keeps the button disabled and shows the minimum-characters hint.
        feedback.setText("  Too short ");
        assertFalse(grad.findViewById(R.id.button_graduation_feedback).isEnabled());
        assertEquals(View.VISIBLE, grad.findViewById(R.id.minimum_characters_hint).getVisibility());
        feedback.setText("Clear lectures, more problems please");
        next(grad, R.id.button_graduation_feedback, pager, 3);
        ((EditText) grad.findViewById(R.id.textView_graduation_name)).setText("Asha Rao");
        next(grad, R.id.button_graduation_name, pager, 4);
        ((EditText) grad.findViewById(R.id.textView_graduation_email)).setText("asha@example.com");
        next(grad, R.id.button_graduation_email, pager, 5); // a paid course asks where to send the certificate

        AppRunner.tap(grad.findViewById(R.id.button_graduation_address_yes));
        ShadowLooper.idleMainLooper(); // lets the next tap through ButterKnife's debounce
        int[] fields = {R.id.textView_graduation_address1, R.id.textView_graduation_address2, R.id.textView_graduation_addressCity,
                R.id.textView_graduation_addressState, R.id.textView_graduation_addressCountry, R.id.textView_graduation_addressPinCode};
        // The last entry has 4 characters, under the 6 required by the error checked below, so the
        // tap leaves the pager on page 5.
        String[] address = {"12 Lake Road", "Near the bus stand", "Mysuru", "Karnataka", "India", "5700"};
        for (int i = 0; i < fields.length; i++) ((EditText) grad.findViewById(fields[i])).setText(address[i]);
        AppRunner.tap(grad.findViewById(R.id.button_graduation_address));
        assertEquals("Minimum 6 characters", String.valueOf(((EditText) grad.findViewById(fields[5])).getError()));
        assertEquals(5, pager.getCurrentItem());

        // Closing with back and reopening from the same home must resume on the address page, not
        // on the rating page.
        grad.onBackPressed(); // closed with no address given, then opened again
        clickText(home.getWindow().getDecorView(), "Get Certificate");
        Activity again = AppRunner.start(shadowOf(home).getNextStartedActivity());
        ViewPager resumed = again.findViewById(R.id.viewpager_course_graduation);
        waitFor(() -> resumed.getCurrentItem() == 5);
        settle(resumed);
        assertEquals(5, resumed.getCurrentItem());
        assertTrue(AppRunner.visibleTexts(again).contains(again.getString(R.string.do_you_want_dispatch)));
        // The submit button starts disabled again on the reopened page.
        assertFalse(again.findViewById(R.id.button_graduation_address).isEnabled());
    }

    /** The course home graduation was opened from. */
    Activity home;

    /** Signs in with a completed course (a paid one bought) and opens graduation from the course home's button. */
    Activity graduation(boolean paid) throws Exception {
        signedInWithCourse(paid);
        // For a paid course, the test server records the purchase before the course is finished.
        if (paid) AppRunner.server().sellCourse(profileId, pluginId);
        finishCourse();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = courseHome();
        View screen = home.getWindow().getDecorView();
        // The course home fills in asynchronously, so the certificate button is awaited before it
        // is clicked.
        waitFor(() -> findText(screen, "Get Certificate") != null);
        clickText(screen, "Get Certificate");
        Activity grad = AppRunner.start(shadowOf(home).getNextStartedActivity());
        // rate() sizes its bitmap and touch coordinates from the strip, and Bitmap.createBitmap
        // rejects a zero width, so the strip must be laid out first.
        waitFor(() -> grad.findViewById(R.id.number_handler_nps_graduation) != null
                && grad.findViewById(R.id.number_handler_nps_graduation).getWidth() > 0);
        return grad;
    }

    /** Drags the rating strip's handle from its start until the shown rating is the wanted one (the strip picks it while drawing). */
    static void rate(Activity grad, int rating) {
        View strip = grad.findViewById(R.id.number_handler_nps_graduation);
        TextView rated = grad.findViewById(R.id.text_graduation_nps_rated);
        // This offscreen canvas, matching the strip's size, exists only so that draw() can run
        // after each move.
        Canvas canvas = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
        long now = SystemClock.uptimeMillis();
        // Every event reuses the same down and event time and a fixed y of 10; only x changes.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        int x = 24;
        // The loop starts at x 24 and steps 8 pixels, stopping at the first position where the
        // shown text equals the wanted number or at the strip's width. For rating 8 it stops at
        // the first x whose drawn text reads 8.
        for (; x < strip.getWidth() && !String.valueOf(rating).contentEquals(rated.getText()); x += 8) {
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
            strip.draw(canvas);
        }
        // The up event is sent at the last x reached, which ends the drag there.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Taps the page's button and waits for the pager to move; once more if an upload's answer had not reached the page yet. */
    static void next(Activity grad, int button, ViewPager pager, int page) throws Exception {
        // The loop is skipped when the pager is already on the page, and it makes at most two
        // taps. The second tap covers a first tap that came before an upload's answer reached the
        // page.
        for (int i = 0; i < 2 && pager.getCurrentItem() != page; i++) {
            AppRunner.tap(grad.findViewById(button));
            waitFor(() -> pager.getCurrentItem() == page);
        }
        settle(pager);
        // The assertion follows settle, so a late page move still makes the test fail.
        assertEquals(page, pager.getCurrentItem());
    }

    /** Picks and crops a picture with the page's upload button and runs its upload (type 1 identity, 2 photo) to the end. */
    void picture(Activity grad, int upload, int type) throws Exception {
        AppRunner.tap(grad.findViewById(upload));
        // The first activity started for result is the picker, whose result carries the Uri of a
        // fresh 480-by-480 JPEG.
        ShadowActivity.IntentForResult picker = shadowOf(grad).getNextStartedActivityForResult();
        shadowOf(grad).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(jpeg(new File(grad.getCacheDir(), "picked.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(grad).getNextStartedActivityForResult();
        // The crop intent names the output Uri in EXTRA_OUTPUT; the test writes a JPEG there
        // itself and returns that same Uri.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(cropped.getPath()));
        shadowOf(grad).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        Intent service = shadowOf(grad).getNextStartedService();
        // Services started earlier are skipped until the upload service's intent is reached.
        while (!CourseUploadService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(grad).getNextStartedService();
        Robolectric.buildService(CourseUploadService.class, service).create().startCommand(0, 1);
        // Completion is judged per type, so a photo upload waits for key 2 and not for the
        // identity's key 1.
        waitFor(() -> SharedPref.getUploadMaskUrl(grad, groupId, profileId, type) != null);
    }

    /**
     * Writes an all-black 480-by-480 RGB JPEG with desktop ImageIO, which is available because
     * these tests run on the JVM, and returns its file Uri.
     */
    static Uri jpeg(File file) throws Exception {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(480, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }
}
