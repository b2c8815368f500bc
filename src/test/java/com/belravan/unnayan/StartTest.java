/*
 * Checks which screen the launcher opens for three stored states: no account at all, a verified
 * account with a current profile, and a verified code with no profile yet. Each test writes its
 * state into SharedPref, directly or through SignIn.signup, before calling AppRunner.launch,
 * because the launch reads that state when the app starts. AppTest's setup gives each test its own
 * application and process state.
 */
package com.belravan.unnayan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.onboarding.OnboardingOtpActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingSignupActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.signin.SignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherWithNoAccountShowsThePhoneNumberScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's singleton must be the application Robolectric made for this test, with its
        // server already set up, before anything is launched.
        assertSame(app, Belravan.getInstance());
        assertTrue(Belravan.getServer() != null);

        Activity first = AppRunner.launch();

        assertEquals(OnboardingOtpActivity.class, first.getClass());
        // A non-empty list of visible texts shows the phone number screen was laid out, not just
        // created.
        assertTrue(AppRunner.visibleTexts(first).size() > 0);
    }

    @Test
    public void launcherWithStoredAccountAndProfileOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The records must agree by id: the account is a1, the profile list is stored under a1 and
        // its only profile has aid a1, and the current profile p1 is that profile's _id.
        SharedPref.setAccount(app, "{\"_id\":\"a1\",\"c_code\":\"+91\",\"p_no\":\"9876543210\",\"vrfy\":true}");
        SharedPref.setIsAccountVerified(app, true);
        SharedPref.setProfile(app, "a1", "[{\"_id\":\"p1\",\"aid\":\"a1\",\"nam\":\"Asha\",\"cnam\":\"\",\"role\":1}]");
        SharedPref.setCurrentProfile(app, "p1");

        Activity first = AppRunner.launch();

        assertEquals(GroupActivityMain.class, first.getClass());
    }

    /** A code verified with no profile made yet (the first-profile screen left): the app opens there again. */
    @Test
    public void launcherAfterACodeWithNoProfileOpensTheFirstProfileScreen() {
        SignIn.signup();

        Activity first = AppRunner.launch();

        assertEquals(OnboardingSignupActivity.class, first.getClass());
    }
}
