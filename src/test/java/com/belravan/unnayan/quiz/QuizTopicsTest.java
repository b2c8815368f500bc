/*
 * Robolectric tests of the quiz home topic list: a listed topic, the empty, subscription-required
 * and expired states, and a refresh started by shaking the device. The state test reuses one
 * account across groups: a free group with no topics, then a paid group joined by a student
 * profile, then that same membership after the server expires it. The shake test gives
 * Robolectric's sensor manager an accelerometer and sends it events directly, then answers the
 * refresh dialog. Each waitFor is followed by an assert because the wait ends quietly on timeout.
 */
package com.belravan.unnayan.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class QuizTopicsTest extends PluginAppTest {

    @Test
    public void topicsOfTheGroupsQuizAreListed() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");

        Activity quiz = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Algebra"));

        assertTrue(AppRunner.visibleTexts(quiz).toString(), AppRunner.visibleTexts(quiz).contains("Algebra"));
    }

    @Test
    public void noQuizYetShowsTheEmptyStateAnUnpaidMemberIsOfferedThePackagesAndALapsedOneIsToldItExpired() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        Activity empty = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(empty).contains(app.getString(R.string.no_quiz_found)));
        assertTrue(AppRunner.visibleTexts(empty).toString(), AppRunner.visibleTexts(empty).contains(app.getString(R.string.no_quiz_found)));

        // A second groupWithPlugin overwrites groupId, groupCode and pluginId; profileId is still
        // the teacher, who creates this paid group with one yearly package.
        groupWithPlugin(2, true);
        // joinAsMember adds a role 3 profile, joins it by groupCode and makes it current;
        // reassigning profileId makes openQuiz open the quiz as that member.
        profileId = joinAsMember("Ravi");
        Activity paid = openQuiz();
        String required = app.getString(R.string.user_quiz_subscription_required);
        waitFor(() -> AppRunner.visibleTexts(paid).contains(required));
        assertTrue(AppRunner.visibleTexts(paid).toString(), AppRunner.visibleTexts(paid).contains(required));

        // In the subscription-required state this button leads to the package choice screen.
        AppRunner.tap(paid.findViewById(R.id.button_subscription_ended));
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(PluginPackageSelectActivity.class.getName(), next.getComponent().getClassName());

        // The server marks this member's subscription to the group as expired, and the same quiz
        // is then opened again.
        AppRunner.server().expireSubscription(groupId, profileId);
        Activity lapsed = openQuiz();
        // The expired state is matched against the resource user_video_subscription_expired, the
        // text this screen is asserted to show.
        String expired = app.getString(R.string.user_video_subscription_expired);
        waitFor(() -> AppRunner.visibleTexts(lapsed).contains(expired));
        assertTrue(AppRunner.visibleTexts(lapsed).toString(), AppRunner.visibleTexts(lapsed).contains(expired));
    }

    @Test
    public void shakingTwiceOffersARefreshThatFetchesTheTopicsAgain() throws Exception {
        signIn();
        groupWithPlugin(2, false);
        addQuizTopic("Algebra");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an added accelerometer getDefaultSensor returns null, so the app's shake
        // listener would have no sensor to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity quiz = openQuiz();
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Algebra"));
        // Added on the server after the list loaded, so "Geometry" can only appear if the refresh
        // fetches the topics again.
        addQuizTopic("Geometry");

        // An acceleration of 30 along x, about three times gravity's 9.8 m/s², sent as one jolt.
        SensorEvent jolt = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{30f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(jolt);
        // A real 600 ms sleep between the two jolts, so they arrive at distinct times as two
        // separate shakes.
        Thread.sleep(600);
        shadowOf(sensors).sendSensorEventToListeners(jolt);
        ShadowLooper.idleMainLooper();
        // The refresh question is a MaterialDialog; only its positive action starts the new fetch.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        AppRunner.tap(ask.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> AppRunner.visibleTexts(quiz).contains("Geometry"));

        // containsAll checks that the refetched list still holds the old topic as well as the new
        // one.
        assertTrue(AppRunner.visibleTexts(quiz).toString(), AppRunner.visibleTexts(quiz).containsAll(java.util.List.of("Algebra", "Geometry")));
    }
}
