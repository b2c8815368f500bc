package com.belravan.unnayan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.onboarding.OnboardingOtpActivity;

/**
 * Started when the refresh token is refused: tells the user the session ended, signs out and
 * returns to the sign-in screen. Dismissing the dialog in any way signs out too.
 */
public class RefreshTokenExpiredPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Belravan.showErrorDialog(this, getString(R.string.session_expired_title), getString(R.string.session_expired_body),
                getString(R.string.session_expired_button), null, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        signOut();
                    }
                }, new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        signOut();
                    }
                });
    }

    private void signOut() {
        Belravan.clearApplicationData();
        // OnboardingOtpActivity's intent starts a fresh task, so no signed-in screen stays behind.
        startActivity(OnboardingOtpActivity.getIntent(this, null));
        finish();
    }
}
