/*
 * Checks what the app does once the server from AppRunner.server() stops accepting the signed-in
 * account's access tokens. Each test signs a fresh account in with SignIn.signedIn(), calls
 * expireAccessTokens(), then drives a real request: a profile rename through rename, or the chat
 * socket that MessageService opens. A refresh token the server still knows must yield a new access
 * token and let the request through. One it no longer knows must lead to the expiry popup, then
 * the OTP screen, with the stored account cleared. The @After method closes any socket the
 * SocketHelper singleton still holds, so it cannot reach into the next test.
 */
package com.belravan.unnayan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.AppTest;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.RefreshTokenExpiredPopupActivity;
import com.belravan.unnayan.activity.onboarding.OnboardingOtpActivity;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.service.MessageService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** An access token that ran out while the app was signed in. */
public class SessionTest extends AppTest {

    /**
     * Robolectric's Application for the running test; SharedPref and TokenSecurityUtility read the
     * stored account and tokens through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Renames the own profile from the settings tab's profile screen; returns that screen. */
    static Activity rename(Activity main, String name) {
        Activity profile = ProfileTest.ownProfile(main);
        // idEdit is tapped on both sides of setText; the new text must be in place before the
        // second tap, which is the one expected to send the rename.
        AppRunner.tap(profile.findViewById(R.id.idEdit));
        ((EditText) profile.findViewById(R.id.idProfileName)).setText(name);
        AppRunner.tap(profile.findViewById(R.id.idEdit));
        // The profile screen is returned rather than main because the expiry popup is started from
        // it, and the refused-refresh test inspects its started activities.
        return profile;
    }

    @After
    public void closeSocket() {
        // SocketHelper is a singleton that outlives the test; both null checks are needed because
        // a test that never starts MessageService leaves no socket.
        if (SocketHelper.getInstance() != null && SocketHelper.getInstance().getSocket() != null) SocketHelper.getInstance().getSocket().close();
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallRepeated() {
        Activity main = SignIn.signedIn();
        // Kept from before expiry so the last assert can show that a different token was stored.
        String expired = TokenSecurityUtility.getAccessToken(app);
        // From here the server refuses that token, so the rename's first call fails and can only
        // succeed after a refresh.
        AppRunner.server().expireAccessTokens();
        ProfileTest.renamed(rename(main, "Asha Rao"));
        // The new name in the first stored profile and a changed access token together show that
        // the refresh happened and the rename went through after it.
        assertEquals("Asha Rao", SharedPref.getParsedProfiles(app, SharedPref.getAccountId(app))[0].getProfileName());
        assertNotEquals(expired, TokenSecurityUtility.getAccessToken(app));
    }

    @Test
    public void aRefusedRefreshEndsTheSessionAndLeadsBackToSignIn() {
        Activity main = SignIn.signedIn();
        AppRunner.server().expireAccessTokens();
        TokenSecurityUtility.setRefreshToken(app, "revoked"); // no longer the server's
        // The rename's call hits the expired token, and the refresh that follows is refused.
        Activity profile = rename(main, "Asha Rao");
        // The popup comes after HTTP replies on other threads, so this polls instead of asserting
        // at once.
        SignIn.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent popup = shadowOf(profile).getNextStartedActivity();
        assertEquals(RefreshTokenExpiredPopupActivity.class.getName(), popup.getComponent().getClassName());
        Activity expired = AppRunner.start(popup);
        // The latest dialog is the one the popup activity just showed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.session_expired_body), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // SignIn.next waits for the popup to start another screen and starts it; the OTP screen
        // means the user is back at sign-in.
        assertEquals(OnboardingOtpActivity.class, SignIn.next(expired).getClass());
        // A null account id shows the stored account was cleared along with the session.
        assertNull(SharedPref.getAccountId(app));
    }

    @Test
    public void theChatSocketRefusedForAnExpiredTokenConnectsAfterARefresh() throws Exception {
        SignIn.signedIn();
        Field context = SocketHelper.class.getDeclaredField("mContext"); // set at first use: an earlier test's Application
        context.setAccessible(true);
        // mContext is static, so the field is set with a null target.
        context.set(null, app);
        String expired = TokenSecurityUtility.getAccessToken(app);
        AppRunner.server().expireAccessTokens(); // the server refuses the socket with "Expired Token"
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // asked for at the app's start
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and run by hand with
        // flags 0 and start id 1.
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        // Holds only when a new token is stored and the socket reports connected; waitFor gives up
        // after 400 rounds of 25 ms, about 10 s.
        SignIn.waitFor(() -> !expired.equals(TokenSecurityUtility.getAccessToken(app)) && SocketHelper.getInstance().isAlreadyConnected());
    }
}
