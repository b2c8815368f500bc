package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.onboarding.OnboardingSignupActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SignInTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInWithAPhoneNumber() {
        SignIn.serverAndProvider();
        Activity otp = AppRunner.launch();
        otp.findViewById(R.id.onboarding_otp_country_container).performClick();
        Intent pick = shadowOf(otp).getNextStartedActivity();
        Activity countries = AppRunner.start(pick);
        ((RecyclerView) countries.findViewById(R.id.country_code_list)).getChildAt(1).performClick(); // Albania (+355)
        shadowOf(otp).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+355", ((TextView) otp.findViewById(R.id.onboarding_otp_country_code)).getText().toString());

        String number = "69" + SignIn.newNumber().substring(3);
        ((EditText) otp.findViewById(R.id.onboarding_mobile_edit)).setText(number);
        otp.findViewById(R.id.onboarding_send_otp_button).performClick();
        Activity verify = SignIn.next(otp);
        assertFalse(verify.findViewById(R.id.onboarding_otp_verify_resend_otp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(verify.findViewById(R.id.onboarding_otp_verify_resend_otp).isEnabled());
        assertTrue(verify.findViewById(R.id.onboarding_otp_verify_on_call).isEnabled());

        ((EditText) verify.findViewById(R.id.onboarding_verify_otp_edit)).setText(AppRunner.server().sentCode("355", number));

        assertEquals(OnboardingSignupActivity.class, SignIn.next(verify).getClass());
        assertEquals(number, SharedPref.getParsedAccount(app).getMobile());
        assertNotNull(TokenSecurityUtility.getAccessToken(app));
        assertTrue(SharedPref.getIsAccountVerified(app));
    }
}
