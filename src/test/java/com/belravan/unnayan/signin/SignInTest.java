/*
 * Walks sign-in and first-time onboarding through the real screens, using SignIn's helpers against
 * AppRunner.server(). The tests cover a number from another country with resend and call-me, the
 * stored account, token and first profile, the screens' refusal of short, blank, overlong or badly
 * formed input, a wrong or expired code, and interests that the server keeps. Replies arrive from
 * real HTTP calls, so waits go through SignIn.waitFor, while timers and animations are moved on
 * with Robolectric's main looper.
 */
package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.onboarding.OnboardingInterestsActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingSignupActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInWithAPhoneNumber() {
        SignIn.serverAndProvider();
        Activity otp = AppRunner.launch();
        AppRunner.tap(otp.findViewById(R.id.onboarding_otp_country_container));
        // The shadow only records the picker's intent, so the picker is started here and its
        // result delivered by hand through receiveResult.
        Intent pick = shadowOf(otp).getNextStartedActivity();
        Activity countries = AppRunner.start(pick);
        AppRunner.tap(((RecyclerView) countries.findViewById(R.id.country_code_list)).getChildAt(1)); // Albania (+355)
        shadowOf(otp).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+355", ((TextView) otp.findViewById(R.id.onboarding_otp_country_code)).getText().toString());

        // newNumber gives "9" plus nine digits; substring(3) keeps the last seven, so "9012345678"
        // becomes "692345678", a nine-digit number after +355.
        String number = "69" + SignIn.newNumber().substring(3);
        ((EditText) otp.findViewById(R.id.onboarding_mobile_edit)).setText(number);
        AppRunner.tap(otp.findViewById(R.id.onboarding_send_otp_button));
        Activity verify = SignIn.next(otp);
        // Resend starts disabled; moving the looper clock 30 s on must enable both resend and the
        // call option.
        assertFalse(verify.findViewById(R.id.onboarding_otp_verify_resend_otp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(verify.findViewById(R.id.onboarding_otp_verify_resend_otp).isEnabled());
        assertTrue(verify.findViewById(R.id.onboarding_otp_verify_on_call).isEnabled());
        AppRunner.tap(verify.findViewById(R.id.onboarding_otp_verify_resend_otp));
        // Resending goes over HTTP, so the test polls until the success toast appears.
        SignIn.waitFor(() -> app.getString(R.string.otp_resent_success).equals(ShadowToast.getTextOfLatestToast()));
        AppRunner.tap(verify.findViewById(R.id.onboarding_otp_verify_on_call));
        SignIn.waitFor(() -> app.getString(R.string.otp_sent_on_call).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.onboarding_verify_otp_edit)).setText(AppRunner.server().sentCode("355", number));

        // Setting the code text alone, with no tap, is enough to move on to the signup screen.
        assertEquals(OnboardingSignupActivity.class, SignIn.next(verify).getClass());
        assertEquals(number, SharedPref.getParsedAccount(app).getMobile());
        assertNotNull(TokenSecurityUtility.getAccessToken(app));
        assertTrue(SharedPref.getIsAccountVerified(app));
    }

    @Test
    public void firstProfileThenInterestsSkippedEndOnTheMainScreen() {
        SignIn.signedIn();

        String accountId = SharedPref.getAccountId(app);
        assertEquals("Asha Teacher", SharedPref.getParsedProfiles(app, accountId)[0].getProfileName());
        // The current profile must be the id of the first, freshly created profile.
        assertEquals(SharedPref.getParsedProfiles(app, accountId)[0].getId(), SharedPref.getCurrentProfile(app));
    }

    @Test
    public void aShortIndianNumberOrAnEmptyOneIsRefusedOnTheScreen() {
        SignIn.serverAndProvider();
        Activity otp = AppRunner.launch();
        EditText mobile = otp.findViewById(R.id.onboarding_mobile_edit);
        // Five digits are too short for the default +91 code.
        mobile.setText("98765");
        // Done on the keyboard submits the number without tapping the send button.
        mobile.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppRunner.visibleTexts(otp).contains(app.getString(R.string.indiaPhoneNumberNeedsToBeValid)));

        ((TextView) otp.findViewById(R.id.onboarding_otp_country_code)).setText("+355");
        mobile.setText("");
        ShadowLooper.idleMainLooper();
        mobile.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With +355 the Indian length rule no longer applies, but a blank number is still refused.
        assertTrue(AppRunner.visibleTexts(otp).contains(app.getString(R.string.errorMobileCannotBeBlank)));
    }

    @Test
    public void aWrongCodeAndAnExpiredCodeAreRefused() {
        String number = SignIn.newNumber();
        Activity verify = SignIn.codeRequested(number);
        EditText code = verify.findViewById(R.id.onboarding_verify_otp_edit);
        TextInputLayout layout = verify.findViewById(R.id.onboarding_verify_otp_edit_layout);
        String sent = AppRunner.server().sentCode("91", number);

        // Picks a code that surely differs from the sent one: "111111" if the server happened to
        // send "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        // The error only appears after the server's reply, hence the wait.
        SignIn.waitFor(() -> layout.getError() != null);
        assertEquals(app.getString(R.string.invalid_otp_error), layout.getError().toString());

        // The correct code, typed after the server has expired it, must give the expiry error
        // instead of the invalid one.
        AppRunner.server().expireCode("91", number);
        code.setText(sent);
        SignIn.waitFor(() -> layout.getError() != null);
        assertEquals(app.getString(R.string.otp_expired), layout.getError().toString());
    }

    @Test
    public void aBlankOrTooLongNameAndABadEmailAreRefusedOnTheScreen() {
        Activity signup = SignIn.signup();
        EditText name = signup.findViewById(R.id.onboarding_signup_name);
        EditText email = signup.findViewById(R.id.onboarding_signup_email);
        View create = signup.findViewById(R.id.onboarding_signup_create_profile_button);
        // An empty name and one of 50 characters; the 49-character name accepted below puts the
        // limit at 49.
        for (String refused : new String[]{"", "n".repeat(50)}) {
            name.setText(refused);
            // Clears the previous round's error so the assert sees one set by this submit.
            name.setError(null);
            ShadowLooper.idleMainLooper(); // ButterKnife allows the next click
            assertFalse(create.isEnabled());
            // Done from the email field still submits while the button is disabled, which is what
            // sets the name error.
            email.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done submits
            // String.valueOf turns a missing error into "null", so the assert fails with a
            // readable message.
            assertEquals(app.getString(R.string.errorMessageNameCannotBeBlank), String.valueOf(name.getError()));
        }
        name.setText("n".repeat(49));
        assertTrue(create.isEnabled());
        // An address with no dot after the @ must disable the button and be refused.
        email.setText("asha@example");
        ShadowLooper.idleMainLooper();
        assertFalse(create.isEnabled());
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.please_provide_a_vaild_email_id), String.valueOf(email.getError()));
        ShadowLooper.idleMainLooper();
        // No screen was started, so nothing was submitted with the bad input.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void pickedInterestsAreSubmittedWithDone() {
        Activity interests = SignIn.interests(R.id.idStudent, "Ravi Student", null);
        RecyclerView chips = interests.findViewById(R.id.onboarding_interest_container);
        SignIn.waitFor(() -> chips.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the Done button's hide animation
        // Chips 0 and 2 are picked and chip 1 is left out, so the reloaded screen can tell picked
        // from unpicked.
        AppRunner.tap(chips.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its show animation
        AppRunner.tap(chips.getChildAt(2));
        AppRunner.tap(interests.findViewById(R.id.onboarding_interest_done_button));
        assertEquals(GroupActivityMain.class, SignIn.next(interests).getClass());

        Activity again = AppRunner.start(OnboardingInterestsActivity.getIntent(app, null)); // the server kept the picks
        RecyclerView shown = again.findViewById(R.id.onboarding_interest_container);
        SignIn.waitFor(() -> shown.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checked chips 0 and 2 and an unchecked chip 1 show that the server returned exactly the
        // submitted picks.
        assertTrue(((CheckedTextView) shown.getChildAt(0)).isChecked());
        assertFalse(((CheckedTextView) shown.getChildAt(1)).isChecked());
        assertTrue(((CheckedTextView) shown.getChildAt(2)).isChecked());
        View done = again.findViewById(R.id.onboarding_interest_done_button);
        assertTrue("Done is enabled", done.isEnabled());
        // With picks already made, Done is fully shown (alpha 1), not left hidden.
        assertEquals(1f, done.getAlpha(), 0f);
    }
}
