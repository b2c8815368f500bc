/*
 * Drives the certificate-tracking screen end to end under Robolectric. track() finishes a course,
 * posts a delivery address, applies for the certificate through courseCall, and then hands over to
 * openTrack(). openTrack() taps the course home's "Track Certificate" text and starts the
 * TrackActivity the home launched. The home activity is kept in a field so openTrack() can run
 * again after the server dispatches the certificate. Each check reads both the screen and, through
 * deliveryNumber(), what the server stored, while tap() runs the main looper after each tap so the
 * next tap is not swallowed.
 */
package com.belravan.unnayan.courses;

import static org.junit.Assert.assertEquals;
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
import com.belravan.unnayan.activity.course.TrackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

/** Tracking the shipped certificate (TrackActivity) from the course home's "Track Certificate" button. */
public class TrackTest extends CourseTest {

    /**
     * Set by track() and read by openTrack(), so openTrack() must only be called after track() has
     * run.
     */
    Activity home;

    @Test
    public void theDeliveryIsShownThePhoneAndAddressChangeTheCertificateDownloadsAndTheCourierShowsOnceDispatched() throws Exception {
        Activity track = track();
        assertEquals("Certificate request received", text(track, R.id.idCertificateStatus));
        assertEquals("12 Hill Road, Kothrud, Pune, Maharashtra, India, 411038", text(track, R.id.idEditAddress));

        // The details button must be tapped first; then the contact button is tapped once to start
        // editing and again to submit the typed number.
        tap(track.findViewById(R.id.idViewDetailBtn));
        tap(track.findViewById(R.id.idEditContact));
        ((EditText) track.findViewById(R.id.idEditMobile)).setText("9876543210");
        tap(track.findViewById(R.id.idEditContact));
        // Saving goes through the app's HTTP call, so the test polls the number the server holds
        // rather than the view.
        waitFor(() -> "9876543210".equals(deliveryNumber()));
        assertEquals("9876543210", deliveryNumber());

        tap(track.findViewById(R.id.idChangeAddress));
        EditText city = track.findViewById(R.id.textView_graduation_addressCity);
        // The address form is filled asynchronously; typing before "Pune" arrives would let the
        // loaded value overwrite the new city.
        waitFor(() -> "Pune".contentEquals(city.getText()));
        city.setText("Mumbai");
        ((EditText) track.findViewById(R.id.textView_graduation_addressPinCode)).setText("400001");
        tap(track.findViewById(R.id.idSaveAddress));
        waitFor(() -> text(track, R.id.idEditAddress).contains("Mumbai"));
        // Only the city and PIN code changed; street, area, state and country keep their places in
        // the comma-joined address.
        assertEquals("12 Hill Road, Kothrud, Mumbai, Maharashtra, India, 400001", text(track, R.id.idEditAddress));

        // The download is tapped only after this grant; the saved file must then begin with the
        // PDF header "%PDF".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(track.findViewById(R.id.idDownloadCertificateBtn));
        assertTrue(Files.readString(downloaded(track).toPath()).startsWith("%PDF"));

        // The open screen does not refresh after the server marks the certificate dispatched, so
        // openTrack() starts a new one from the same home.
        AppRunner.server().dispatchCertificates(profileId);
        Activity dispatched = openTrack();
        assertEquals("Certificate dispatched", text(dispatched, R.id.idCertificateStatus));
        assertEquals("Speed Post", text(dispatched, R.id.idCourierName));
        assertTrue(text(dispatched, R.id.idTrackingId).startsWith("SP"));
        assertEquals(View.VISIBLE, dispatched.findViewById(R.id.idCourierInfoLayout).getVisibility());
        // Once dispatched, the courier section is visible and the contact edit button is gone.
        assertEquals(View.GONE, dispatched.findViewById(R.id.idEditContact).getVisibility());
    }

    @Test
    public void aPhoneNumberThatIsNotTenDigitsIsNotSaved() throws Exception {
        Activity track = track();
        String before = deliveryNumber();
        EditText mobile = track.findViewById(R.id.idEditMobile);
        View change = track.findViewById(R.id.idEditContact);
        tap(track.findViewById(R.id.idViewDetailBtn));

        // Each round is open, type, submit: five digits give the length error and eleven digits
        // the format error.
        tap(change);
        mobile.setText("98765");
        tap(change);
        assertEquals("Minimum 10 Digits", String.valueOf(mobile.getError()));

        tap(change);
        mobile.setText("98765432101");
        tap(change);
        assertEquals("Incorrect mobile number", String.valueOf(mobile.getError()));
        // Neither invalid number reaches the server, so the stored number still equals the one
        // read before editing.
        assertEquals(before, deliveryNumber());
    }

    /** A finished free course whose certificate was asked for with an address, tracked from its home. */
    private Activity track() throws Exception {
        signedInWithCourse(false);
        finishCourse();
        // These address parts are what the first test expects back, joined as street, area, city,
        // state, country, PIN in the address field.
        courseCall(R.string.POST_GRADUATION_DETAIL, ",\"adrs1\":\"12 Hill Road\",\"adrs2\":\"Kothrud\",\"adrs_cty\":\"Pune\","
                + "\"adrs_ste\":\"Maharashtra\",\"adrs_cnty\":\"India\",\"adrs_p_code\":\"411038\",\"adrs\":true");
        // The application is sent after the address is posted, matching a certificate asked for
        // with an address.
        courseCall(R.string.APPLY_GRADUATION_CERTIFICATE, "");
        home = courseHome();
        return openTrack();
    }

    private Activity openTrack() throws Exception {
        // The button is found by its visible label in the decor view, not by an id.
        View screen = home.getWindow().getDecorView();
        waitFor(() -> findText(screen, "Track Certificate") != null);
        clickText(screen, "Track Certificate");
        // Robolectric only records the start; the intent is read from the home's shadow and
        // started by AppRunner.start.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // getNextStartedActivity consumes the recorded intent, so a later openTrack() sees only
        // the next start.
        assertEquals(TrackActivity.class.getName(), intent.getComponent().getClassName());
        Activity track = AppRunner.start(intent);
        // The address is loaded asynchronously; a non-empty field means the screen has shown its
        // first reply.
        waitFor(() -> !text(track, R.id.idEditAddress).isEmpty());
        return track;
    }

    private String deliveryNumber() throws Exception {
        // Reads the stored number through the certificate status call, independent of what the
        // screen shows.
        return courseCall(R.string.GET_COURSE_CERTIFICATE_STATUS, "").getJSONObject("data").getString("number");
    }

    /** A tap as a user can (AppRunner.tap), then the main looper runs a second (ButterKnife's debounce, the sheets settling). */
    static void tap(View view) {
        AppRunner.tap(view);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    static String text(Activity activity, int id) {
        // EditText ids work here too, since EditText extends TextView; any other view type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
