package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.onboarding.OnboardingInterestsActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingOtpActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingSignupActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingVerifyActivity;

import butterknife.internal.DebouncingOnClickListener;

import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helper: signs in through the app's own screens, against the stand-in server. */
public final class SignIn {

    private static final Random RANDOM = new Random();

    private SignIn() {
    }

    /** A new Indian mobile number, so every sign-in gets its own account. */
    public static String newNumber() {
        return "9" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
    }

    /** Waits for the real HTTP calls while running the main looper, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Waits until the activity starts another screen, and starts that one. */
    public static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return AppRunner.start(next);
    }

    /**
     * Starts the stand-in server, allows ButterKnife's clicks, and starts Chuck's provider that every OkHttp call writes through (Robolectric
     * creates a manifest's providers only when they are first resolved, a device at the app's start).
     */
    public static void serverAndProvider() {
        AppRunner.server();
        try { // ButterKnife re-enables clicks through the main looper; a click at an earlier test's end left them off
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(ChuckContentProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".chuck.provider");
    }

    /** From the launcher: types the number (with the default +91) and requests the code. */
    public static Activity codeRequested(String number) {
        return codeRequested(AppRunner.launcherIntent(), number);
    }

    /** The same, with the app started by that intent (e.g. a shared link). */
    public static Activity codeRequested(Intent start, String number) {
        serverAndProvider();
        Activity otp = AppRunner.launch(start);
        assertEquals(OnboardingOtpActivity.class, otp.getClass());
        ((EditText) otp.findViewById(R.id.onboarding_mobile_edit)).setText(number);
        AppRunner.tap(otp.findViewById(R.id.onboarding_send_otp_button));
        return next(otp);
    }

    /** On the verify screen: types the code the server sent to the +91 number. */
    public static void typeCode(Activity verify, String number) {
        assertEquals(OnboardingVerifyActivity.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.onboarding_verify_otp_edit)).setText(AppRunner.server().sentCode("91", number));
    }

    /** Signs a new account in from the launcher and returns the first-profile screen. */
    public static Activity signup() {
        return signup(AppRunner.launcherIntent());
    }

    public static Activity signup(Intent start) {
        String number = newNumber();
        Activity verify = codeRequested(start, number);
        typeCode(verify, number);
        Activity signup = next(verify);
        assertEquals(OnboardingSignupActivity.class, signup.getClass());
        return signup;
    }

    /** Signs a new account in, creates its first profile (role card id, name, child name or null) and returns the interests screen. */
    public static Activity interests(int roleCardId, String name, String childName) {
        return interests(AppRunner.launcherIntent(), roleCardId, name, childName);
    }

    public static Activity interests(Intent start, int roleCardId, String name, String childName) {
        Activity signup = signup(start);
        AppRunner.tap(signup.findViewById(roleCardId));
        ((TextView) signup.findViewById(R.id.onboarding_signup_name)).setText(name);
        ((TextView) signup.findViewById(R.id.onboarding_signup_child_name)).setText(childName);
        AppRunner.tap(signup.findViewById(R.id.onboarding_signup_create_profile_button));
        Activity interests = next(signup);
        assertEquals(OnboardingInterestsActivity.class, interests.getClass());
        RecyclerView chips = interests.findViewById(R.id.onboarding_interest_container);
        waitFor(() -> chips.getAdapter().getItemCount() > 0); // its reply is not left to a later test
        return interests;
    }

    /** Signs a new account in as a teacher and returns the main screen. */
    public static Activity signedIn() {
        return signedIn(R.id.idTeacher, "Asha Teacher");
    }

    /** Signs a new account in, creates its first profile (role card id, name), skips interests. */
    public static Activity signedIn(int roleCardId, String name) {
        return signedIn(roleCardId, name, null);
    }

    /** The same, with a child name for a parent's profile. */
    public static Activity signedIn(int roleCardId, String name, String childName) {
        Activity interests = interests(roleCardId, name, childName);
        AppRunner.tap(interests.findViewById(R.id.button_onboarding_skip_interests));
        Activity main = next(interests);
        assertEquals(GroupActivityMain.class, main.getClass());
        return main;
    }
}
