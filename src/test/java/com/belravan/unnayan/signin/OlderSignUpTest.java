/*
 * Drives the older sign-up path from the role picker through an intro screen, the older sign-up
 * form and code verification, then reads the saved account and profile. Both tests share signUp. A
 * non-null child name both expects the parent intro text and fills the child-name field, so the
 * role string and the child argument have to agree.
 */
package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.MainActivity;
import com.belravan.unnayan.activity.OtpVerificationActivity;
import com.belravan.unnayan.activity.SignUpActivity;
import com.belravan.unnayan.activity.onboarding.IntroActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingVerifyActivity;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older sign-up screens, started by their intents. */
public class OlderSignUpTest extends AppTest {

    /**
     * The application context, used to start screens and read SharedPref state.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aTeacherSignsUpThroughTheRolePickerIntroAndOldSignUpScreen() {
        // A null child selects the teacher intro text and leaves the child field empty.
        assertEquals("Kiran Teacher", signUp("Teacher", "Kiran Teacher", null).getProfileName());
    }

    /** A parent without an email signs up with the child's name, which the profile keeps. */
    @Test
    public void aParentWithoutAnEmailSignsUpWithTheChildsName() {
        assertEquals("Asha", signUp("Parent", "Meena Parent", "Asha").getChildName());
    }

    /** Picks the role, fills the older sign-up screen (no email) and verifies the code; answers the profile made. */
    private Profile signUp(String role, String name, String child) {
        SignIn.serverAndProvider();
        Activity roles = AppRunner.start(new Intent(app, MainActivity.class));
        Spinner spinner = roles.findViewById(R.id.spinner);
        // Selects the spinner entry whose text equals role. If nothing matches, the selection is
        // left unchanged; if several entries match, the last one wins. Passing false selects the
        // entry without animation.
        for (int i = 0; i < spinner.getCount(); i++)
            if (role.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i, false);
        AppRunner.tap(roles.findViewById(R.id.getStartButton));
        Activity intro = SignIn.next(roles);
        assertEquals(IntroActivity.class, intro.getClass());
        // The expected intro text depends on whether a child name was given, not on role. A
        // "Parent" call without a child would therefore expect the teacher text.
        assertEquals(app.getString(child == null ? R.string.intro_teacher : R.string.intro_parent), ((TextView) intro.findViewById(R.id.intro_text)).getText().toString());

        AppRunner.tap(intro.findViewById(R.id.intro_continue));
        Activity signUp = SignIn.next(intro);
        assertEquals(SignUpActivity.class, signUp.getClass());
        // A fresh number makes the sign-up create a new account.
        String number = SignIn.newNumber();
        ((EditText) signUp.findViewById(R.id.countryCode)).setText("+91");
        ((EditText) signUp.findViewById(R.id.userName)).setText(name);
        ((EditText) signUp.findViewById(R.id.contactNumber)).setText(number);
        if (child != null) ((EditText) signUp.findViewById(R.id.edittextChildName)).setText(child);
        AppRunner.tap(signUp.findViewById(R.id.signUpButton));
        Activity otp = SignIn.next(signUp);
        assertEquals(OtpVerificationActivity.class, otp.getClass());
        // The OTP screen passes the flow on to the onboarding verify screen, where the code is
        // typed.
        Activity verify = SignIn.next(otp);
        assertEquals(OnboardingVerifyActivity.class, verify.getClass());
        SignIn.typeCode(verify, number);
        // A screen started by the verify screen shows that the verification reply has been handled
        // and saved.
        SignIn.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(number, SharedPref.getParsedAccount(app).getMobile());
        // The first profile of the account is taken as the one this sign-up made.
        return SharedPref.getParsedProfiles(app, SharedPref.getAccountId(app))[0];
    }
}
