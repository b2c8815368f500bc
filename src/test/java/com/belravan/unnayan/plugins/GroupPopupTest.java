/*
 * Checks that a group's welcome popup, set when the admin creates the group, appears each time a
 * joined member opens the group until the member taps "don't show again". The before-method resets
 * the popup's animation library's static state. open starts the group screen and waits for the
 * popup's title. tap presses a popup button and then drives the main looper until the popup layout
 * is gone. The test creates the group, switches to a new profile, joins by code and then opens the
 * group three times.
 */
package com.belravan.unnayan.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravan.unnayan.AppRunner;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.JoinGroupActivity;
import com.belravan.unnayan.quiz.PluginAppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A group's popup, which a member gets on joining, shown when the group opens. */
public class GroupPopupTest extends PluginAppTest {

    /** The popup's animations (nineoldandroids) get a fresh frame handler and no earlier test's animations, as in a new process. */
    @Before
    public void newAnimations() throws Exception {
        // Clearing drops queued animations. The private static handler holder is then replaced by
        // reflection with an empty ThreadLocal, so the next animation creates a new handler on
        // this test's thread.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        java.lang.reflect.Field handler = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField("sAnimationHandler");
        handler.setAccessible(true);
        handler.set(null, new ThreadLocal<>());
    }

    Activity open(Intent group) throws InterruptedException {
        Activity chat = AppRunner.start(group);
        // Returns only once the popup's title "Welcome" is among the visible texts, so callers can
        // check the popup's content at once.
        waitFor(() -> AppRunner.visibleTexts(chat).contains("Welcome"));
        return chat;
    }

    /** The popup's button is tapped and its closing animation runs until the popup is gone. */
    static void tap(Activity chat, int button) {
        AppRunner.tap(chat.findViewById(button));
        // Polls at most 50 times and idles the main looper 100 ms each time, which gives the
        // closing animation up to 5 seconds. The loop stops early once the popup layout is no
        // longer in the view tree.
        for (int i = 0; i < 50 && chat.findViewById(R.id.popup_layout) != null; i++)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void popupShowsOnEachOpeningUntilDontShowAgain() throws Exception {
        signIn();
        // The admin creates the group with a popup whose text holds a bold tag. The group's join
        // code is read from the response's data.Group.code.
        String code = call("GROUP_CREATE_PATH", "{\"p_id\":\"" + profileId + "\",\"name\":\"Class 9\",\"gtyp\":\"1\","
                + "\"popup\":{\"title\":\"Welcome\",\"text\":\"Classes start on <b>Monday</b>\"}}")
                .getJSONObject("data").getJSONObject("Group").getString("code");
        // A second profile becomes current, so the join and the popup checks are made as that
        // member rather than as the group's creator.
        profileId = addProfile("Ravi", 3);
        Activity join = AppRunner.start(new Intent(app, JoinGroupActivity.class));
        ((EditText) join.findViewById(R.id.textiew_join_group_code)).setText(code);
        AppRunner.tap(join.findViewById(R.id.joinGroupButton));
        // The join screen finishes after a successful join and records the group screen's intent.
        // That intent is reused for each opening below.
        waitFor(join::isFinishing);
        Intent group = shadowOf(join).getNextStartedActivity();

        Activity chat = open(group);
        // The bold markup is rendered, so the visible text holds no tag.
        assertTrue(AppRunner.visibleTexts(chat).contains("Classes start on Monday"));
        tap(chat, R.id.button_popup_close);
        assertFalse(AppRunner.visibleTexts(chat).contains("Welcome"));

        chat = open(group);
        // Closing with "don't show again" instead of the close button is what the last opening
        // below depends on.
        tap(chat, R.id.popup_dont_show_again);
        assertFalse(AppRunner.visibleTexts(chat).contains("Welcome"));

        // After "don't show again", a further opening must leave the popup's title unseen.
        Activity again = AppRunner.start(group);
        waitFor(() -> AppRunner.visibleTexts(again).contains("Welcome"));
        assertFalse(AppRunner.visibleTexts(again).contains("Welcome"));
    }
}
