package com.belravan.unnayan.activity.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.jobs.UpgradePluginCallJob;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.utility.CrashReporterHelper;

import java.util.List;

/**
 * Launcher. Shows nothing itself: a signed-in account with a current profile goes to the main
 * screen (queueing the one-time plugin upgrade), an account without a profile to signup, and anyone
 * else to the phone-number screen. A VIEW intent's link is parsed into a DeepLinkData and handed on
 * to the next screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporterHelper.setUp(this);

        DeepLinkData deepLinkData = null;
        Intent launchIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(launchIntent.getAction()) && launchIntent.getData() != null) {
            deepLinkData = parseDeepLink(launchIntent.getData());
        }

        Intent next;
        String accountId = SharedPref.getAccountId(this);
        if (accountId == null || !SharedPref.getIsAccountVerified(this)) {
            next = OnboardingOtpActivity.getIntent(this, deepLinkData);
        } else if ("0".equals(SharedPref.getCurrentProfile(this))
                && (SharedPref.getParsedProfiles(this, accountId) == null || SharedPref.getParsedProfiles(this, accountId).length == 0)) {
            next = OnboardingSignupActivity.getIntent(this, deepLinkData);
        } else {
            next = new Intent(this, GroupActivityMain.class);
            // The one-time plugin upgrade of a signed-in account; the job does nothing once done.
            Belravan.getInstance().getJobManager().addJobInBackground(new UpgradePluginCallJob());
            next.putExtra("KEY_DEEP_LINK_DATA", deepLinkData);
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(next);
        finish();
    }

    /**
     * Link forms: /g/{groupId} (1), /j/{groupCode} (2), /q/{quizId} (3), /v/{videoId} (4),
     * /c/{courseId} (5), /qc/{quizChapterId} (6), /vc/{videoChapterId} (7). A link with a single
     * path segment is taken as a group code. Anything else gives null.
     */
    @Nullable
    static DeepLinkData parseDeepLink(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            return new DeepLinkData(2, segments.get(0), uri.toString());
        }
        if (segments.size() < 2) {
            return null;
        }
        int type;
        switch (segments.get(0)) {
            case "g":
                type = 1;
                break;
            case "j":
                type = 2;
                break;
            case "q":
                type = 3;
                break;
            case "v":
                type = 4;
                break;
            case "c":
                type = 5;
                break;
            case "qc":
                type = 6;
                break;
            case "vc":
                type = 7;
                break;
            default:
                return null;
        }
        return new DeepLinkData(type, segments.get(1), uri.toString());
    }
}
